/*
 * Runnable that redraws the fragment's overlay view, with no null check or exception handling.
 */
package app.map.route;

public class OverlayRefreshTask implements Runnable {
    public final StationMapFragment fragment;

    public OverlayRefreshTask(StationMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.overlayView.redraw();
    }
}
