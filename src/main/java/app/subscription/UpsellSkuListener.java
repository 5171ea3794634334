/*
 * Keeps a reference to an UpsellView as a SubscriptionConfig.SkuListener and declares no methods
 * of its own.
 */
package app.subscription;

public final class UpsellSkuListener implements SubscriptionConfig.SkuListener {
    public final UpsellView fragment;

    public UpsellSkuListener(UpsellView upsellView) {
        this.fragment = upsellView;
    }

}
