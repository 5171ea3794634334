/*
 * Binds the privacy screen's two option slots once the fragment still has a context. A boolean
 * config key decides the order: when set, the free option goes into the VIP slot's button, message
 * and icon, and the VIP option takes the free slot. Otherwise each option keeps its own slot.
 */
package app.onboarding;

import app.config.AppPreferences;

public final class SwapPanelsTask implements Runnable {
    public final OnboardingPrivacyFragment fragment;

    public SwapPanelsTask(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void run() {
        if (fragment.getContext() != null) {
            // The setting decides whether the free option takes the VIP panel's place
            if (AppPreferences.getInstance().config.getBoolean("welcome_privacy_free_on_right")) {
                fragment.bindFreeOption(fragment.vipButton, fragment.vipButtonMessage, fragment.subIcon);
                fragment.bindVipOption(fragment.freeButton, fragment.freeButtonMessage, fragment.freeIcon);
                return;
            }
            fragment.bindFreeOption(fragment.freeButton, fragment.freeButtonMessage, fragment.freeIcon);
            fragment.bindVipOption(fragment.vipButton, fragment.vipButtonMessage, fragment.subIcon);
        }
    }
}
