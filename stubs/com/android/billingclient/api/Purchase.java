/* Stand-in for Google Play Billing (the Play Store is not here): it answers "not purchased"; only a test may record a purchase. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku;
    final String type;
    final String token;

    public Purchase(String sku, String type, String token) {
        this.sku = sku;
        this.type = type;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOrderId() {
        return token;
    }

    /**
     * Fixed at 0 here, and isAcknowledged is fixed at true, while the library reports each
     * purchase's real time and acknowledgement state.
     */
    public long getPurchaseTime() {
        return 0L;
    }

    public boolean isAcknowledged() {
        return true;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
