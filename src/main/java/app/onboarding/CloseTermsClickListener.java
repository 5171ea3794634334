/*
 * Click listener that closes the terms on the fragment it was built with whenever its view is
 * tapped.
 */
package app.onboarding;

import android.view.View;

public final class CloseTermsClickListener implements View.OnClickListener {
    public final OnboardingTermsFragment host;

    public CloseTermsClickListener(OnboardingTermsFragment onboardingTermsFragment) {
        this.host = onboardingTermsFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.closeTerms();
    }
}
