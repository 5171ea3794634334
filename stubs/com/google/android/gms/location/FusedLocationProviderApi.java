/* Stand-in for Google Play services location (no location device here): it reports the fix that a test or the start sets. */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    /** The device's current fix; null while there is none. */
    public static Location currentFix;

    public Location getLastLocation(GoogleApiClient client) {
        return currentFix;
    }

    /** Hands the current fix, if any, to the listener on the main thread. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final Location fix = currentFix;
        if (fix != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onLocationChanged(fix));
        }
    }
}
