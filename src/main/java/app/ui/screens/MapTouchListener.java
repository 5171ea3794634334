package app.ui.screens;

import android.view.MotionEvent;
import android.view.View;

public final class MapTouchListener implements View.OnTouchListener {
    public final StationInfoHoldFragment mapHost;

    public MapTouchListener(StationInfoHoldFragment fragment) {
        StationInfoHoldFragment stationInfoFragment2 = fragment;
        this.mapHost = stationInfoFragment2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        StationInfoHoldFragment stationInfoFragment2 = this.mapHost;
        view.performClick();
        return stationInfoFragment2.gestureDetector.onTouchEvent(motionEvent);
    }
}
