/*
 * Runnable that asks the fragment to animate its content margin with the arguments false, 250 and
 * 0, printing the stack trace of any exception instead of letting it leave run.
 */
package app.map.route;

import java.util.Objects;

public final class HideOverlayTask implements Runnable {
    public final StationMapFragment fragment;

    @Override
    public final void run() {
        StationMapFragment fragment = this.fragment;
        // The null check sits outside the try, so a null fragment throws rather than being
        // printed.
        Objects.requireNonNull(fragment);
        try {
            fragment.animateContentMargin(false, 250, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public HideOverlayTask(StationMapFragment fragment) {
        this.fragment = fragment;
    }

}
