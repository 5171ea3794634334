/*
 * Shared click listener that asks the billing manager to consume the tube_exits product
 * asynchronously each time its view is tapped.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class TubeExitsClickListener implements View.OnClickListener {

    public static final TubeExitsClickListener instance = new TubeExitsClickListener();

    @Override
    public final void onClick( View v ) {
        BillingHandler.getInstance().billingManager.consumeSkuAsync( "tube_exits" );
    }
}
