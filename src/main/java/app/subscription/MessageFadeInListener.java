/*
 * Runs when the success animation finishes. It detaches itself, hides both animations, and brings
 * in the message view with a slide and a fade. It then schedules the dialog's dismissal.
 */
package app.subscription;

import android.animation.Animator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class MessageFadeInListener implements Animator.AnimatorListener {
    public final PurchaseAnimator controller;

    public MessageFadeInListener(PurchaseAnimator purchaseAnimator) {
        this.controller = purchaseAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Removing itself first keeps this from running again if the success animation is played a
        // second time.
        this.controller.successAnimation.removeAnimatorListener(this);
        this.controller.hideAnimations();
        PurchaseAnimator purchaseAnimator = this.controller;
        purchaseAnimator.messageView.setVisibility(View.VISIBLE);
        // Alpha starts at 0 so the fade below begins from fully transparent. The slide is built
        // from the view's current top margin, read from its RelativeLayout params; the view must
        // use that layout type or the cast fails.
        purchaseAnimator.messageView.setAlpha(0.0f);
        int topMargin = ((RelativeLayout.LayoutParams) purchaseAnimator.messageView.getLayoutParams()).topMargin;
        Animation slideInAnimation = new SlideInAnimation(purchaseAnimator, topMargin);
        slideInAnimation.setDuration(purchaseAnimator.messageView.getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
        purchaseAnimator.messageView.startAnimation(slideInAnimation);
        purchaseAnimator.messageView.animate().alpha(1.0f).setDuration(purchaseAnimator.messageView.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
        // Close after the message has been shown for two seconds
        purchaseAnimator.handler.postDelayed(new DismissDialogTask(purchaseAnimator), 2000L);
    }
}
