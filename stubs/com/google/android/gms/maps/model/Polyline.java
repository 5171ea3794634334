/* Stand-in for the Google Maps renderer of Play services (not on this host): it draws nothing and records what the app adds. */
package com.google.android.gms.maps.model;

public final class Polyline {
    public final PolylineOptions options;
    public float zIndex;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
