/* Stand-in for Google Play services location (no location device here): it reports the fix that a test or the start sets. */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }
}
