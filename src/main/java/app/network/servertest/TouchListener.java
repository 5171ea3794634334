/*
 * Follows one touch sequence on a view. On down it records the start and, if the callback allows
 * dismissal, starts a velocity tracker. Moves past the touch slop become a swipe that translates
 * and fades the view and stops the parent intercepting; on up the view either slides out or slides
 * back. After sliding out, performDismiss shrinks the height, calls onDismiss and restores the
 * view. A non-null tracker marks a gesture that may dismiss, and it is recycled on up or cancel.
 */
package app.network.servertest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Swipe to dismiss: a view swiped sideways far or fast enough slides out, collapses and is handed to
 * the callback; otherwise it slides back.
 */
public class TouchListener implements View.OnTouchListener {

    /** Decides whether the view may be dismissed and hears when it was. */
    public interface TouchCallback {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    public final View view;
    public final Object token;
    public final TouchCallback callback;
    public final int slop;
    public final int minFlingVelocity;
    public final long animationTime;
    public float downX;
    public boolean swiping;
    public VelocityTracker velocityTracker;

    public TouchListener(View view, Object token, TouchCallback callback) {
        ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
        this.view = view;
        this.token = token;
        this.callback = callback;
        slop = configuration.getScaledTouchSlop();
        // The fling threshold is sixteen times the system minimum, so only a fast flick dismisses
        // without crossing half the width.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        animationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.offsetLocation(view.getTranslationX(), 0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                if (callback.canDismiss(token)) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // Returning false lets the view's own touch handling still receive the down.
                return false;
            case MotionEvent.ACTION_MOVE:
                // No tracker means dismissal was refused on down, so the move is ignored.
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // Once past the slop the gesture stays a swipe until up or cancel, and the parent
                // is asked not to take over the events.
                if (Math.abs(deltaX) > slop) {
                    swiping = true;
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    view.setTranslationX(deltaX);
                    // Alpha falls from 1 at rest to 0 at half the width; on a 400 px view, a 100
                    // px drag gives 1 - 200/400 = 0.5.
                    view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / view.getWidth())));
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                // Velocity is in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float dx = event.getRawX() - downX;
                float velocityX = velocityTracker.getXVelocity();
                // Dismisses after a drag past half the width, or on a swipe whose fling meets the
                // threshold in the drag's direction. For example, a 120 px left drag on a 400 px
                // view at -3000 px/s passes only if 3000 is at least the threshold.
                boolean dismiss = Math.abs(dx) > view.getWidth() / 2f
                        || (swiping && Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (dx < 0));
                if (dismiss) {
                    // Slides a full width out on the drag's side, and performDismiss runs when
                    // that ends.
                    view.animate().translationX(dx > 0 ? view.getWidth() : -view.getWidth()).alpha(0).setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss();
                                }
                            });
                } else {
                    // Clears any earlier end listener so sliding back never triggers
                    // performDismiss.
                    view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                // State is reset for the next gesture whichever way it was decided.
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                // The up is consumed only when dismissing.
                return dismiss;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    // A cancelled swipe always slides back.
                    view.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                    velocityTracker.recycle();
                    velocityTracker = null;
                    swiping = false;
                }
                return false;
            default:
                return false;
        }
    }

    // collapses the view's height, then tells the callback and restores the view for its owner to hide
    public void performDismiss() {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int layoutHeight = params.height;
        // Animates the height from its current value down to 1 px, writing each step into the
        // layout params.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(animationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback runs while the view is collapsed and transparent; then alpha,
                // translation and the original params height (for example WRAP_CONTENT) come back,
                // so the view reappears unless onDismiss removes or hides it.
                callback.onDismiss(view, token);
                view.setAlpha(1f);
                view.setTranslationX(0);
                params.height = layoutHeight;
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
