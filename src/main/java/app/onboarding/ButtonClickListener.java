package app.onboarding;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final OnboardingTermsFragment host;

    public ButtonClickListener(OnboardingTermsFragment onboardingTermsFragment) {
        this.host = onboardingTermsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.closeTerms();
    }
}
