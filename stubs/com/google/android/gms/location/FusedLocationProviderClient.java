/* Stand-in for Google Play services location (no location device here): it reports the fix that a test or the start sets. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    /** The device's current fix (null while there is none), as a finished task. */
    public Task<Location> getLastLocation() {
        return new Task<>(FusedLocationProviderApi.currentFix, null);
    }
}
