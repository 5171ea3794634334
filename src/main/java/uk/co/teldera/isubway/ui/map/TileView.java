package uk.co.teldera.isubway.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import app.map.overlay.tile.TileCache;
import app.map.route.MapPoint;
import app.map.route.Rectangle;
import app.map.route.Size;

/**
 * Draws a map from tile images in the assets. The centre is in map pixels at its zoom level
 * (centre.z; level n is 1/2^(n-1) of the full map), shown magnified by the pinch zoom.
 */
public class TileView extends View {

    public interface TileListener {
        MapPoint adjustCentreZoomIn(TileView tileView, MapPoint centre);

        MapPoint adjustCentreZoomOut(TileView tileView, MapPoint centre);

        boolean canZoomIn(TileView tileView, int zoom);

        boolean canZoomOut(TileView tileView, int zoom);

        Rectangle getMapBounds(TileView tileView, int zoom);

        Size getTileSize(TileView tileView);

        /** The names of the tiles covering viewPort, row by row; sets the span (in tiles) and viewPort's position in the first tile. */
        ArrayList<String> getTileNames(TileView tileView, Rectangle viewPort, int zoom, MapPoint tilePosition, Size tilesSpan);

        /** Called when the view's size changes; a centre returned is shown. */
        MapPoint refreshOverlays();

        /** A drag has ended. */
        void onTabsShow();

        /** A drag has begun. */
        void onTabsHide();

        /** A single tap, at map pixels x, y of the zoom level. */
        void onTileTapped(TileView tileView, int x, int y, int zoom);
    }

    /**
     * Public so callers can map between view and map pixels; kept within 0.25 to 4 by
     * setPinchZoom, and normally between 0.5 and 1 once the listener allows a level change.
     */
    public float pinchZoom = 1f;

    private TileListener listener;
    private JSONObject config;
    private MapOverlayView overlay;
    private MapPoint centre = new MapPoint(0, 0, 1);
    private boolean dragging;
    private float dragX, dragY;

