/*
 * Receives billing callbacks for the home activity. Setup, cancel and error callbacks only write a
 * log line. A purchase update picks the ad handling by whether any purchases are held, then
 * refreshes the IAP status and rebuilds the drawer menu.
 */
package app.ui.screens;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.network.servertest.AppLog;
import app.network.servertest.IapState;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.AdvertManager;
import uk.co.teldera.isubway.ui.HomeActivity;

public class HomeBillingListener implements BillingHandler.PurchaseListener {

    public final HomeActivity activity;

    public HomeBillingListener( HomeActivity activity ) {
        this.activity= activity;
    }

    @Override
    public void onSetupResult(boolean success) {
        AppLog.log("HomeActivity", "onBillingSetup");
    }

    @Override
    public void onUserCancelled() {
        AppLog.log("HomeActivity", "onUserCancelled");
    }

    @Override
    public void onPurchaseError(int errorCode) {
        AppLog.log("HomeActivity", "onPurchaseError");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        AppLog.log("HomeActivity", "onPurchasesUpdated");

        // Decides from the purchases the billing handler singleton reports, not from the purchases
        // argument passed in.
        if ( BillingHandler.getInstance().hasPurchases() ) {

            AdvertManager.onAdsRemovedPurchased( activity );

        } else {

            activity.updateAdState( false );
        }

        IapState.getInstance().setIapStatus();

        // The menu rebuild runs after the ad and IAP state updates above.
        activity.drawerMenu.rebuildMenu();
    }

    @Override
    public void onConsumeResult(final boolean success) {

        // Shows the consume outcome as a short toast, for example "Consumed [true]".
        Toast.makeText(activity, "Consumed [" + success + "]", Toast.LENGTH_SHORT).show();
    }
}
