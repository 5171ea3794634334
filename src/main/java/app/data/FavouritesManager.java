/*
 * Keeps a signed-in user's favourite routes and tagged places in Firebase under
 * users/<uid>/favourites/barcelona/route and users/<uid>/taggedPlaces/barcelona. Each write first
 * reads the whole list once and looks for a matching entry through a lookup callback. Only then
 * does it push a new node, overwrite a matched node or remove it. Route ends are encoded as
 * /route/barcelona/<from>/<to>, where a station is its code and a point of interest is
 * P<lat>,<lon>,<name>. The string helpers split such urls back into parts that can be compared
 * with the requested locations.
 */
package app.data;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Iterator;
import java.util.StringTokenizer;

import app.transit.data.DataManager;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.SearchableLocation;

public class FavouritesManager {
    /**
     * Receives the result of findRouteFavourite, which ignores the boolean each method returns.
     */
    public interface RouteLookupCallback {
        boolean onFound(String uid);

        boolean onNotFound();
    }

    /**
     * Receives the result of TagLookupListener: either the key of the matching node or the tag
     * that was not found.
     */
    public interface TagLookupCallback {
        boolean onFound(String uid, String tag);

        boolean onNotFound(String tag);
    }

    public interface LoadedCallback {
        void onLoaded();
    }

    public static FavouritesManager instance;
    /**
     * Read when the singleton is built. The two ref getters refresh it before each read, and the
     * callbacks below use whatever value it holds when they run.
     */
    public FirebaseUser currentUser = UserSession.getInstance().getCurrentUser();

    // Strips trailing zeros from the decimal representation of a coordinate
    public final String formatCoordinate(double value) {
        String text = String.valueOf(value);
        char[] numArray = text.toCharArray();

        // Scans back from the last character past every '0'. For 2.0 the text "2.0" loses its last
        // character and becomes "2.", while a value with no trailing zero, such as 41.38, is
        // returned unchanged.
        int length = text.length() - 1;
        int index = length;
        while (index >= 0) {
            if (numArray[index] == '0') {
                index--;
            } else {
                break;
            }
        }

        if (index != length) {
            text = text.substring(0, index + 1);
        }
        return text;
    }

    // Returns the start point of a route url as "lat,lon"
    public static String parseCoordinates(String url) {
        // Token 3 of "/route/barcelona/P41.38,2.17,Name/..." split on '/' is "P41.38,2.17,Name".
        // Its first two comma tokens give "P41.38,2.17", and removing every P yields "41.38,2.17".
        String value = getToken(url, "/", 3);
        if (url != null) {
            {
                String token = getToken(value, ",", 2);
                String coordinates = getToken(value, ",", 1) + "," + token;
                coordinates = coordinates.replace("P", "");
                value = coordinates;
            }
        }
        return value;
    }

    // Returns the end point of a route url as "lat,lon"
    public static String parseRouteCoordinates(String url) {
        // Same parsing as parseCoordinates, but applied to token 4, the route end. The name after
        // the second comma is dropped, so for "P41.39,2.16,Plaça" only "41.39,2.16" is returned.
        String token = getToken(url, "/", 4);
        String coordinates = getToken(token, ",", 2);
        coordinates = getToken(token, ",", 1) + "," + coordinates;
        coordinates = coordinates.replace("P", "");
        return coordinates;
    }

    public static FavouritesManager getInstance() {
        if (instance == null) {
            instance = new FavouritesManager();
        }
        return instance;
    }

    /**
     * Returns the 1-based target-th token of inString split on any character in delims, or null
     * when there are fewer tokens. Empty tokens are skipped, so in "/route/barcelona/X" token 1 is
     * "route" and token 3 is "X". A target of 0 or below also gives null, because count starts at
     * 1.
     */
    public static String getToken(String inString, String delims, int target) {
        StringTokenizer token = new StringTokenizer(inString, delims);
        String targ = null;
        int count = 1;
        int countTokens = token.countTokens(); // Get the count of tokens
        if (countTokens >= target) {
            while (count <= countTokens) { // Retrieve the individual tokens until the target position is reached
                String sCurrent = token.nextToken();
                if (target == count) {
                    targ = sCurrent;
                    break;
                }
                count++;
            }
        }
        return targ;
    }

