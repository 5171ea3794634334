/*
 * Handles a tap on the left plan option of an UpsellView. It logs an analytics event named after
 * that option's label. It then either starts the upgrade, when the option is already the selected
 * SKU, or makes it the selected SKU.
 */
package app.subscription;

import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.isubway.utils.Utils;

public final class LeftPlanClickListener implements View.OnClickListener {
    public final UpsellView upsellView;

    @Override
    public final void onClick(View view) {
        // The event prefix depends on the welcome flag; a label L gives
        // Welcome_Privacy_Subscribe_L from the welcome flow and Sub_PurchaseScreen_L otherwise.
        if (upsellView.fromWelcome) {
            StringBuilder eventName = new StringBuilder("Welcome_Privacy_Subscribe_");
            eventName.append(upsellView.leftOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        } else {
            StringBuilder eventName = new StringBuilder("Sub_PurchaseScreen_");
            eventName.append(upsellView.leftOption.label);
            Analytics.logFirebaseEvent(eventName.toString());
        }
        // A second tap on the selected option acts as the purchase button; otherwise the tap only
        // moves the selection in skuData and plays the button feedback.
        if (upsellView.skuData.getValue().equals(upsellView.leftOption.skuDetails)) {
            upsellView.onUpgradeClicked(upsellView.leftButton);
        } else {
            upsellView.skuData.setValue(upsellView.leftOption.skuDetails);
            Utils.onButtonClick(upsellView.leftButton.getContext());
        }
    }

    public LeftPlanClickListener(UpsellView upsellView) {
        this.upsellView = upsellView;
    }

}
