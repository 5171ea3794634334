/*
 * Takes a last-known-location result, logs its coordinates, stores it in AdConfig.lastLocation and
 * hands it to an optional LocationCallback.
 */
package app.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.ads.AdConfig;
import app.network.servertest.AppLog;

public final class LastLocationListener implements OnSuccessListener {
    public final LocationCallback callback;

    @Override
    public final void onSuccess(Object result) {
        LocationCallback callback = this.callback;
        // The untyped result is cast to Location; a null location skips logging, storing and the
        // callback.
        Location location = ((Location) result);
        if (location != null) {
            AppLog.log("LocationHelper", "Last known location found [" + location.getLatitude() + "," + location.getLongitude() + "]");
            AdConfig.lastLocation = location;
            // A null callback is allowed: the location is still logged and stored.
            if (callback != null) {
                callback.onLocationFound(location);
            }
        }
    }

    public LastLocationListener(LocationCallback callback) {
        super();
        this.callback = callback;
    }
}
