/* Stand-in for the Google Maps renderer of Play services (not on this host): it draws nothing and records what the app adds. */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public LatLng center;
    public int fillColor;
    public int strokeColor;
    public float strokeWidth;
    public double radius;
    public float zIndex;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int colour) {
        fillColor = colour;
        return this;
    }

    public CircleOptions strokeColor(int colour) {
        strokeColor = colour;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
