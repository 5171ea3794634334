package app.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import uk.co.teldera.isubway.SubwayApplication;

/**
 * The user's saved places and the location checks they rest on.
 */
public class HomeWorkStore {

    public static boolean hasLocationPermission() {
        return isLocationAllowed(SubwayApplication.getAppContext(), true);
    }

    public static boolean isLocationAllowed(Context context, boolean fine) {
        String permission = fine ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
