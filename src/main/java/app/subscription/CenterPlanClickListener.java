/*
 * Handles a tap on the centre plan option of an UpsellView. It logs an analytics event named after
 * that option's label. It then either starts the upgrade, when the option is already the selected
 * SKU, or makes it the selected SKU.
 */
package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class CenterPlanClickListener implements View.OnClickListener {
    public final UpsellView upsellView;

    @Override
    public final void onClick(View view) {
        // The event prefix depends on whether the upsell was opened from the welcome flow; a label
        // L gives Welcome_Privacy_Subscribe_L there and Sub_PurchaseScreen_L otherwise.
        if (upsellView.fromWelcome) {
            StringBuilder eventName = new StringBuilder("Welcome_Privacy_Subscribe_");
            eventName.append(upsellView.centerOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        } else {
            StringBuilder eventName = new StringBuilder("Sub_PurchaseScreen_");
            eventName.append(upsellView.centerOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        }
        // Tapping the already selected option acts as the purchase button; a tap on any other
        // option only moves the selection in skuData and plays the button feedback.
        if (upsellView.skuData.getValue().equals(upsellView.centerOption.skuDetails)) {
            upsellView.onUpgradeClicked(upsellView.centerButton);
        } else {
            upsellView.skuData.setValue(upsellView.centerOption.skuDetails);
            Utils.onButtonClick(upsellView.centerButton.getContext());
        }
    }

    public CenterPlanClickListener(UpsellView upsellView) {
        this.upsellView = upsellView;
    }

}
