package app.core.common.main.onboarding.updates;

import android.view.View;

import uk.co.teldera.isubway.onboarding.updates.OnboardingUpdatesActivity;

/** Keeps the pager full screen: when the system bars come back, immersive mode is applied again. */
public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final OnboardingUpdatesActivity activity;

    public UiVisibilityListener(OnboardingUpdatesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.applyImmersiveMode();
        }
    }
}
