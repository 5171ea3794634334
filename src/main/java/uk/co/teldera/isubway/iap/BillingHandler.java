/*
 * Keeps one shared BillingHandler that owns a BillingManager, caches the purchases it reports and
 * passes billing events on to registered PurchaseListeners. init must run before any method that
 * uses billingManager: it builds the manager around the shared BillingUpdatesAdapter and marks
 * initialisation as requested. The adapter marks the handler ready whenever purchases are updated
 * or queried. Updated lists always replace the cache, while queried lists replace it only when
 * they are at least as long. isPurchased and getPlanCode answer entitlement and plan questions
 * from that cache and the fixed SKU arrays, and purchase sends both flows to the same manager
 * call.
 */
package uk.co.teldera.isubway.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.mapway.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.billing2.SubscriptionSkuCallback;
import app.network.servertest.AppLog;

public class BillingHandler {
    public static final String TAG = BillingHandler.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused afterwards; each init call gives it a new
     * billingManager.
     */
    public static BillingHandler instance;

    /**
     * Moves from NONE to REQUESTED in init, and to READY in either purchase callback of the
     * adapter; nothing here sets it back.
     */
    public InitialisationState initialisationState = InitialisationState.STATE_NONE;

    /**
     * Null until init runs. isPurchased and the purchase flows use it without a null check, while
     * getAvailableSubscriptions skips the query when it is null.
     */
    public BillingManager billingManager;
    /**
     * Holds the last purchase list the adapter accepted; it starts empty, so hasPurchases returns
     * false before any callback.
     */
    public List<Purchase> purchases = new ArrayList<>();

    /**
     * Any code that iterates this list must lock on the list itself, as addListener and the
     * adapter callbacks do.
     */
    public final List<PurchaseListener> purchaseListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * The one adapter given to every BillingManager that init creates, so all manager events reach
     * the listener list through it.
     */
    public final BillingManager.BillingUpdatesListener billingUpdatesListener = new BillingUpdatesAdapter();

    /**
     * One-off product SKUs; getPlanCode labels any non-subscription SKU found here as legacy.
     */
    public static final String[] inAppSkus = new String[]{
            "remove_ads",
            "first_last",
            "tube_exits",
            "lifetime_saver",
            "discount_lifetime_saver",
    };

    public static final String[] subscriptionSkus = new String[]{
            "lifetime_subscription",
            "v2_annual",
            "v2_monthly"
    };

    public interface BillingStateListener {
    }

    public enum InitialisationState {
        STATE_NONE,
        STATE_REQUESTED,
        STATE_READY,
    }

    public static BillingHandler getInstance() {
        if (instance == null) {
            instance = new BillingHandler();
        }

        return instance;
    }

    /**
     * Times the construction with a performance trace, passes the activity and key straight to
     * BillingManager, then marks initialisation as requested.
     */
    @AddTrace(name = "billingHandlerInit")
    public static void init(Activity readerContext, String purchaseKey) {
        Trace myTrace = FirebasePerformance.startTrace("billingHandlerInit");
        final BillingHandler handler = getInstance();

        handler.billingManager = new BillingManager(readerContext, handler.billingUpdatesListener, purchaseKey);
        handler.initialisationState = InitialisationState.STATE_REQUESTED;

        myTrace.stop();
    }

    /**
     * Compares against the store's subscription type string, so in-app products give false.
     */
    public static boolean isSubscription(SkuDetails skuDetails) {
        String type = skuDetails.getType();
        return "subs".equals(type);
    }

    /**
     * Skips duplicates, so a listener registered twice still gets each event once.
     */
    public void addListener(PurchaseListener purchaseListener) {
        synchronized (purchaseListeners) {
            if (!purchaseListeners.contains(purchaseListener))
                purchaseListeners.add(purchaseListener);
        }
    }

    public void removeListener(PurchaseListener purchaseListener) {
        synchronized (purchaseListeners) {
            if (purchaseListeners.contains(purchaseListener))
                purchaseListeners.remove(purchaseListener);
        }
    }

    /**
     * Returns a new mutable list, so callers can change it without touching the static array.
     */
    public ArrayList<String> getSubscriptionSkus() {
        return new ArrayList<>(Arrays.asList(subscriptionSkus));
    }

