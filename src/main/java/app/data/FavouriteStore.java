/*
 * Favourite routes are stored as one Base64 string in prefs, holding a Java-serialized
 * SearchableLocation array of start, end pairs. Every add or remove reads the whole list, changes
 * it and writes it all back, and indexOf with isSameLocation decides what counts as a duplicate.
 * findLocation and parseEnd use the first RoutePlanner to turn a map position, or one end of a
 * remote route, into a station or place. loadRoutes merges remote routes into the saved list.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import app.search.model.LocationPair;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.Place;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;

/**
 * The user's favourite routes, kept on the device: each a start and an end.
 */
public class FavouriteStore {

    public interface RoutesChangeListener {
    }

    public static RoutesChangeListener routesChangeListener;

    // The routes as one serialized array of their ends: start, end, start, end...
    public static SharedPreferences routes() {
        return SubwayApplication.getAppContext().getSharedPreferences("FavouriteRoutes", Context.MODE_PRIVATE);
    }

    public static ArrayList<LocationPair> getFavourites() {
        ArrayList<LocationPair> favourites = new ArrayList<>();
        // When nothing is saved the list is empty; an I/O or class error while reading is logged,
        // and the list also comes back empty.
        String saved = routes().getString("routes", null);
        if (saved != null) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)))) {
                SearchableLocation[] ends = (SearchableLocation[]) in.readObject();
                // i + 1 < length drops a trailing unpaired end; for example, 5 ends give the pairs
                // (0,1) and (2,3).
                for (int i = 0; i + 1 < ends.length; i += 2) {
                    favourites.add(new LocationPair(ends[i], ends[i + 1]));
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return favourites;
    }

    public static void saveFavourites(ArrayList<LocationPair> favourites) {
        // Each pair takes two slots: pair 1 goes to ends[2] and ends[3].
        SearchableLocation[] ends = new SearchableLocation[favourites.size() * 2];
        for (int i = 0; i < favourites.size(); i++) {
            ends[i * 2] = favourites.get(i).start;
            ends[i * 2 + 1] = favourites.get(i).end;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A write failure becomes an unchecked exception, so nothing is saved and the caller sees
        // it.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(ends);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // NO_WRAP on both sides keeps the string on one line; apply saves in the background.
        routes().edit().putString("routes", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }

    /**
     * Returns the first index whose start and end both match, or -1; direction counts, so A to B
     * does not match B to A.
     */
    public static int indexOf(ArrayList<LocationPair> favourites, SearchableLocation from, SearchableLocation to) {
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).start.isSameLocation(from) && favourites.get(i).end.isSameLocation(to)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Decodes the whole store on every call.
     */
    public static boolean isFavourite(SearchableLocation from, SearchableLocation to) {
        return indexOf(getFavourites(), from, to) >= 0;
    }

    /**
     * A route already saved returns false and writes nothing; a new one is appended at the end.
     */
    public static boolean addFavourite(SearchableLocation from, SearchableLocation to) {
        ArrayList<LocationPair> favourites = getFavourites();
        if (indexOf(favourites, from, to) >= 0) {
            return false;
        }
        favourites.add(new LocationPair(from, to));
        saveFavourites(favourites);
        return true;
    }

    /**
     * Only the first match is removed; an unsaved route returns false without a write.
     */
    public static boolean removeFavourite(SearchableLocation from, SearchableLocation to) {
        ArrayList<LocationPair> favourites = getFavourites();
        int index = indexOf(favourites, from, to);
        if (index < 0) {
            return false;
        }
        favourites.remove(index);
        saveFavourites(favourites);
        return true;
    }

    // A position stands in a favourite route as its nearest station
    public static SearchableLocation findLocation(LatLng position) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        int station = planner.nearestStation(position);
        // The station index is narrowed to short, so it must lie within 0 to 32767.
        return new StationSearchResult(planner.getStationDisplayName(station), (short) station, SearchableLocation.Type.STATION);
    }

    // Adds the routes stored remotely: {label, url "/route/barcelona/<from>/<to>"}, each end a station code or "P<lat>,<lon>,<name>"
    public static void loadRoutes(DataSnapshot remoteRoutes) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        ArrayList<LocationPair> favourites = getFavourites();
        for (DataSnapshot ds : remoteRoutes.getChildren()) {
            Object url = ds.child("url").getValue();
            if (url == null) {
                continue;
            }
            // Strips the fixed prefix and splits the rest; "/route/barcelona/X/Y" gives the ends X
            // and Y. The url must start with that prefix and hold both ends.
            String[] ends = url.toString().substring("/route/barcelona/".length()).split("/");
            SearchableLocation from = parseEnd(ends[0], planner);
            SearchableLocation to = parseEnd(ends[1], planner);
            // favourites grows as the loop runs, so routes already saved and repeats within the
            // snapshot are both skipped.
            if (indexOf(favourites, from, to) < 0) {
                favourites.add(new LocationPair(from, to));
            }
        }
        // Written once after the loop, even when nothing was added.
        saveFavourites(favourites);
    }

    public static SearchableLocation parseEnd(String code, RoutePlanner planner) {
        // "P1.5,2.5,Main+Square" gives a place at 1.5, 2.5 named "Main Square"; anything after a
        // third comma is dropped.
        if (code.startsWith("P")) {
            String[] parts = code.substring(1).split(",");
            Place place = new Place();
            place.setLatitude(Double.parseDouble(parts[0]));
            place.setLongitude(Double.parseDouble(parts[1]));
            place.setName(parts[2].replace("+", " "));
            return place;
        }
        // Any other code is looked up as a station code in the planner.
        int station = planner.findStationIndex(code);
        return new StationSearchResult(planner.getStationDisplayName(station), (short) station, SearchableLocation.Type.STATION);
    }
}
