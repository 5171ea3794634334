/* Stand-in for Google Play Billing (the Play Store is not here): it answers "not purchased"; only a test may record a purchase. */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();
        public Builder setSkuDetails(SkuDetails skuDetails) { params.skuDetails = skuDetails; return this; }
        public Builder setOldSku(String oldSku, String purchaseToken) { return this; }
        public BillingFlowParams build() { return params; }
    }
}