    /**
     * Builds a short plan label. Subscriptions map their ISO 8601 period to a code and add _FT
     * when a free trial period is set: P1Y with trial P7D gives 12M_FT, and P1M with no trial
     * gives 1M. Non-subscriptions give legacy when their SKU is in inAppSkus and lifetime
     * otherwise.
     */
    public String getPlanCode(SkuDetails skuDetails) {
        if ("subs".equals(skuDetails.getType())) {
            String productCode = skuDetails.getSubscriptionPeriod();

            String trialCode = "";
            if (skuDetails.getFreeTrialPeriod() != null && skuDetails.getFreeTrialPeriod().length() > 0) {
                trialCode = "_FT";
            }

            if ("P1W".equals(productCode)) {
                return ("1W" + trialCode);
            } else if ("P1M".equals(productCode)) {
                return ("1M" + trialCode);
            } else if ("P3M".equals(productCode)) {
                return ("3M" + trialCode);
            } else if ("P6M".equals(productCode)) {
                return ("6M" + trialCode);
            } else if ("P1Y".equals(productCode)) {
                return ("12M" + trialCode);
            }

            // Any period other than the five above, such as P2M, ends here.
            return "unknown";
        }

        for (String iapSku : inAppSkus) {
            if (iapSku.equals(skuDetails.getSku())) {
                return "legacy";
            }
        }

        return "lifetime";
    }

    public interface SubscriptionQueryListener {
        void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);

