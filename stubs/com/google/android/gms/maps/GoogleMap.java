/* Stand-in for the Google Maps renderer of Play services (not on this host): it draws nothing and records what the app adds. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public final ArrayList<Polyline> polylines = new ArrayList<>();
    public final ArrayList<Circle> circles = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public int mapType;
    public CameraPosition cameraPosition = new CameraPosition(null, 0);
    public CameraUpdate lastCameraUpdate;
    public OnCameraChangeListener cameraChangeListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Only an update with a target moves the camera here, and any other update leaves
     * cameraPosition as it was; the library applies every kind of update.
     */
    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
        if (update.target != null) {
            cameraPosition = new CameraPosition(update.target, update.zoom);
        }
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * Jumps at once, unlike the library, which animates.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }
}
