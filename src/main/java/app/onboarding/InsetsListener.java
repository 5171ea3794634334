/*
 * Receives window insets for the onboarding activity and publishes the top inset as the status bar
 * height and the bottom inset as the navigation bar height. Both values go into live values on the
 * activity's view model, so observers can lay out around the system bars.
 */
package app.onboarding;

import android.view.View;
import android.view.WindowInsets;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final OnboardingActivity activity;

    public InsetsListener(OnboardingActivity onboardingActivity) {
        this.activity = onboardingActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        String TAG = OnboardingActivity.logTag;
        AppLog.debug(TAG, "setOnApplyWindowInsetsListener [" + windowInsets.getSystemWindowInsetTop() + "] [" + windowInsets.getSystemWindowInsetBottom() + "]");
        // Insets with both top and bottom at zero are logged but ignored, so a zero pass never
        // overwrites heights already stored.
        if (!(windowInsets.getSystemWindowInsetTop() == 0 && windowInsets.getSystemWindowInsetBottom() == 0)) {
            AppLog.debug(TAG, "setOnApplyWindowInsetsListener set");
            activity.viewModel.getStatusBarHeight().setValue(windowInsets.getSystemWindowInsetTop());
            activity.viewModel.getNavigationBarHeight().setValue(windowInsets.getSystemWindowInsetBottom());
        }
        // Returns the same insets object without consuming it, so views further down still receive
        // it.
        return windowInsets;
    }
}
