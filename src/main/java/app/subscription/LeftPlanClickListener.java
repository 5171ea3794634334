package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class LeftPlanClickListener implements View.OnClickListener {
    public final UpsellView fragment;

    @Override
    public final void onClick(View view) {
        if (fragment.fromWelcome) {
            StringBuilder eventName = new StringBuilder("Welcome_Privacy_Subscribe_");
            eventName.append(fragment.leftOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        } else {
            StringBuilder eventName = new StringBuilder("Sub_PurchaseScreen_");
            eventName.append(fragment.leftOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        }
        if (fragment.skuData.getValue().equals(fragment.leftOption.skuDetails)) {
            fragment.onUpgradeClicked(fragment.leftButton);
        } else {
            fragment.skuData.setValue(fragment.leftOption.skuDetails);
            Utils.onButtonClick(fragment.leftButton.getContext());
        }
    }

    public LeftPlanClickListener(UpsellView upsellView) {
        this.fragment = upsellView;
    }

}
