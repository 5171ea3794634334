/*
 * Animator update listener that slides the fragment's content frame vertically by copying each
 * animated value into the frame's top margin.
 */
package app.map.route;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

public final class SlideMarginListener implements ValueAnimator.AnimatorUpdateListener {
    public final StationMapFragment fragment;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        StationMapFragment target = this.fragment;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)target.contentFrame.getLayoutParams();
        // The animated value is cast to Integer, so the animator must produce int values; the
        // left, right and bottom margins are set to 0.
        layoutParams.setMargins(0, ((Integer)valueAnimator.getAnimatedValue()).intValue(), 0, 0);
        // Setting the params again makes the layout apply the changed margin.
        target.contentFrame.setLayoutParams(layoutParams);
    }

    public SlideMarginListener(StationMapFragment fragment) {
        this.fragment = fragment;
    }
}
