package app.core.common.main.onboarding.updates;

import android.app.Activity;
import android.view.View;

import uk.co.teldera.isubway.onboarding.updates.OnboardingUpdatesManager;

/** The last page's continue button: this version's pages are seen, the pager closes. */
public final class ContinueClickListener implements View.OnClickListener {
    public static final ContinueClickListener instance = new ContinueClickListener();

    @Override
    public final void onClick(View view) {
        OnboardingUpdatesManager.getInstance().saveVersion();
        ((Activity) view.getContext()).finish();
    }
}
