/*
 * Free-trial offer screen. bind finds the two buttons and their texts, then asks the billing
 * handler for the single trial SKU, passing itself as the listener. When details arrive,
 * onSkuDetailsLoaded keeps the first entry, and refreshButtons either writes the price and trial
 * length into the texts or, with no SKU, hides the upgrade button and closes the offer through
 * finishTrial. Click listeners are installed only by onLayoutResized, so taps do nothing before
 * that call.
 */
package app.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.onboarding.OnboardingPrefs;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.utils.InteractionHandler;

/**
 * Free trial offer with an upgrade and a decline button.
 */
public class FreeTrialView implements SubscriptionView, BillingHandler.SubscriptionQueryListener {

    public static final String TAG = "e0";

    public PurchaseAnimator callbacks;
    public SubscriptionDialogFragment fragment;
    /**
     * Guards finishTrial so that a decline tap and the no-SKU path cannot both log and dismiss
     * while the gate is busy.
     */
    public InteractionHandler clickGate = new InteractionHandler();

    public View upgradeButton;
    public View declineButton;
    public TextView upgradeBottomText;
    public TextView upgradeTopText;

    /**
     * Stays null until a non-empty result arrives, and a later empty result keeps the earlier SKU.
     */
    public SkuDetails sku;

    @Override
    public void showFailure(boolean sendEvent, boolean cancelled) {

        upgradeButton.setVisibility(View.VISIBLE);
        declineButton.setVisibility(View.VISIBLE);

        try {
            // Any exception while loading or posting the shake is only printed, and the buttons
            // stay visible.
            final Animation a = AnimationUtils.loadAnimation(upgradeButton.getContext(), R.anim.shake_x);
            // Runs 500 ms later on the upgrade button's message queue.
            upgradeButton.postDelayed(new StartAnimationRunnable(this, a), 500);
        } catch (Exception e) {e.printStackTrace();}

        // Only tracked failures are logged, with the fixed product code 12M_FT and the cancelled
        // flag; onError passes false, so it logs nothing.
        if(sendEvent) {
            Bundle b = new Bundle();
            b.putString("product", "12M_FT");
            b.putBoolean("cancelled", cancelled);
            Analytics.logFirebaseEventWithBundle("Sub_PurchaseScreen_SubFail", b);
        }
    }

    @Override
    public void onError() {
        showFailure(false, false);
    }

    @Override
    public void bind(SubscriptionDialogFragment fragment, View root, PurchaseAnimator callbacks) {

        this.fragment = fragment;
        upgradeButton = root.findViewById(R.id.trial_upgrade_button);
        declineButton = root.findViewById(R.id.trial_decline_button);
        upgradeTopText = root.findViewById(R.id.trial_upgrade_button_top_text);
        upgradeBottomText = root.findViewById(R.id.trial_upgrade_button_bottom_text);
        this.callbacks = callbacks;

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("v2_free_trial");
        // The result comes back through onSkuDetailsLoaded on this object.
        BillingHandler.getInstance().getAvailableSubscriptions(this, skuList);
    }

    @Override
    public void reportSuccess() {
        Analytics.logFirebaseEventWithValue("Sub_PurchaseScreen_SubSuccess", "product", "12M_FT");
    }

    @Override
    public void onLayoutResized() {
        upgradeButton.setOnClickListener(new FreeTrialClickListener(this));
        declineButton.setOnClickListener(new TrialDeclineClickListener(this));
    }

    /**
     * Adds no views, unlike UpsellView; bind looks up the trial views in whatever root it is
     * given.
     */
    @Override
    public void attach(Activity a, ViewGroup parent, boolean fromWelcome) {

    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
        AppLog.log(TAG, "onSubscriptionsReceivedFromBillingManager free trial");

        if (skuDetailsList.size() > 0) {
            sku = skuDetailsList.get(0);
            AppLog.log(TAG, new StringBuilder("sku for free trial is ").append(sku.getSku()).toString());
        } else {
            AppLog.warn(TAG, "onSubscriptionsReceivedFromBillingManager sku size is zero. Problem!");
        }

        // Runs even on an empty list, so with no earlier SKU the offer closes.
        refreshButtons(sku);
    }

    private void refreshButtons(SkuDetails sku) {
        AppLog.log(TAG, "refreshButtons sku [" + sku + "]");

        if (sku == null) {
            AppLog.log(TAG, "refreshButtons but have no sku, can't offer user a free trial today");
            upgradeButton.setVisibility(View.GONE);
            // With no SKU there is nothing to buy, so the offer is closed instead of being left
            // with only a decline button.
            finishTrial();

        } else {
            // we have a sku, so set up the trial buttons
            AppLog.log(TAG, new StringBuilder("trial price = ").append(sku.getPrice()).toString());
            AppLog.log(TAG, "trial priceMicros = " + sku.getPriceAmountMicros());

            upgradeButton.setVisibility(View.VISIBLE);
            try {

                // The result is unused, so a missing currency code does not stop the texts below.
                sku.getPriceCurrencyCode();

                String price = sku.getPrice();
                // The store's formatted price fills the placeholder in free_trial_per_year.
                String subscriptionDurationText = upgradeBottomText.getContext().getString(R.string.free_trial_per_year, price);
                upgradeBottomText.setText(subscriptionDurationText);

                // the period looks like P3D (3 days), P1Y (1 year), P1W (1 week)
                String freeTrialPeriod = sku.getFreeTrialPeriod();
                AppLog.log(TAG, "trial free period = " + freeTrialPeriod);


                int freeTrialDays = 3;

                // only a single-digit day count is used, anything else falls back to 3 days
                if (freeTrialPeriod.length() > 2 && freeTrialPeriod.charAt(2) == 'D' && Character.isDigit(freeTrialPeriod.charAt(1))) {
                    // Worked cases: P7D gives 7; P14D fails the check because charAt(2) is '4', so
                    // it keeps 3; P1W fails on 'W', so it keeps 3.
                    freeTrialDays = Integer.valueOf(freeTrialPeriod.substring(1, 2));
                }

                upgradeTopText.setText(upgradeTopText.getContext().getString(R.string.free_trial_try_free, freeTrialDays));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void finishTrial() {

        // Only the first call proceeds; later calls return with no effect while the gate reports
        // busy.
        if (!clickGate.isIdle()) return;
        clickGate.startInteractionBlock();

        OnboardingPrefs.dismissed = true;
        Analytics.logFirebaseEvent("Welcome_Privacy_Free_Ads");
        BillingHandler bh = BillingHandler.getInstance();
        // Purchases are refreshed only when the billing service is connected; otherwise this step
        // is skipped silently.
        if (bh.billingManager != null && bh.billingManager.isIsServiceConnected()) {
            bh.billingManager.queryPurchases();
        }

        // Dismisses only when the view is bound and the fragment still has a dialog, so a call
        // before bind only sets the flag and logs.
        if (fragment != null && fragment.getDialog() != null) {
            fragment.getDialog().dismiss();
        }
    }
}