        void onError();
    }

    /**
     * Get a list of available subscriptions
     * Retrieves the list of available skus from the google server
     */
    public void getAvailableSubscriptions(
            final SubscriptionQueryListener skuQueryListener,
            final ArrayList<String> skus
    ) {
        AppLog.log(TAG, "getListOfAvailableSubscriptions");

        // SubscriptionSkuCallback gets both the listener and a weak reference to it. If
        // billingManager is null, nothing is queried and the listener is never called.
        final WeakReference<SubscriptionQueryListener> skuQueryListenerRef = new WeakReference<>(skuQueryListener);

        if (billingManager != null) {
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skus, new SubscriptionSkuCallback(BillingHandler.this, skus, skuQueryListener, skuQueryListenerRef));
        }

    }

    /**
     * Asks the manager first and then falls back to the cached list. A null sku or null cache
     * gives false unless the manager reports the SKU. init must have run, because billingManager
     * is read without a null check.
     */
    public boolean isPurchased(String sku) {
        //Check with the billing manager first, then the cached purchases
        if (billingManager.isFeaturePurchased(sku)) {
            return true;
        } else {
            boolean isProcessed = false;
            if (sku != null) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (sku.equals(purchase.getSku())) {
                            isProcessed = true;
                            break;
                        }
                    }
                }
            }
            return isProcessed;
        }
    }

    //Are there any purchases
    public boolean hasPurchases() {
        // True once a callback has stored a non-empty list.
        return purchases.size() > 0;
    }

    public void openSubscriptionsScreen(final Context context) {
        AppLog.log(TAG, "openSubManageScreen");
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
        context.startActivity(intent);
    }

    /**
     * Receives every BillingManager event, updates the handler's cache and state, and passes the
     * event on to the registered listeners.
     */
    public class BillingUpdatesAdapter implements BillingManager.BillingUpdatesListener {

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            AppLog.log(TAG, new StringBuilder("onPurchasesUpdated size[").append(purchases.size()).append("]").toString());

            for (Purchase purchase : purchases) {
                AppLog.log(TAG, new StringBuilder("onPurchasesUpdated [").append(purchase.getSku()).append("] purchased").toString());
            }

            BillingHandler.this.purchases = purchases;
            BillingHandler.this.initialisationState = InitialisationState.STATE_READY;

            synchronized (BillingHandler.this.purchaseListeners) {
                // Java monitors are reentrant, so a listener that calls removeListener here takes
                // the lock again on the same thread without blocking.
                for (PurchaseListener purchaseListener : new ArrayList<>(BillingHandler.this.purchaseListeners)) { // a listener may remove itself
                    purchaseListener.onPurchasesUpdated(purchases);
                }
            }
        }

        @Override
        public void onPurchasesQueried(List<Purchase> purchases) {
            AppLog.log(TAG, new StringBuilder("onPurchasesQueried size[").append(purchases.size()).append("]").toString());

            for (Purchase purchase : purchases) {
                AppLog.log(TAG, new StringBuilder("onPurchasesQueried [").append(purchase.getSku()).append("] purchased").toString());
            }

            // Keeps the longer list: with 2 purchases cached, a query returning 1 leaves the cache
            // as it is, and a query returning 2 or 3 replaces it. Listeners still receive the
            // queried list either way.
            if (BillingHandler.this.purchases == null || BillingHandler.this.purchases.size() <= purchases.size()) {
                BillingHandler.this.purchases = purchases;
            }

            BillingHandler.this.initialisationState = InitialisationState.STATE_READY;

            synchronized (BillingHandler.this.purchaseListeners) {
                for (PurchaseListener purchaseListener : new ArrayList<>(BillingHandler.this.purchaseListeners)) {
                    purchaseListener.onPurchasesUpdated(purchases);
                }
            }
        }

        @Override
        public void onPurchaseError(int error) {
            AppLog.log(TAG, "onPurchaseError code[" + error + "]");

            synchronized (BillingHandler.this.purchaseListeners) {
                for (PurchaseListener purchaseListener : BillingHandler.this.purchaseListeners) {
                    purchaseListener.onPurchaseError(error);
                }
            }
        }

        @Override
        public void onUserCancelledPurchaseFlow() {
            AppLog.log(TAG, "onUserCancelledPurchaseFlow");

            synchronized (BillingHandler.this.purchaseListeners) {
                for (PurchaseListener purchaseListener : BillingHandler.this.purchaseListeners) {
                    purchaseListener.onUserCancelled();
                }
            }
        }

        @Override
        public void onBillingClientSetupFinished(boolean successfulInit) {
            AppLog.log(TAG, "onBillingClientSetupFinished available[" + successfulInit + "]");

            synchronized (BillingHandler.this.purchaseListeners) {
                for (PurchaseListener purchaseListener : BillingHandler.this.purchaseListeners) {
                    purchaseListener.onSetupResult(successfulInit);
                }
            }
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            AppLog.log(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            //Consumption successful
            if (result == BillingClient.BillingResponseCode.OK) {
                for (PurchaseListener purchaseListener : BillingHandler.this.purchaseListeners) {
                    purchaseListener.onConsumeResult(true);
                }
            } else {
                for (PurchaseListener purchaseListener : BillingHandler.this.purchaseListeners) {
                    purchaseListener.onConsumeResult(false);
                }
            }
        }
    }

    /**
     * The flag picks one of the two private flows. Both call initiatePurchaseFlow with the same
     * SKU details and differ only in their log tag. The call acts on the singleton rather than on
     * this.
     */
    public void purchase(Activity activity, SkuDetails skuDetails, boolean multiViewIAPsEnabled) {
        final BillingHandler handler = getInstance();

        if (!multiViewIAPsEnabled) {
            handler.makeSubPurchase(activity, skuDetails);
        } else {
            handler.makeIapPurchase(activity, skuDetails);
        }
    }

    //Run the purchase flow for in app purchases
    private void makeIapPurchase(Activity activity, SkuDetails skuDetails) {
        final String iapTag = "makeIapPurchase sku[" + skuDetails + "] ";

        AppLog.log(TAG, iapTag);
        billingManager.initiatePurchaseFlow(activity, skuDetails);
    }

    //Run the purchase flow for subscription purchases
    private void makeSubPurchase(Activity activity, SkuDetails skuDetails) {
        final String subTag = "makeSubPurchase sku[" + skuDetails + "] ";

        AppLog.log(TAG, subTag);
        billingManager.initiatePurchaseFlow(activity, skuDetails);
    }


    /**
     * onPurchasesUpdated receives the lists from both adapter purchase callbacks, both updated and
     * queried.
     */
    public interface PurchaseListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchaseError(int error);

        void onUserCancelled();

        void onConsumeResult(boolean result);

        void onSetupResult(boolean result);
    }

}
