/* Stand-in for Google Play services location (no location device here): it reports the fix that a test or the start sets. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
