/*
 * Observes a height in pixels and applies it to the onboarding activity's navigation background
 * view. On devices from one manufacturer the view is shown at that height, and on any other device
 * it is hidden.
 */
package app.onboarding;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;

public final class NavBarObserver implements Observer<Integer> {
    public final OnboardingActivity activity;

    public NavBarObserver(OnboardingActivity onboardingActivity) {
        this.activity = onboardingActivity;
    }

    @Override
    public final void onChanged(Integer o) {
        int height = o;
        try {
            // Only Xiaomi devices show a navigation bar background, sized to the given height
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                activity.findViewById(R.id.navigation_background).setVisibility(View.VISIBLE);
                // The cast assumes the background view's parent is a RelativeLayout. The params
                // are fetched, given the new height and set back, so the view is laid out again.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.findViewById(R.id.navigation_background)
                        .getLayoutParams();
                layoutParams.height = height;
                activity.findViewById(R.id.navigation_background).setLayoutParams(layoutParams);
            } else {
                activity.findViewById(R.id.navigation_background).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A missing view or a different parent layout type is only printed, and any change
            // made before the failure stays in place.
            e.printStackTrace();
        }
    }
}
