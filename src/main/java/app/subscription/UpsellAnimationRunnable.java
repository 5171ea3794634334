package app.subscription;

import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;

import java.util.Objects;

public final class UpsellAnimationRunnable implements Runnable {
    public final Animation animation;
    public final UpsellView fragment;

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

    public UpsellAnimationRunnable(UpsellView upsellView, Animation animation) {
        this.fragment = upsellView;
        this.animation = animation;
    }

}
