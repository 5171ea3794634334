/*
 * Observer that reapplies the privacy fragment's layout margins each time an observed integer
 * changes, without reading the new value.
 */
package app.onboarding;

import androidx.lifecycle.Observer;

public final class MarginObserver implements Observer<Integer> {
    public final OnboardingPrivacyFragment fragment;

    public MarginObserver(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void onChanged(Integer o) {
        this.fragment.applyLayoutMargins();
    }
}
