/*
 * Task that opens the subscriptions panel with true, but only while the privacy fragment still has
 * a context.
 */
package app.onboarding;

public final class ShowPanelTask implements Runnable {
    public final OnboardingPrivacyFragment fragment;

    public ShowPanelTask(OnboardingPrivacyFragment onboardingPrivacyFragment) {
        this.fragment = onboardingPrivacyFragment;
    }

    @Override
    public final void run() {
        if (fragment.getContext() != null) {
            fragment.openSubscriptions(true);
        }
    }
}
