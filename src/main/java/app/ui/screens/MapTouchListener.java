package app.ui.screens;

import android.view.MotionEvent;
import android.view.View;

public final class MapTouchListener implements View.OnTouchListener {
    public final StationInfoFragment2 mapHost;

    public MapTouchListener(StationInfoFragment2 fragment) {
        this.mapHost = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.performClick();
        return mapHost.gestureDetector.onTouchEvent(motionEvent);
    }
}
