/*
 * Single-method interface through which a found Location is passed back to the caller.
 */
package app.location;

import android.location.Location;

public interface LocationCallback {
    void onLocationFound(Location location);
}
