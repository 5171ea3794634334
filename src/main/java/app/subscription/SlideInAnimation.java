/*
 * Slides the upsell message view up by shrinking its top margin from a start value to zero over
 * the animation.
 */
package app.subscription;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class SlideInAnimation extends Animation {
    public final PurchaseAnimator controller;
    public final int startMargin;

    public SlideInAnimation(PurchaseAnimator purchaseAnimator, int startMargin) {
        this.controller = purchaseAnimator;
        this.startMargin = startMargin;
    }

    @Override
    public void applyTransformation(float f, Transformation transformation) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.controller.messageView.getLayoutParams();
        // With startMargin 200 and f 0.25, topMargin is 200 + (int)(-200 * 0.25) = 150, and it
        // reaches 0 when f is 1.
        layoutParams.topMargin = this.startMargin + ((int) (((float) (0 - this.startMargin)) * f));
        // The params are set again so the new margin is applied to the view.
        this.controller.messageView.setLayoutParams(layoutParams);
    }
}
