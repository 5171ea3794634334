package app.onboarding;

import android.app.Activity;
import android.content.Intent;

import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;
import uk.co.teldera.isubway.onboarding.updates.OnboardingUpdatesActivity;
import uk.co.teldera.isubway.onboarding.updates.OnboardingUpdatesManager;

/**
 * What the start does once billing has reported the purchases (PurchaseUpdateListener): show the
 * onboarding, or go on into the app, with this version's "what's new" pages if they weren't seen.
 */
public class OnboardingCallbackHandler implements OnboardingPrefs.OnboardingCallback {
    public final Activity activity;

    public OnboardingCallbackHandler(Activity activity) {
        this.activity = activity;
    }

    public void onShow() {
        activity.startActivity(new Intent(activity, OnboardingActivity.class));
    }

    public void onComplete() {
        BillingHandler.getInstance().removeListener(OnboardingPrefs.listener);
        if (OnboardingUpdatesManager.getInstance().hasUnseenUpdates()) {
            activity.startActivity(new Intent(activity, OnboardingUpdatesActivity.class));
        }
    }
}
