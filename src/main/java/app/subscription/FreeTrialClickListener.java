/*
 * Starts the free-trial purchase when the trial button is tapped, logging an analytics event and
 * passing the fragment's activity and the trial SKU to the purchase callbacks.
 */
package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class FreeTrialClickListener implements View.OnClickListener {
    public final FreeTrialView freeTrialView;

    @Override
    public final void onClick(View view) {
        // Only acts while clickGate is idle, and starts a block first, so a quick second tap finds
        // it busy.
        if (freeTrialView.clickGate.isIdle()) {
            freeTrialView.clickGate.startInteractionBlock();
            Analytics.logFirebaseEvent("Welcome_Privacy_Free_Trial");
            // Buying needs an attached activity; without one the event is still logged but no
            // purchase starts.
            if (freeTrialView.fragment != null && freeTrialView.fragment.getActivity() != null) {
                Utils.onButtonClick(view.getContext());
                freeTrialView.callbacks.startPurchase(freeTrialView.fragment.getActivity(), freeTrialView.sku, false);
            }
        }
    }

    public FreeTrialClickListener(FreeTrialView freeTrialView) {
        this.freeTrialView = freeTrialView;
    }
}
