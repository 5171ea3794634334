/* Stand-in for Google Play Billing (the Play Store is not here): it answers "not purchased"; only a test may record a purchase. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setPurchaseToken(String token) { return this; }
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(); }
    }
}
