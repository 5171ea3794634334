/*
 * Counts down without acting on ticks; when time runs out it logs, asks the privacy fragment to
 * refresh its views, then removes the fragment's purchase listener from the billing handler.
 */
package app.onboarding;

import android.os.CountDownTimer;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.iap.BillingHandler;

public class PrivacyCountdownTimer extends CountDownTimer {

    public final OnboardingPrivacyFragment fragment;

    public PrivacyCountdownTimer(OnboardingPrivacyFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // do nothing
    }

    @Override
    public void onFinish() {

        // An exception from any of these steps is caught and printed, so onFinish never throws.
        try {
            AppLog.log(OnboardingPrivacyFragment.TAG, "CountDownTimer finish");

            fragment.updateViews();
            BillingHandler.getInstance().removeListener(fragment.purchaseListener);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
