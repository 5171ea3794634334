/* Stand-in for Google Play Billing (the Play Store is not here): it answers "not purchased"; only a test may record a purchase. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getTitle() { return sku; }
    public String getDescription() { return ""; }
    public String getPrice() { return ""; }
    public long getPriceAmountMicros() { return 0L; }
    public String getPriceCurrencyCode() { return ""; }
    public String getSubscriptionPeriod() { return ""; }
    public String getFreeTrialPeriod() { return ""; }
}
