package app.map.overlay.tile;

import android.graphics.Canvas;
import android.os.Handler;

import uk.co.teldera.isubway.ui.map.MapOverlayView;

/**
 * Base class for all the {@link MapOverlayView} layers
 */
public abstract class OverlayLayer {
    public final Handler handler = new Handler();
    public MapOverlayView overlayView;
    public final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /**
     * Called when the overlay starts
     */
    public abstract void start();

    /**
     * Called each time the refresher runs
     */
    public abstract void tick();

    /**
     * Empty all data managed by this object
     */
    public abstract void clear();

    /**
     * Renders this layer
     *
     * @param canvas the canvas to draw on
     */
    public abstract void draw(Canvas canvas);
}
