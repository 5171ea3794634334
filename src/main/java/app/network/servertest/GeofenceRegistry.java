/*
 * Nearby alerts are recorded only as prefs: the "NearbyAlerts" file keeps one location id string
 * for home and one for work. isRegistered checks an id against both slots. The static geofences
 * list is not touched by these methods.
 */
package app.network.servertest;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

import app.common.HomeWorkStore;
import uk.co.teldera.isubway.model.SearchableLocation;

/**
 * The nearby alerts set on the saved places: the location id alerted near home and near work.
 */
public final class GeofenceRegistry {
    public static ArrayList<Geofence> geofences = new ArrayList<>();

    public static boolean hasLocationPermission(Context context) {
        return HomeWorkStore.isLocationAllowed(context, true);
    }

    public static boolean isRegistered(Context context, int id) {
        SharedPreferences prefs = context.getSharedPreferences("NearbyAlerts", Context.MODE_PRIVATE);
        String idStr = String.valueOf(id);
        // An empty or missing slot never matches, since an int's string form is never empty.
        return idStr.equals(prefs.getString("NearbyAlertStationHome", "")) || idStr.equals(prefs.getString("NearbyAlertStationWork", ""));
    }

    public static void addGeofence(Context context, SearchableLocation location, String tag) {
        // Any tag other than "home" writes the work slot, and a new id replaces the old one.
        context.getSharedPreferences("NearbyAlerts", Context.MODE_PRIVATE).edit().putString(alertKey(tag), String.valueOf(location.getId())).apply();
    }

    public static void removeGeofence(Context context, int id, String tag) {
        // Clears the tag's slot with an empty string whatever id it holds; the id argument is not
        // compared.
        context.getSharedPreferences("NearbyAlerts", Context.MODE_PRIVATE).edit().putString(alertKey(tag), "").apply();
    }

    private static String alertKey(String tag) {
        return tag.equals("home") ? "NearbyAlertStationHome" : "NearbyAlertStationWork";
    }
}
