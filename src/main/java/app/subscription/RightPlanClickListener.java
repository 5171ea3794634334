package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class RightPlanClickListener implements View.OnClickListener {
    public final UpsellView fragment;

    @Override
    public final void onClick(View view) {
        if (fragment.fromWelcome) {
            StringBuilder eventName = new StringBuilder("Welcome_Privacy_Subscribe_");
            eventName.append(fragment.rightOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        } else {
            StringBuilder eventName = new StringBuilder("Sub_PurchaseScreen_");
            eventName.append(fragment.rightOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        }
        if (fragment.skuData.getValue().equals(fragment.rightOption.skuDetails)) {
            fragment.onUpgradeClicked(fragment.rightButton);
        } else {
            fragment.skuData.setValue(fragment.rightOption.skuDetails);
            Utils.onButtonClick(fragment.rightButton.getContext());
        }
    }

    public RightPlanClickListener(UpsellView upsellView) {
        this.fragment = upsellView;
    }

}
