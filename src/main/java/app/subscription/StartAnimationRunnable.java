/*
 * Plays the given animation on the FreeTrialView's upgrade button, moves focus to it and sends a
 * focus accessibility event so accessibility services learn of the new focus. Any exception from
 * these steps is printed and swallowed.
 */
package app.subscription;

import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;

import java.util.Objects;

public final class StartAnimationRunnable implements Runnable {
    public final Animation animation;
    public final FreeTrialView freeTrialView;

    @Override
    public final void run() {
        // The null check is outside the try, so a null view throws instead of being swallowed.
        Objects.requireNonNull(freeTrialView);
        try {
            freeTrialView.upgradeButton.startAnimation(animation);
            freeTrialView.upgradeButton.requestFocus();
            freeTrialView.upgradeButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StartAnimationRunnable(FreeTrialView freeTrialView, Animation animation) {
        this.freeTrialView = freeTrialView;
        this.animation = animation;
    }
}
