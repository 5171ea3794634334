/*
 * Draws a list of route segment views onto the map canvas, placing each at its resolution-scaled
 * map coordinates minus origin plus offset, times zoomScale. The canvas is moved between segments
 * by the difference from the previous one instead of being saved and restored, so it ends
 * translated by the last segment's position. start, tick and clear do nothing.
 */
package app.map.overlay.tile;

import android.graphics.Canvas;

import java.util.ArrayList;

import app.data.ConfigManager;
import app.map.route.MapPoint;
import app.map.route.RouteSegmentView;

import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.utils.Utils;

public class TileOverlay extends OverlayLayer {
    public MapPoint origin;
    public ArrayList<RouteSegmentView> segments;
    public float zoomScale = 0f;
    public MapPoint offset;
    public int activeMap = 0;

    public TileOverlay() {
    }

    @Override
    public void start() { }

    @Override
    public void tick() { }

    @Override
    public void clear() { }

    @Override
    public void draw(Canvas canvas) {
        synchronized (this) {
            float lastX = 0, lastY = 0;
            for (RouteSegmentView segment : this.segments) {
                // Without both an origin and an offset nothing can be placed, so every segment is
                // skipped.
                if (this.origin == null || this.offset == null)
                    continue;
                // For example, x = 100 on a low-resolution map scales to 50; with origin.x 20,
                // offset.x 10 and zoomScale 2 it lands at (50 - 30) * 2 = 40.
                float transformedX = (scaleCoordinate(segment.getXPos()) - (this.origin.x + this.offset.x)) * zoomScale;
                float transformedY = (scaleCoordinate(segment.getYPos()) - (this.origin.y + this.offset.y)) * zoomScale;
                // the canvas keeps the previous translation, so only move by the difference
                canvas.translate(transformedX - lastX, transformedY - lastY);
                segment.setZoomScale(zoomScale);
                // Lays the view out as a zero-size box at the transformed point; its lines are
                // drawn relative to the already translated canvas.
                segment.layout((int) transformedX, (int) transformedY, (int) transformedX, (int) transformedY);
                segment.draw(canvas);
                lastX = transformedX;
                lastY = transformedY;
            }
        }
    }

    /**
     * Converts a map coordinate to the active map's tile resolution: halved for low, times 1.5 for
     * extra high, doubled for extra-extra high, unchanged otherwise; integer division truncates,
     * so 5 becomes 2 at low and 7 becomes 10 at extra high.
     */
    public final int scaleCoordinate(int pos) {
        Utils.TileResolution res = Utils.getTileResolution(SubwayApplication.getAppContext().getResources(), ConfigManager.getInstance().getMap(activeMap));

        if (res == Utils.TileResolution.LOW_RES) {
            pos /= 2;
        } else if (res == Utils.TileResolution.XHIGH_RES) {
            pos = (pos * 3) / 2;
        } else if (res == Utils.TileResolution.XXHIGH_RES) {
            pos *= 2;
        }
        return pos;
    }
}
