/* Stand-in for the Google Maps renderer of Play services (not on this host): it draws nothing and records what the app adds. */
package com.google.android.gms.maps.model;

public final class Circle {
    public final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public void setRadius(double radius) {
        options.radius = radius;
    }
}
