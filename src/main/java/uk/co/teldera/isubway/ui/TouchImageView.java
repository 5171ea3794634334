/*
 * Lets the user zoom an image by pinching, from its fitted size up to maxZoom, and drag it while
 * zoomed in. Every change builds a new matrix from the current image matrix and applies it through
 * show, which switches the view to matrix scaling. zoom keeps the total magnification that both
 * gestures check.
 */
package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the user can pinch to zoom (between 1 and the maximum zoom) and drag while zoomed
 * (the station plan viewer's page).
 */
public class TouchImageView extends AppCompatImageView {

    public float zoom = 1;
    public float maxZoom = 3;
    public final PointF last = new PointF();
    public final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is clamped as a total and then turned back into a step; for
                // example, zoom 2.5, maxZoom 3 and factor 1.5 give 3.75, clamped to 3, so the step
                // is 1.2.
                float scale = Math.max(1, Math.min(maxZoom, zoom * detector.getScaleFactor())) / zoom;
                zoom *= scale;
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                show(matrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Zooms around the view's centre, from the image as it fits the view, centred (zoom 1). */
    public void setZoom(float zoom) {
        // Resetting to FIT_CENTER first means zoom 1 shows the image fitted, with no matrix at
        // all.
        this.zoom = Math.max(1, Math.min(maxZoom, zoom));
        setScaleType(ScaleType.FIT_CENTER);
        if (this.zoom > 1) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(getDrawable().getBounds()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrix.postScale(this.zoom, this.zoom, getWidth() / 2f, getHeight() / 2f);
            show(matrix);
        }
    }

    public void show(Matrix matrix) {
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Dragging pans only when zoomed in and not during a pinch.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1) {
            Matrix matrix = new Matrix(getImageMatrix());
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            show(matrix);
        }
        // Updated on every event, so the first move after a touch-down measures from the down
        // point.
        last.set(event.getX(), event.getY());
        return true;
    }
}
