package app.onboarding;

import e.q.r;

public final class StateObserver implements r {
    public final OnboardingPrivacyFragment fragment;

    public StateObserver(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void a(Object o) {
        this.fragment.applyLayoutMargins();
    }
}
