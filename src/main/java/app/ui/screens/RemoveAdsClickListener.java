/*
 * Shared click listener that asks the billing manager to consume the remove_ads product
 * asynchronously each time its view is tapped.
 */
package app.ui.screens;

import android.view.View;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class RemoveAdsClickListener implements View.OnClickListener {

	public static final RemoveAdsClickListener instance = new RemoveAdsClickListener();

	@Override
	public final void onClick( View v ) {
		BillingHandler.getInstance().billingManager.consumeSkuAsync( "remove_ads" );
	}
}
