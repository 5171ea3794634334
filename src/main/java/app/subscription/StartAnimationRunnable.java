package app.subscription;

import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;

import java.util.Objects;

public final class StartAnimationRunnable implements Runnable {
    public final Animation animation;
    public final FreeTrialView fragment;

    @Override
    public final void run() {
        Objects.requireNonNull(fragment);
        try {
            fragment.upgradeButton.startAnimation(animation);
            fragment.upgradeButton.requestFocus();
            fragment.upgradeButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StartAnimationRunnable(FreeTrialView freeTrialView, Animation animation) {
        this.fragment = freeTrialView;
        this.animation = animation;
    }
}
