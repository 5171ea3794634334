/*
 * Draws a pulsing ring around one selected map marker. tick advances the marker's scale from 0 to
 * 20 and wraps, asks the view to redraw, then reschedules the refresher 50 ms later on the shared
 * handler. draw reads the selection through getSelected and its colour through getColorResource,
 * both of which subclasses override. attach must set overlayView before draw or tick runs.
 */
package app.map.overlay.tile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.ColorRes;

import app.map.route.MapMarker;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.utils.Utils;

public class SelectionOverlay extends OverlayLayer {

    public MapMarker selected;
    public Paint highlightPaint;

    public SelectionOverlay() { }


    @Override
    public void start() {

    }

    @Override
    public void clear() {
        selected = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // A pinType of -1 marks a marker that gets no highlight.
        if (getSelected() == null || getSelected().pinType == -1)
            return;

        RectF stationRect = overlayView.getStationRect(getSelected());

        // Skip drawing when the station's bounds lie entirely outside the canvas clip.
        if (canvas.quickReject(stationRect.left, stationRect.top, stationRect.right, stationRect.bottom, Canvas.EdgeType.AA) || getSelected() == null)
            return;

        // The paint is built once and reused; only its colour filter and alpha change per frame.
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(Utils.convertDpToPixel(5));
            highlightPaint.setAntiAlias(true);
        }
        // Multiplying by black and adding the resource colour makes every drawn pixel exactly that
        // colour.
        highlightPaint.setColorFilter(new LightingColorFilter(Color.BLACK, overlayView.getContext().getColor(getColorResource())));
        // Alpha falls as the ring grows: scale 0 is fully opaque, scale 20 gives 255 - 240 = 15,
        // while the radius grows from 0 to 60 dp.
        highlightPaint.setAlpha(255 - (getSelected().scale * 12));
        canvas.drawCircle(stationRect.centerX(), stationRect.centerY(), Utils.convertDpToPixel(3 * getSelected().scale), highlightPaint);
    }

    @Override
    public void tick() {
        if (getSelected() != null) {
            if (getSelected() != null) {
                // Scale cycles through 0..20, so one pulse takes 21 ticks, about 1.05 s at the 50
                // ms delay.
                if (getSelected().scale == 20)
                    getSelected().scale = 0;
                else
                    getSelected().scale++;
            }
        }
        overlayView.invalidate();

        handler.postDelayed(refresher, 50);
    }

    @ColorRes
    public int getColorResource(){
        return R.color.selected_station_start;
    }

    /**
     * Replaces the selection with a new marker of the given type at x, y; synchronized on this
     * overlay.
     */
    public synchronized void select(int type, int x, int y) {
        MapMarker offset = new MapMarker();
        offset.pinType = type;
        offset.x = x;
        offset.y = y;
        selected = offset;
    }

    public MapMarker getSelected() {
        return selected;
    }

    public void attach(MapOverlayView overlayView) {
        this.overlayView = overlayView;
        this.selected = null;
    }
}
