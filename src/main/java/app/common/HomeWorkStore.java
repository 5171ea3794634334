package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import com.google.firebase.database.DataSnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.data.FavouritesManager;
import app.data.TaggedPlacesListener;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.StationInfo;

import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.Place;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;

/**
 * The user's saved places and the location checks they rest on.
 */
public class HomeWorkStore {

    // Saved places, one a tag ("home", "work"), each a serialized SearchableLocation
    private static SharedPreferences places() {
        return SubwayApplication.getAppContext().getSharedPreferences("TaggedPlaces", Context.MODE_PRIVATE);
    }

    /**
     * Returns null both when nothing is saved under the tag and when the stored entry cannot be
     * read back as an object, so callers treat an unreadable entry like an absent one.
     */
    private static SearchableLocation readPlace(String tag) {
        String saved = places().getString(tag, null);
        if (saved == null) {
            return null;
        }
        // NO_WRAP must match the flag savePlace encodes with.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)))) {
            return (SearchableLocation) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static SearchableLocation getHomeLocation() {
        return readPlace("home");
    }

    public static SearchableLocation getWorkLocation() {
        return readPlace("work");
    }

    // The name of the place saved under the tag, or null
    public static String getPlaceName(String tag) {
        // Each readPlace call decodes the stored entry afresh.
        return readPlace(tag) == null ? null : readPlace(tag).getName();
    }

    /** Whether the user has saved a home or work place. */
    public static boolean hasStored(Context context) {
        return getHomeLocation() != null || getWorkLocation() != null;
    }

    public static boolean isSavedPlace(SearchableLocation location, String tag) {
        // False when nothing is saved under the tag; location itself must not be null.
        return readPlace(tag) != null && location.isSameLocation(readPlace(tag));
    }

    public static ArrayList<SearchableLocation> getTaggedPlaces() {
        ArrayList<SearchableLocation> taggedPlaces = new ArrayList<>();
        // Home always comes before work in the result; the list is empty when neither is saved.
        for (String tag : new String[]{"home", "work"}) {
            if (readPlace(tag) != null) {
                taggedPlaces.add(readPlace(tag));
            }
        }
        return taggedPlaces;
    }

    // Saves the place under its location tag
    public static void savePlace(SearchableLocation location) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(location);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        places().edit().putString(location.getLocationTag(), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    public static void removePlace(String tag) {
        places().edit().remove(tag).apply();
    }

    // Reads the signed-in user's places from Firebase into the store, then tells the callback
    public static void loadPlaces(FavouritesManager.LoadedCallback callback) {
        FavouritesManager.getInstance().getTaggedPlacesRef().addListenerForSingleValueEvent(new TaggedPlacesListener(callback));
    }

    // Saves the places stored remotely: {tag, label, url "/barcelona/<station code>" or "/barcelona/P<lat>,<lon>,<name>"}
    public static void loadTaggedPlaces(DataSnapshot taggedPlaces) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        for (DataSnapshot ds : taggedPlaces.getChildren()) {
            String label = (String) ds.child("label").getValue();
            // The url must start with "/barcelona/". For example "/barcelona/P41.38,2.17,Home"
            // gives code "P41.38,2.17,Home" and coordinates {"41.38", "2.17", "Home"}; the name
            // comes from the label, not the third part.
            String code = ((String) ds.child("url").getValue()).substring("/barcelona/".length());
            SearchableLocation location;
            if (code.startsWith("P")) {
                String[] coordinates = code.substring(1).split(",");
                Place place = new Place();
                place.setLatitude(Double.parseDouble(coordinates[0]));
                place.setLongitude(Double.parseDouble(coordinates[1]));
                place.setName(label);
                location = place;
            } else if (planner.findStationIndex(code) < 0) {
                continue;
            } else {
                // The station index is cast to short, so it must fit below 32768.
                location = new StationSearchResult(label, (short) planner.findStationIndex(code), SearchableLocation.Type.STATION);
            }
            // A remote place replaces a local one with the same tag; tags held only locally are
            // kept.
            location.setLocationTag((String) ds.child("tag").getValue());
            savePlace(location);
        }
    }

    /** The distance in metres between two points (haversine). */
    public static int distanceBetween(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Rounded to whole metres; even half the globe, about 20015086 m, fits easily in an int.
        return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** Whether location can be had: Google Play services are there. */
    public static boolean isGpsAvailable(Activity activity) {
        // Checks only that Play services are present, not GPS hardware or permission.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    public static boolean hasLocationPermission() {
        return isLocationAllowed(SubwayApplication.getAppContext(), true);
    }

    /**
     * A grant of coarse location alone does not pass the check when fine is true.
     */
    public static boolean isLocationAllowed(Context context, boolean fine) {
        String permission = fine ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the device's location is switched on: GPS or network. */
    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) SubwayApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts as location being on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** The position of a place: a station's own, else the place's "lat,lon". */
    public static LatLng toLatLng(SearchableLocation location) {
        // Station coordinates are kept as strings; any other place's getLocation() must be
        // "lat,lon", or parsing throws NumberFormatException.
        if (location.getType() == SearchableLocation.Type.STATION) {
            StationInfo station = RoutePlannerHolder.getFirstPlanner().getStation(location.getId());
            return new LatLng(Double.parseDouble(station.latitude), Double.parseDouble(station.longitude));
        }
        String[] latLon = location.getLocation().split(",");
        return new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
    }

    /** The station a route starts or ends at: the station itself, else the one nearest the place; -1 for none. */
    public static int findStationIndex(SearchableLocation location, RoutePlanner planner) {
        // A null location gives -1.
        if (location == null) {
            return -1;
        }
        if (location.getType() == SearchableLocation.Type.STATION) {
            return location.getId();
        }
        return planner.nearestStation(toLatLng(location));
    }

    // The online route planner's leg ends: {time "yyyy-MM-dd'T'HH:mm:ss", lat, lon, name, station_code (stations only)}
    public static Date parseTime(JSONObject legEnd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK).parse(legEnd.optString("time"));
        } catch (ParseException e) {
            return null;
        }
    }

    public static String stationIdFromJson(JSONObject stop) {
        // Gives "" when the key is absent.
        return stop.optString("station_code");
    }

    /** The station at a leg end, also added to the stations the route passes; null when the end is no station. */
    public static SearchableLocation findStation(JSONObject legEnd, ArrayList<StationInfo> stations) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        int index = planner.findStationIndex(stationIdFromJson(legEnd));
        if (index < 0) {
            return null;
        }
        // StationInfo equality keeps each station once, in the order it was first met.
        if (!stations.contains(planner.getStationEntry(index))) {
            stations.add(planner.getStationEntry(index));
        }
        return new StationSearchResult(planner.getStationDisplayName(index), (short) index, SearchableLocation.Type.STATION);
    }

    public static SearchableLocation parseLocation(JSONObject legEnd) {
        Place place = new Place();
        // A missing lat or lon becomes NaN.
        place.setLatitude(legEnd.optDouble("lat"));
        place.setLongitude(legEnd.optDouble("lon"));
        place.setName(legEnd.optString("name"));
        return place;
    }

    /** A bus, tram or rail stop: named after the stop, or after the mode when it has no name. */
    public static SearchableLocation parseLocationForMode(JSONObject legEnd, String mode) {
        Place place = (Place) parseLocation(legEnd);
        // A missing name reads as "" here, so it falls back to the mode.
        if (legEnd.optString("name").isEmpty()) {
            place.setName(mode);
        }
        return place;
    }
}
