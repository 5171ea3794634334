/*
 * Handles a tap on the privacy screen's free option. A user whose onboarding preferences record a
 * past subscription leaves onboarding. Any other user gets the subscriptions panel, through a task
 * posted via the app preferences singleton.
 */
package app.onboarding;

import android.content.Context;
import android.view.View;

import app.config.AppPreferences;

public final class FreeOptionClickListener implements View.OnClickListener {
    public final OnboardingPrivacyFragment fragment;

    public FreeOptionClickListener(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void onClick(View view) {
        OnboardingPrivacyFragment onboardingPrivacyFragment = this.fragment;
        OnboardingPrefs.getInstance();
        Context activity = onboardingPrivacyFragment.getActivity();
        // Reads the flag from the onboarding preferences file in private mode, and a missing key
        // counts as never subscribed.
        boolean hasBeenSub = activity.getSharedPreferences(OnboardingPrefs.getPrefsPath(), 0).getBoolean("has_been_sub", false);
        if (hasBeenSub) {
            onboardingPrivacyFragment.closeOnboarding();
        } else if (!hasBeenSub) {
            AppPreferences.getInstance().post(new ShowPanelTask(onboardingPrivacyFragment));
        }
    }
}
