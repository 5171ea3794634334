/*
 * Handles a tap on the upsell dialog's close control. It logs an analytics event chosen by whether
 * the dialog came from onboarding, then unregisters the dialog from the shared billing handler. It
 * refreshes purchases if billing is available, then dismisses the dialog.
 */
package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import com.mapway.billing.BillingManager;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class PurchaseCloseListener implements View.OnClickListener {
    public final UpsellDialog fragment;

    public PurchaseCloseListener(UpsellDialog upsellDialog) {
        this.fragment = upsellDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UpsellDialog upsellDialog = this.fragment;
        if (upsellDialog.fromOnboarding) {
            Analytics.logFirebaseEvent("Welcome_Privacy_Subscribe_Close");
        } else {
            Analytics.logFirebaseEvent("Sub_PurchaseScreen_Close");
        }
        // The dialog is unregistered before the purchase query, so it is no longer a listener when
        // that query starts.
        BillingHandler.getInstance().removeListener(upsellDialog);
        BillingHandler billingHandler = BillingHandler.getInstance();
        BillingManager billingManager = billingHandler.billingManager;
        // The query is skipped when no billing manager exists or its service is not connected.
        if (billingManager != null && billingManager.isIsServiceConnected()) {
            billingHandler.billingManager.queryPurchases();
        }
        if (upsellDialog.getDialog() != null) {
            upsellDialog.getDialog().dismiss();
        }
    }
}
