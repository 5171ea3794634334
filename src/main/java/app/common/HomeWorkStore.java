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

    /** The distance in metres between two points (haversine). */
    public static int distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    public static boolean hasLocationPermission() {
        return isLocationAllowed(SubwayApplication.getAppContext(), true);
    }

    public static boolean isLocationAllowed(Context context, boolean fine) {
        String permission = fine ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
