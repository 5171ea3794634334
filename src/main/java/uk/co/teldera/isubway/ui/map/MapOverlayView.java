/*
 * Draws overlay layers such as the station selection and the route highlight above a TileView,
 * keeping them in step with that view's centre, zoom level and pinch zoom. Layers are kept in the
 * order added and drawn in that order; redraw restarts their refreshers on each layer's handler,
 * and stopAnimations removes them. onDraw and getStationRect turn zoom-level-1 positions into
 * screen positions using the linked TileView.
 */
package uk.co.teldera.isubway.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import app.map.overlay.tile.OverlayLayer;
import app.map.overlay.tile.RouteHighlightOverlay;
import app.map.overlay.tile.SelectionOverlay;
import app.map.overlay.tile.TileOverlay;
import app.map.route.MapMarker;
import app.map.route.MapPoint;
import app.map.route.Rectangle;

import uk.co.teldera.isubway.utils.Utils;

/**
 * Draws its layers over the TileView that was given it (TileView.setOverlay), placed by the map's centre and zoom.
 * Layer positions are map pixels of zoom level 1.
 */
public class MapOverlayView extends View {
    public final ArrayList<OverlayLayer> overlays = new ArrayList<>();
    public TileView tileView;

    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLayer(OverlayLayer layer) {
        // The layer keeps this view so that it can trigger redraws itself.
        layer.overlayView = this;
        overlays.add(layer);
        invalidate();
    }

    /** Stops and removes every layer. */
    public void clearLayers() {
        stopAnimations();
        overlays.clear();
        invalidate();
    }

    /** Empties every layer; the layers stay. */
    public void resetOverlays() {
        for (OverlayLayer layer : overlays) {
            layer.clear();
        }
        invalidate();
    }

    public SelectionOverlay getSelectedStationOverlay() {
        return findLayer(SelectionOverlay.class);
    }

    public RouteHighlightOverlay getRouteOverlay() {
        return findLayer(RouteHighlightOverlay.class);
    }

    public void stopAnimations() {
        for (OverlayLayer layer : overlays) {
            layer.handler.removeCallbacks(layer.refresher);
        }
    }

    /** Starts every layer and its ticks (the selection pulse runs every 50 ms until stopAnimations) and draws again. */
    public void redraw() {
        // Pending refreshers are removed first, so a repeated redraw does not double each layer's
        // ticks.
        stopAnimations();
        for (OverlayLayer layer : overlays) {
            layer.start();
            layer.handler.post(layer.refresher);
        }
        invalidate();
    }

    /** Where a station marker at station.x, station.y is on this view. */
    public RectF getStationRect(MapMarker station) {
        // For example, zoom level 3 gives factor 4, so a station at x 800 sits at 200 on that
        // level; subtracting the visible origin and multiplying by pinchZoom gives its view
        // position, padded by an 8 dp radius.
        int factor = 1 << (tileView.getZoomLevel() - 1);
        Rectangle visible = tileView.getVisibleRectangle();
        float x = ((float) station.x / factor - visible.origin.x) * tileView.pinchZoom;
        float y = ((float) station.y / factor - visible.origin.y) * tileView.pinchZoom;
        float radius = Utils.convertDpToPixel(8);
        return new RectF(x - radius, y - radius, x + radius, y + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until TileView.setOverlay has linked a tile view.
        if (tileView == null) {
            return;
        }
        int factor = 1 << (tileView.getZoomLevel() - 1);
        Rectangle visible = tileView.getVisibleRectangle();
        for (OverlayLayer layer : overlays) {
            if (layer instanceof TileOverlay) {
                TileOverlay tileOverlay = (TileOverlay) layer;
                // The origin is scaled back to level-1 pixels, and zoomScale maps level-1 pixels
                // to the screen; for example, level 2 with a pinch of 1.5 gives 0.75.
                tileOverlay.origin = new MapPoint(visible.origin.x * factor, visible.origin.y * factor);
                tileOverlay.offset = new MapPoint();
                tileOverlay.zoomScale = tileView.pinchZoom / factor;
            }
            // Each layer draws between save and restore, so its transforms and clips do not carry
            // over to the next layer.
            int saved = canvas.save();
            layer.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * Returns the first layer of that type in insertion order, or null if there is none.
     */
    private <T extends OverlayLayer> T findLayer(Class<T> type) {
        for (OverlayLayer layer : overlays) {
            if (type.isInstance(layer)) {
                return type.cast(layer);
            }
        }
        return null;
    }
}
