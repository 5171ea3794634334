/*
 * Refreshes the upsell plan buttons whenever the observed LiveData changes. Each tier with SKU
 * details is bound to the currently selected SKU, and each tier without details is hidden. The
 * upgrade button is shown only when the UpsellView reports at least one SKU. The changed value
 * itself is ignored; everything is read from upsellView.
 */
package app.subscription;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;

public final class SkuDetailsObserver implements Observer<Object> {
    public final UpsellView upsellView;

    @Override
    public final void onChanged(Object value) {
        // requireNonNull sits outside the try, so a null upsellView throws here rather than being
        // caught below.
        Objects.requireNonNull(upsellView);
        try {
            String tag = UpsellView.TAG;
            AppLog.log(tag, "refreshButtons");
            // Null entries in options are skipped, and every valid tier is bound with the same
            // selected value from skuData.
            for (SubscriptionTierView subscriptionTierView : upsellView.options) {
                if (subscriptionTierView != null) {
                    if (subscriptionTierView.skuDetails != null) {
                        AppLog.log(tag, "refreshButtons valid sku, populate");
                        subscriptionTierView.bind(upsellView.skuData.getValue());
                    } else {
                        AppLog.log(tag, "refreshButtons invalid sku, populate");
                        View view = subscriptionTierView.root;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // With any SKU, the loading bar is swapped for the upgrade button; otherwise only the
            // button is hidden and the loading bar keeps its state.
            if (upsellView.hasAnySku()) {
                AppLog.log(tag, "upgradeButton visible");
                upsellView.loadingBar.setVisibility(View.GONE);
                upsellView.upgradeButton.setVisibility(View.VISIBLE);
                upsellView.upgradeButton.setText(R.string.upgrade_now);
                return;
            }
            AppLog.log(tag, "upgradeButton gone, invalid subs");
            upsellView.upgradeButton.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure during the refresh is printed and the upgrade button, if present, is
            // hidden, so it isn't offered after a failed refresh.
            e.printStackTrace();
            Button button = upsellView.upgradeButton;
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

    public SkuDetailsObserver(UpsellView upsellView) {
        this.upsellView = upsellView;
    }
}
