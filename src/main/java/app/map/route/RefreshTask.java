/*
 * Runnable that makes the fragment refresh its overlays, printing the stack trace of any exception
 * so a failure does not leave run.
 */
package app.map.route;

import java.util.Objects;

public final class RefreshTask implements Runnable {
    public final StationMapFragment fragment;

    @Override
    public final void run() {
        StationMapFragment fragment = this.fragment;
        // The check comes before the try, so a null fragment throws instead of being caught.
        Objects.requireNonNull(fragment);
        try {
            fragment.refreshOverlays();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public RefreshTask(StationMapFragment fragment) {
        this.fragment = fragment;
    }

}
