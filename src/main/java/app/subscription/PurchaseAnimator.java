/*
 * Drives the purchase overlay. It fades in a container, shows a dim layer and a looping loading
 * animation, and asks the billing handler to purchase as the fade begins. When the loading loop
 * ends, the completed flag decides what happens next: the success animation plays and
 * MessageFadeInListener takes over, or every overlay view is hidden. cancel and the
 * billing-not-ready path both report failure through the listener.
 */
package app.subscription;

import android.animation.Animator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.android.billingclient.api.SkuDetails;

import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.utils.Utils;

public class PurchaseAnimator {
    public View container;
    public boolean completed = false;
    public View dimView;
    public Handler handler;
    public PurchaseCallback listener;
    public LottieAnimationView loadingAnimation;
    public View messageView;
    public LottieAnimationView successAnimation;

    /**
     * This is an empty type, and callers cast it to SubscriptionDialogFragment to reach its
     * listener.
     */
    public interface PurchaseCallback {
    }

    /**
     * A visible container fades out first and only goes GONE once the fade ends, while the message
     * and dim views are hidden at once. setListener replaces the listener startPurchase installed,
     * so the purchase call does not fire again on the fade-out.
     */
    public final void hideViews() {
        if (this.container.getVisibility() == View.VISIBLE) {
            this.container.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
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
                    PurchaseAnimator.this.container.setVisibility(View.GONE);
                }
            }).start();
        } else {
            this.container.setVisibility(View.GONE);
        }
        this.messageView.setVisibility(View.GONE);
        this.dimView.setVisibility(View.GONE);
    }

    public final void hideAnimations() {
        this.successAnimation.setVisibility(View.GONE);
        this.loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * Dropping the repeat count to 0 stops the infinite loop. Clearing completed makes the loading
     * end listener, if it is still attached, take the hide path rather than the success path.
     */
    public void cancel() {
        this.completed = false;
        this.loadingAnimation.setRepeatCount(0);
        hideAnimations();
        hideViews();
        PurchaseCallback purchaseCallback = this.listener;
        // A null listener just skips the failure report. A non-null listener that is not a
        // SubscriptionDialogFragment throws ClassCastException.
        if (purchaseCallback != null) {
            ((SubscriptionDialogFragment) purchaseCallback).listener.showFailure(false, false);
        }
    }

    public void startPurchase(final Activity activity, final SkuDetails skuDetails, final boolean isInapp) {
        this.container.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 before animating, so each attempt fades in from transparent.
        this.container.setAlpha(0.0f);
        this.container.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                try {
                    // The purchase is launched from onAnimationStart, so it begins as the fade
                    // starts. Any exception here is only printed and leaves the overlay as it is.
                    if (BillingHandler.getInstance().initialisationState == BillingHandler.InitialisationState.STATE_READY) {
                        BillingHandler.getInstance().purchase(activity, skuDetails, isInapp);
                        return;
                    }
                    // Billing not ready yet: start initialisation and abort this attempt
                    BillingHandler.init(activity, Utils.getProductIds(activity));
                    PurchaseAnimator.this.hideAnimations();
                    PurchaseAnimator.this.hideViews();
                    PurchaseCallback purchaseCallback = PurchaseAnimator.this.listener;
                    if (purchaseCallback != null) {
                        ((SubscriptionDialogFragment) purchaseCallback).listener.showFailure(false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        this.loadingAnimation.setVisibility(View.VISIBLE);
        this.dimView.setVisibility(View.VISIBLE);
        this.loadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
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
                // The listener removes itself so each startPurchase call reacts only to the first
                // end of the loading animation.
                PurchaseAnimator.this.loadingAnimation.removeAnimatorListener(this);
                if (PurchaseAnimator.this.completed) {
                    PurchaseAnimator.this.loadingAnimation.setVisibility(View.GONE);
                    PurchaseAnimator.this.successAnimation.setVisibility(View.VISIBLE);
                    PurchaseAnimator.this.successAnimation.addAnimatorListener(new MessageFadeInListener(PurchaseAnimator.this));
                    PurchaseAnimator.this.successAnimation.setRepeatCount(0);
                    PurchaseAnimator.this.successAnimation.playAnimation();
                    return;
                }
                PurchaseAnimator.this.hideAnimations();
                PurchaseAnimator.this.hideViews();
            }
        });
        // INFINITE keeps the loop running until the repeat count is lowered, as cancel does; only
        // then does the end listener above run.
        this.loadingAnimation.setRepeatCount(LottieDrawable.INFINITE);
        this.loadingAnimation.playAnimation();
    }
}
