/* Stand-in for the Google Maps renderer of Play services (not on this host): it draws nothing and records what the app adds. */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean myLocationButtonEnabled = true;
    public boolean zoomControlsEnabled = true;
    public boolean allGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
