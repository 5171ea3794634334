/*
 * Plays the given animation on the UpsellView's upgrade button, moves focus to it and sends a
 * focus accessibility event. Any exception from these steps is printed and swallowed rather than
 * rethrown.
 */
package app.subscription;

import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;

import java.util.Objects;

public final class UpsellAnimationRunnable implements Runnable {
    public final Animation animation;
    public final UpsellView upsellView;

    @Override
    public final void run() {
        // The null check sits outside the try, so a null view throws instead of being caught.
        Objects.requireNonNull(upsellView);
        try {
            upsellView.upgradeButton.startAnimation(animation);
            upsellView.upgradeButton.requestFocus();
            upsellView.upgradeButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UpsellAnimationRunnable(UpsellView upsellView, Animation animation) {
        this.upsellView = upsellView;
        this.animation = animation;
    }

}