    /**
     * Does nothing when signed out. Otherwise it looks the pair up and, only if no stored route
     * matches, writes lastUsed, type, label and url under a new node.
     */
    public void addRouteFavourite(SearchableLocation from, SearchableLocation to) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        if (UserSession.getInstance().isSignedIn()) {
            RouteLookupCallback callback = new RouteLookupCallback() {
                @Override
                public boolean onNotFound() {
                    // push() creates a child with a generated key, so every call that reaches here
                    // adds a separate entry.
                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("favourites").child("barcelona").child("route").push();
                    DataManager dataManager = planner;
                    // When either end is null, the generated reference gets no values.
                    if (from != null && to != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        ref.child("lastUsed").setValue(Long.valueOf(currentTimeMillis));
                        ref.child("type").setValue("route");
                        ref.child("label").setValue(from.getName() + " to " + to.getName());
                        String url = "/route/barcelona/";
                        // Only stations and points of interest can be stored as route ends
                        boolean invalid;
                        if (from.getType().equals(SearchableLocation.Type.STATION)) {
                            url = "/route/barcelona/" + dataManager.getStationCode(from.getId());
                            invalid = false;
                        } else if (!from.getType().equals(SearchableLocation.Type.POI)) {
                            invalid = true;
                        } else {
                            PointOfInterest pointOfInterest = dataManager.getPoiById((short) from.getId());
                            url = "/route/barcelona/P" + formatCoordinate(pointOfInterest.getLatitude()) + "," + formatCoordinate(pointOfInterest.getLongitude()) + "," + from.getName().replace(" ", "+");
                            invalid = false;
                        }
                        // The '/' separator and the end are added even after an invalid start;
                        // only the flag decides what is stored. For a station start and a point of
                        // interest "Park Guell" at 41.41,2.15 as the end, the url is
                        // "/route/barcelona/<code>/P41.41,2.15,Park+Guell".
                        url = url + "/";
                        if (to.getType().equals(SearchableLocation.Type.STATION)) {
                            url = url + dataManager.getStationCode(to.getId());
                        } else if (to.getType().equals(SearchableLocation.Type.POI)) {
                            PointOfInterest pointOfInterest = dataManager.getPoiById((short) to.getId());
                            url = url + "P" + formatCoordinate(pointOfInterest.getLatitude()) + "," + formatCoordinate(pointOfInterest.getLongitude()) + "," + to.getName().replace(" ", "+");
                        } else {
                            invalid = true;
                        }
                        // Writing null for an unsupported end leaves the node without a url child,
                        // and findRouteFavourite skips such nodes when matching.
                        ref.child("url").setValue(invalid ? null : url);
                    }
                    return false;
                }

                @Override
                public boolean onFound(String uid) {
                    return true;
                }
            };
            findRouteFavourite(callback, from, to);
        }
    }

    /**
     * Reads the route list once and passes the key of the first entry whose parsed start and end
     * equal the requested pair to onFound; otherwise it calls onNotFound. Stations are compared by
     * station code and other locations by getLocation(), so a match needs getLocation() to use the
     * same "lat,lon" text that the parsers produce.
     */
    public void findRouteFavourite(RouteLookupCallback callback, final SearchableLocation from, final SearchableLocation to) {
        final RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        getRouteFavouritesRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String foundUid = null;
                Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();

                while (true) {

                    if (!iterator.hasNext()) {
                        break;
                    }

                    DataSnapshot ds = iterator.next();
                    Object urlValue = ds.child("url").getValue();
                    // Routes saved with an unsupported end have no url
                    if (urlValue == null) {
                        continue;
                    }
                    String url = urlValue.toString();
                    String parsedFrom = getToken(url, "/", 3);
                    // The end is the text after the last '/', for example a station code or
                    // "P41.39,2.16,Name".
                    String parsedTo = url.substring(url.lastIndexOf("/") + 1);
                    if (parsedFrom.startsWith("P")) {
                        parsedFrom = parseCoordinates(url);
                    }
                    if (parsedTo.startsWith("P")) {
                        parsedTo = parseRouteCoordinates(url);
                    }

                    // The types of both ends are read here, so from and to must be non-null.
                    String fromLocation = from.getType() == SearchableLocation.Type.STATION ? planner.getStationCode(from.getId()) : from.getLocation();
                    String toLocation = to.getType() == SearchableLocation.Type.STATION ? planner.getStationCode(to.getId()) : to.getLocation();
                    if (from != null && to != null) {
                        if (parsedFrom.equals(fromLocation) && parsedTo.equals(toLocation)) {
                            foundUid = ds.getKey();
                            break;
                        }
                    }
                }

                if (foundUid != null) {
                    callback.onFound(foundUid);
                } else {
                    callback.onNotFound();
                }
            }

            // On a cancelled read neither callback method runs, so nothing is written.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * When signed in, looks up the location's tag among the stored tagged places. A match is
     * overwritten under its existing key; otherwise a new pushed node is written. Repeated calls
     * with the same tag therefore update one entry rather than adding more.
     */
    public void addTaggedPlace(SearchableLocation location) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        if (UserSession.getInstance().isSignedIn()) {
            TagLookupCallback callback = new TagLookupCallback() {
                @Override
                public boolean onFound(String uid, String tag) {
                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("taggedPlaces").child("barcelona").child(uid);
                    writeTaggedPlace(ref, tag, location, planner);
                    return true;
                }

                @Override
                public boolean onNotFound(String tag) {
                    DatabaseReference ref = FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("taggedPlaces").child("barcelona").push();
                    writeTaggedPlace(ref, tag, location, planner);
                    return false;
                }
            };
            String locationTag = location.getLocationTag();
            getTaggedPlacesRef().addListenerForSingleValueEvent(new TagLookupListener(this, locationTag, callback));
        }
    }

    /**
     * Refreshes currentUser before building the path. getUid is called on it, so a user must be
     * signed in.
     */
    public DatabaseReference getRouteFavouritesRef() {
        currentUser = UserSession.getInstance().getCurrentUser();
        return FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("favourites").child("barcelona").child("route");
    }

    public DatabaseReference getTaggedPlacesRef() {
        currentUser = UserSession.getInstance().getCurrentUser();
        return FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("taggedPlaces").child("barcelona");
    }

    /**
     * Deletes the first tagged place whose tag equals the given one; a tag that is not stored
     * changes nothing.
     */
    public void removeTaggedPlace(String tag) {
        if (UserSession.getInstance().isSignedIn()) {
            TagLookupCallback callback = new TagLookupCallback() {
                @Override
                public boolean onNotFound(String tag) {
                    return false;
                }

                @Override
                public boolean onFound(String uid, String tag) {
                    FirebaseDatabase.getInstance().getReference("users").child(currentUser.getUid()).child("taggedPlaces").child("barcelona").child(uid).removeValue();
                    return true;
                }
            };
            getTaggedPlacesRef().addListenerForSingleValueEvent(new TagLookupListener(this, tag, callback));
        }
    }

    /**
     * Overwrites the node's tag, label and url. Stations get "/barcelona/<code>"; other places get
     * "/barcelona/P<location>,<name>" with spaces turned into '+', so a place named "My Home" ends
     * in ",My+Home".
     */
    public void writeTaggedPlace(DatabaseReference ref, String tag, SearchableLocation location, RoutePlanner planner) {
        ref.child("tag").setValue(tag);
        ref.child("label").setValue(location.getName());
        if (location.getType() == SearchableLocation.Type.STATION) {
            ref.child("url").setValue("/barcelona/" + planner.getStationCode(location.getId()));
        } else {
            ref.child("url").setValue("/barcelona/P" + location.getLocation() + "," + location.getName().replace(" ", "+"));
        }
    }
}
