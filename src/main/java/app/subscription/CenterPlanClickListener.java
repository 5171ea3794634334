package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class CenterPlanClickListener implements View.OnClickListener {
    public final UpsellView fragment;

    @Override
    public final void onClick(View view) {
        if (fragment.fromWelcome) {
            StringBuilder eventName = new StringBuilder("Welcome_Privacy_Subscribe_");
            eventName.append(fragment.centerOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        } else {
            StringBuilder eventName = new StringBuilder("Sub_PurchaseScreen_");
            eventName.append(fragment.centerOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        }
        if (fragment.skuData.getValue().equals(fragment.centerOption.skuDetails)) {
            fragment.onUpgradeClicked(fragment.centerButton);
        } else {
            fragment.skuData.setValue(fragment.centerOption.skuDetails);
            Utils.onButtonClick(fragment.centerButton.getContext());
        }
    }

    public CenterPlanClickListener(UpsellView upsellView) {
        this.fragment = upsellView;
    }

}
