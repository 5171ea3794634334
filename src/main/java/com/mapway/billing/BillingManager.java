/*
 * Wraps one Play Billing client: it connects once at construction and queues each request through
 * executeServiceRequest, which reconnects first when the link is down. It keeps the owned
 * purchases in a list that queryPurchases rebuilds and that each purchase update appends to,
 * acknowledging any unacknowledged purchase on the way. Results go to the single
 * BillingUpdatesListener as copies of that list, or as error, cancel and consume callbacks.
 */
package com.mapway.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import app.billing.BillingFlowLauncher;
import app.billing.BillingSetupTask;
import app.billing.ConsumeTask;
import app.billing.PurchaseAcknowledger;
import app.billing.SkuDetailsQuery;

/**
 * Handles all the interactions with the Play Store (via the Billing library): the connection,
 * the purchase flow, the owned purchases and the product details.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public final BillingClient billingClient;
    public final BillingUpdatesListener setupListener;
    public final String base64PublicKey;
    /**
     * Filled only through handlePurchase; queryPurchases clears it first, while purchase updates
     * add to it.
     */
    public final List<Purchase> purchases = new ArrayList<>();
    /**
     * Set on each connection result and cleared on disconnect; executeServiceRequest reads it to
     * decide whether to reconnect.
     */
    public boolean isServiceConnected;

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchasesQueried(List<Purchase> purchases);

        void onPurchaseError(int error);

        void onUserCancelledPurchaseFlow();

        void onBillingClientSetupFinished(boolean successfulInit);

        void onConsumeFinished(String token, int result);
    }

    /**
     * The listener and key are stored before connecting, because the setup task may reach them
     * once the connection succeeds.
     */
    public BillingManager(Activity activity, BillingUpdatesListener updatesListener, String base64PublicKey) {
        Log.d("BillingManager", "Creating Billing client.");
        this.setupListener = updatesListener;
        this.base64PublicKey = base64PublicKey;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        startServiceConnection(new BillingSetupTask(this));
    }

    /**
     * Runs onConnected only after an OK setup response; any other response drops it and reports a
     * failed setup to the listener, whatever the request was.
     */
    public void startServiceConnection(final Runnable onConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                isServiceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (isServiceConnected) {
                    onConnected.run();
                } else {
                    setupListener.onBillingClientSetupFinished(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes; the next executeServiceRequest starts a new connection.
                isServiceConnected = false;
            }
        });
    }

    /**
     * With the service down, the request waits for a new connection, so it runs later or, when
     * setup fails, never.
     */
    public void executeServiceRequest(Runnable request) {
        if (isServiceConnected) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    public boolean isIsServiceConnected() {
        return isServiceConnected;
    }

    /**
     * Gathers in-app and subscription purchases; a type whose query does not return OK is left out
     * rather than failing the whole query.
     */
    public void queryPurchases() {
        executeServiceRequest(() -> {
            List<Purchase> owned = new ArrayList<>();
            for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
                Purchase.PurchasesResult result = billingClient.queryPurchases(type);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    owned.addAll(result.getPurchasesList());
                }
            }
            // Clearing before refilling keeps purchases from appearing twice across repeated
            // queries.
            purchases.clear();
            for (Purchase purchase : owned) {
                handlePurchase(purchase);
            }
            // The listener gets a copy, so later changes to the list do not reach it.
            setupListener.onPurchasesQueried(new ArrayList<>(purchases));
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        executeServiceRequest(new SkuDetailsQuery(this, skus, skuType, listener));
    }

    /**
     * Matches by product id against the cached list only, so it reflects the last query or update,
     * not a fresh store lookup.
     */
    public boolean isFeaturePurchased(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    public void initiatePurchaseFlow(Activity activity, SkuDetails skuDetails) {
        executeServiceRequest(new BillingFlowLauncher(this, null, skuDetails, null, activity));
    }

    /** Consumes the owned purchase of this product (a product not owned is refused by the store). */
    public void consumeSkuAsync(String sku) {
        // The token starts as the product id and is replaced by the token of the last cached
        // purchase with that id.
        String purchaseToken = sku;
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                purchaseToken = purchase.getPurchaseToken();
            }
        }
        executeServiceRequest(new ConsumeTask(this, purchaseToken,
                (billingResult, token) -> setupListener.onConsumeFinished(token, billingResult.getResponseCode())));
    }

    /**
     * Acknowledgement is queued as its own service request; the purchase is listed at once,
     * without waiting for it to finish.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            executeServiceRequest(new PurchaseAcknowledger(this, purchase));
        }
        purchases.add(purchase);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> updated) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && updated != null) {
            for (Purchase purchase : updated) {
                handlePurchase(purchase);
            }
            setupListener.onPurchasesUpdated(new ArrayList<>(purchases));
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            setupListener.onUserCancelledPurchaseFlow();
        } else {
            setupListener.onPurchaseError(code);
        }
    }
}
