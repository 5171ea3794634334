/*
 * Click handler that ends onboarding: every click calls closeOnboarding on the privacy fragment
 * passed to the constructor.
 */
package app.onboarding;

import android.view.View;

public final class NextClickListener implements View.OnClickListener {
    public final OnboardingPrivacyFragment fragment;

    public NextClickListener(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.closeOnboarding();
    }
}
