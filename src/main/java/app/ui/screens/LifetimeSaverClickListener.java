/*
 * Click handler singleton that asks the billing manager to consume the lifetime_saver purchase
 * asynchronously, so the click returns before consumption ends.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class LifetimeSaverClickListener implements View.OnClickListener {
    public static final LifetimeSaverClickListener INSTANCE = new LifetimeSaverClickListener();

    @Override
    public final void onClick(View view) {
        BillingHandler.getInstance().billingManager.consumeSkuAsync("lifetime_saver");
    }
}
