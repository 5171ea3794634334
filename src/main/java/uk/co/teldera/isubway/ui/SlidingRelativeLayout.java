package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The station popup's panel; its layout animates its changes (animateLayoutChanges).
 */
public class SlidingRelativeLayout extends RelativeLayout {

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
