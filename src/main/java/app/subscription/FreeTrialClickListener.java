package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class FreeTrialClickListener implements View.OnClickListener {
    public final FreeTrialView fragment;

    @Override
    public final void onClick(View view) {
        if (fragment.clickGate.isIdle()) {
            fragment.clickGate.startInteractionBlock();
            Analytics.logFirebaseEvent("Welcome_Privacy_Free_Trial");
            if (fragment.fragment != null && fragment.fragment.getActivity() != null) {
                Utils.onButtonClick(view.getContext());
                fragment.callbacks.startPurchase(fragment.fragment.getActivity(), fragment.sku, false);
            }
        }
    }

    public FreeTrialClickListener(FreeTrialView freeTrialView) {
        this.fragment = freeTrialView;
    }
}
