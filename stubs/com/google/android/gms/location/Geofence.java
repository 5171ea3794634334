/* Stand-in for Google Play services' geofence (the location service is not here). */
package com.google.android.gms.location;

public interface Geofence {
}
