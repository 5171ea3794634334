package app.onboarding;

import androidx.lifecycle.Observer;

public final class StateObserver implements Observer<Integer> {
    public final OnboardingPrivacyFragment fragment;

    public StateObserver(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void onChanged(Integer o) {
        this.fragment.applyLayoutMargins();
    }
}
