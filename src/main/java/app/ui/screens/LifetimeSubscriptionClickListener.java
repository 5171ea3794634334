/*
 * On click, asks the shared BillingHandler's billing manager to consume the
 * "lifetime_subscription" product, passing that product id as a literal string.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class LifetimeSubscriptionClickListener implements View.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every view it is attached to.
     */
    public static final LifetimeSubscriptionClickListener instance = new LifetimeSubscriptionClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BillingHandler billingHandler = BillingHandler.getInstance();
        billingHandler.billingManager.consumeSkuAsync("lifetime_subscription");
    }
}
