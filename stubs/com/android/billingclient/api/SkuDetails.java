/* Stand-in for Google Play Billing (the Play Store is not here): it answers "not purchased"; only a test may record a purchase. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    public SkuDetails(String sku, String type, long priceAmountMicros, String subscriptionPeriod, String freeTrialPeriod) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.price = String.format(java.util.Locale.US, "€%.2f", priceAmountMicros / 1000000.0);
        this.subscriptionPeriod = subscriptionPeriod;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    /**
     * Title is the SKU and the description is empty in this stub; the library returns the store
     * listing's title and description.
     */
    public String getTitle() { return sku; }
    public String getDescription() { return ""; }
    public String getPrice() { return price; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
    public String getPriceCurrencyCode() { return "EUR"; }
    public String getSubscriptionPeriod() { return subscriptionPeriod; }
    public String getFreeTrialPeriod() { return freeTrialPeriod; }

    @Override
    public String toString() { return sku; }
}
