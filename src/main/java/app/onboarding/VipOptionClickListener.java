/*
 * Click listener that opens the subscriptions panel with false, where the free-option path passes
 * true.
 */
package app.onboarding;

import android.view.View;

public final class VipOptionClickListener implements View.OnClickListener {
    public final OnboardingPrivacyFragment fragment;

    public VipOptionClickListener(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.openSubscriptions(false);
    }
}
