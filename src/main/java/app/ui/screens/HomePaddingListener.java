package app.ui.screens;

import android.animation.ValueAnimator;

import uk.co.teldera.isubway.ui.HomeActivity;

/**
 * Listener that applies the animated top padding to the HomeActivity layout.
 */
public final class HomePaddingListener implements ValueAnimator.AnimatorUpdateListener {
    public final HomeActivity activity;

    public HomePaddingListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        activity.mainLayout.setPadding(0, (Integer) animation.getAnimatedValue(), 0, 0);
    }
}
