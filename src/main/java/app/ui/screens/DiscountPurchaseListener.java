/*
 * Shared click handler with no state. On any tap it asks the billing manager to consume the
 * lifetime discount product asynchronously.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class DiscountPurchaseListener implements View.OnClickListener {
    public static final DiscountPurchaseListener INSTANCE = new DiscountPurchaseListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BillingHandler.getInstance().billingManager.consumeSkuAsync("discount_lifetime_saver");
    }
}
