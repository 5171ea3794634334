/*
 * Stateless click handler, shared through one instance, that asks the billing manager to consume
 * the "first_last" purchase asynchronously.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class FirstLastPurchaseListener implements View.OnClickListener {

    public static final FirstLastPurchaseListener instance = new FirstLastPurchaseListener();

    private FirstLastPurchaseListener() {
    }

    @Override public final void onClick(View v) {
        BillingHandler.getInstance().billingManager.consumeSkuAsync("first_last");
    }
}