    private final Bitmap blankTile = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * Filtering smooths tiles drawn larger or smaller than their pixel size.
     */
    private final Paint tilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF tileRect = new RectF();

    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll of a gesture hides the tabs; onTouch shows them again on up or
            // cancel. listener is not checked for null here, so touches need setConfig first.
            if (!dragging) {
                dragging = true;
                listener.onTabsHide();
            }
            // Screen pixels become map pixels by dividing by pinchZoom. Only the whole part moves
            // the centre and the fraction carries to the next scroll, so slow drags are not lost.
            // Example: distanceX 3 at pinchZoom 2 adds 1.5, moves 1 and keeps 0.5.
            dragX += distanceX / pinchZoom;
            dragY += distanceY / pinchZoom;
            setCentre(new MapPoint(centre.x + (int) dragX, centre.y + (int) dragY, centre.z));
            dragX -= (int) dragX;
            dragY -= (int) dragY;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rectangle visible = getVisibleRectangle();
            // View pixels divided by pinchZoom, plus the visible origin, give map pixels of the
            // current level, the inverse of what onDraw does.
            listener.onTileTapped(TileView.this, visible.origin.x + (int) (e.getX() / pinchZoom), visible.origin.y + (int) (e.getY() / pinchZoom), centre.z);
            return true;
        }
    });

    private final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative, so it multiplies the current magnification.
            setPinchZoom(pinchZoom * detector.getScaleFactor());
            return true;
        }
    });

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOverlay(MapOverlayView overlay) {
        this.overlay = overlay;
        // The overlay keeps this view so it can draw in step with it.
        overlay.tileView = this;
    }

    public void setConfig(TileListener listener, JSONObject config) {
        this.listener = listener;
        this.config = config;
        invalidate();
    }

    public JSONObject getConfig() {
        return config;
    }

    public MapPoint getCentre() {
        return centre;
    }

    /** Shows newCentre (kept within the map) at the view's centre. */
    public void setCentre(MapPoint newCentre) {
        // A new point, so the clamping below never writes into the caller's point.
        centre = new MapPoint(newCentre);
        // Levels start at 1.
        centre.z = Math.max(1, centre.z);
        if (listener != null) {
            Size size = listener.getMapBounds(this, centre.z).size;
            // Clamped to 0..width inclusive, so the centre can sit on the map's edge with half the
            // view beyond it. Without a listener there are no bounds and nothing is clamped.
            centre.x = Math.max(0, Math.min(size.width, centre.x));
            centre.y = Math.max(0, Math.min(size.height, centre.y));
        }
        invalidate();
        if (overlay != null) {
            overlay.invalidate();
        }
    }

    /** Loads the tiles around target, where the caller's animation is heading. */
    public void animateCentre(MapPoint target) {
        Rectangle rect = getVisibleRectangle();
        rect.setCentre(target);
        // Only the names are used. The position and span are filled into throwaway objects.
        // Loading each tile puts it in the cache before the animation reaches it.
        ArrayList<String> names = listener.getTileNames(this, rect, target.z, new MapPoint(), new Size());
        for (int i = 0; names != null && i < names.size(); i++) {
            getTile(names.get(i));
        }
    }

    public int getZoomLevel() {
        return centre.z;
    }

    /** Magnifies the map by scale (1/4 to 4); past a half or one, moves to the next zoom level where the listener allows. */
    public void setPinchZoom(float scale) {
        // At most one level change per call. Example: 0.4 becomes 0.8 a level in, 1.6 becomes 0.8
        // a level out, but 4 only becomes 2. Later pinch calls step further. Where the listener
        // refuses, the value stays as clamped.
        pinchZoom = Math.max(0.25f, Math.min(4f, scale));
        if (listener != null && pinchZoom < 0.5f && listener.canZoomIn(this, centre.z)) {
            pinchZoom *= 2;
            centre = listener.adjustCentreZoomIn(this, centre);
        } else if (listener != null && pinchZoom > 1f && listener.canZoomOut(this, centre.z)) {
            pinchZoom /= 2;
            centre = listener.adjustCentreZoomOut(this, centre);
        }
        // Clamps the centre to the new level's bounds and redraws both views.
        setCentre(centre);
    }

    public Rectangle getRectangleForZoom(int zoom) {
        return listener.getMapBounds(this, zoom);
    }

    /** The part of the map in view, in map pixels of the zoom level. */
    public Rectangle getVisibleRectangle() {
        // Example: a 1080 x 1920 view at pinchZoom 2 covers 540 x 960 map pixels, centred on
        // centre.
        Rectangle rect = new Rectangle(0, 0, (int) (getWidth() / pinchZoom), (int) (getHeight() / pinchZoom));
        rect.setCentre(centre);
        return rect;
    }

    /** Pans, pinch-zooms and reports taps; the caller's touch listener hands its events here. */
    public boolean onTouch(View view, MotionEvent event) {
        // Both detectors see every event, and the event is always consumed.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The flag makes onTabsShow follow only a drag that called onTabsHide.
        if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            listener.onTabsShow();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A null from the listener keeps the current centre, which is still re-clamped for the new
        // size.
        MapPoint newCentre = listener != null ? listener.refreshOverlays() : null;
        setCentre(newCentre != null ? newCentre : centre);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setConfig gives a listener.
        if (listener == null) {
            return;
        }
        MapPoint tilePosition = new MapPoint();
        Size span = new Size();
        ArrayList<String> names = listener.getTileNames(this, getVisibleRectangle(), centre.z, tilePosition, span);
        Size tile = listener.getTileSize(this);
        for (int i = 0; names != null && i < names.size(); i++) {
            // Tile i is at column i % span.width and row i / span.width, shifted back by the
            // view's offset inside the first tile. Example: 256-pixel tiles, span.width 3,
            // tilePosition.x 100, pinchZoom 1: tile 4 is in column 1, so left = 256 - 100 = 156.
            float left = (i % span.width * tile.width - tilePosition.x) * pinchZoom;
            float top = (i / span.width * tile.height - tilePosition.y) * pinchZoom;
            tileRect.set(left, top, left + tile.width * pinchZoom, top + tile.height * pinchZoom);
            canvas.drawBitmap(getTile(names.get(i)), null, tileRect, tilePaint);
        }
    }

    /** The tile image from the assets, through the tile cache; a missing one is a blank tile. */
    private Bitmap getTile(String name) {
        // A missing asset is cached as the blank tile too, so it is not reopened on every draw.
        // The 1 x 1 blank is stretched over the tile's rectangle.
        Bitmap bitmap = TileCache.getInstance().cache.get(name);
        if (bitmap == null) {
            try (InputStream in = getContext().getAssets().open(name)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException missing) {
                // drawn as a blank tile
            }
            bitmap = bitmap != null ? bitmap : blankTile;
            TileCache.getInstance().cache.put(name, bitmap);
        }
        return bitmap;
    }
}
