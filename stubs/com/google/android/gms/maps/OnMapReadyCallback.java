/* Stand-in for the Google Maps renderer of Play services (not on this host): it draws nothing and records what the app adds. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
