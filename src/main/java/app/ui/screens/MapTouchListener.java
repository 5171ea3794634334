/*
 * Forwards each touch on a view to a StationInfoHoldFragment's gesture detector and returns
 * whether the detector used the event.
 */
package app.ui.screens;

import android.view.MotionEvent;
import android.view.View;

public final class MapTouchListener implements View.OnTouchListener {
    public final StationInfoHoldFragment mapHost;

    public MapTouchListener(StationInfoHoldFragment fragment) {
        this.mapHost = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Reports a click for every touch event, including moves and releases.
        view.performClick();
        return mapHost.gestureDetector.onTouchEvent(motionEvent);
    }
}
