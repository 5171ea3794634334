/* Stand-in for Google Play Billing (the Play Store is not here): it answers "not purchased"; only a test may record a purchase. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** The store's catalogue: the products the app names, with their prices, periods and free trial. */
    public static final List<SkuDetails> catalogue = new ArrayList<>(Arrays.asList(
            new SkuDetails("v2_monthly", SkuType.SUBS, 2990000L, "P1M", ""),
            new SkuDetails("v2_annual", SkuType.SUBS, 19990000L, "P1Y", ""),
            new SkuDetails("v2_free_trial", SkuType.SUBS, 19990000L, "P1Y", "P7D"),
            new SkuDetails("lifetime_subscription", SkuType.INAPP, 39990000L, "", ""),
            new SkuDetails("remove_ads", SkuType.INAPP, 2990000L, "", ""),
            new SkuDetails("first_last", SkuType.INAPP, 1990000L, "", ""),
            new SkuDetails("tube_exits", SkuType.INAPP, 1990000L, "", ""),
            new SkuDetails("lifetime_saver", SkuType.INAPP, 9990000L, "", ""),
            new SkuDetails("discount_lifetime_saver", SkuType.INAPP, 4990000L, "", "")));

    /** Purchases recorded by a test's own call; nothing else adds to it. */
    public static final List<Purchase> recordedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Connects as the library does: the answer comes later, on the main thread. */
    public void startConnection(BillingClientStateListener stateListener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : recordedPurchases) {
            if (skuType.equals(purchase.type)) list.add(purchase);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    /** The catalogue's products of the asked type among the asked SKUs. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails details : catalogue) {
            if (details.getType().equals(params.type) && params.skus != null && params.skus.contains(details.getSku())) list.add(details);
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    /** Nobody pays here: the flow ends cancelled, unless a test recorded a purchase of this product. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : recordedPurchases) {
            if (params.skuDetails != null && params.skuDetails.getSku().equals(purchase.sku)) bought.add(purchase);
        }
        BillingResult result = new BillingResult(bought.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK, "");
        if (listener != null) listener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
        return result;
    }

    /** Consumes a recorded purchase: the store then no longer lists it. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = recordedPurchases.removeIf(purchase -> purchase.token.equals(params.purchaseToken));
        responseListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }
}
