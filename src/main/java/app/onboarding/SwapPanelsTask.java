package app.onboarding;

import app.config.AppPreferences;

public final class SwapPanelsTask implements Runnable {
    public final OnboardingPrivacyFragment fragment;

    public SwapPanelsTask(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void run() {
        OnboardingPrivacyFragment onboardingPrivacyFragment = this.fragment;
        if (onboardingPrivacyFragment.getContext() != null) {
            // The setting decides whether the free option takes the VIP panel's place
            if (AppPreferences.getInstance().config.getBoolean("welcome_privacy_free_on_right")) {
                onboardingPrivacyFragment.bindFreeOption(onboardingPrivacyFragment.vipButton, onboardingPrivacyFragment.vipButtonMessage, onboardingPrivacyFragment.subIcon);
                onboardingPrivacyFragment.bindVipOption(onboardingPrivacyFragment.freeButton, onboardingPrivacyFragment.freeButtonMessage, onboardingPrivacyFragment.freeIcon);
                return;
            }
            onboardingPrivacyFragment.bindFreeOption(onboardingPrivacyFragment.freeButton, onboardingPrivacyFragment.freeButtonMessage, onboardingPrivacyFragment.freeIcon);
            onboardingPrivacyFragment.bindVipOption(onboardingPrivacyFragment.vipButton, onboardingPrivacyFragment.vipButtonMessage, onboardingPrivacyFragment.subIcon);
        }
    }
}
