/*
 * Shows the summary of a planned route: a header with total minutes, station count and number of
 * changes, and a list of rows built from the selected route's legs. onCreateView reads the route
 * from RouteState, turns each leg into start, line, change and end rows through addSegment, and
 * fills in the header. The options menu and toggleFavourite add or remove the route's origin and
 * destination as a favourite, with an undo snackbar. The route is kept in a static field, so the
 * menu and toggle act on whatever route the last onCreateView loaded.
 */
package app.ui.screens;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.analytics.Analytics;
import app.common.HomeWorkStore;
import app.data.FavouriteStore;
import app.data.FavouritesManager;
import app.data.RouteRemover;
import app.data.UserSession;
import app.journey.results.JourneyDetails;
import app.journey.results.RouteItemAdapter;
import app.journey.results.RouteSearchState;
import app.network.servertest.AppLog;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.RouteState;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.PointOfInterest;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.routeplanner.RouteResultLeg;
import uk.co.teldera.isubway.utils.Utils;

public class RoutePlannerResultFragment extends BaseFragment {
    /**
     * Static, so it outlives this instance and is overwritten on every onCreateView. The menu and
     * toggleFavourite read it and fail or return early while it is null.
     */
    public static RouteSearchState routeSearch;
    /**
     * True only when the billing handler reports a purchase and does not throw. It is copied into
     * the adapter's loading flag.
     */
    public boolean hasCarriageExits;
    public RoutePlanner lineRepository;
    /**
     * Leg count shown in the header, forced to 0 when stationCount is 0. The changes figure
     * displayed is this value minus one.
     */
    public int legCount;
    /**
     * One listener serves as the undo action for both the added and the removed snackbars.
     */
    public final View.OnClickListener undoListener = new UndoFavouriteClickListener(this);
    public View snackBarLayout;
    public Snackbar snackbar;
    /**
     * Section count minus two, clamped at zero, and set to zero for a route made of a single
     * walking leg.
     */
    public int stationCount;
    public int totalMinutes = 0;

    @Override
    public void onCreate(Bundle bundle) {
        setHasOptionsMenu(true);
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;
        View layout = layoutInflater.inflate(R.layout.planner_result_activity_layout, viewGroup, false);
        View header = layoutInflater.inflate(R.layout.planner_result_activity_header_layout, null, false);
        header.setClickable(false);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.route_planner_result_title));
        }
        if (getContext() != null) {
            // Counts every opening of this summary in a separate analytics preferences file,
            // before the route is even checked.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("RouteSummaryAnalytics", 0);
            sharedPreferences.edit().putInt("RouteSummaryNumberOfJourneyDetailsViewed", sharedPreferences.getInt("RouteSummaryNumberOfJourneyDetailsViewed", 0) + 1).apply();
        }
        // Any exception from the billing handler is treated as having no purchases.
        try {
            this.hasCarriageExits = BillingHandler.getInstance().hasPurchases();
            AppLog.debug("RoutePlannerResultFragment", "user has carriage exits? " + this.hasCarriageExits);
        } catch (Exception e) {
            this.hasCarriageExits = false;
        }
        this.lineRepository = RoutePlannerHolder.getPlanner(0);
        routeSearch = RouteState.selectedRoute;
        // With no selected route the bare layout is returned at once. That skips the header, the
        // list, the options-menu refresh and the planner view counter.
        if (routeSearch != null) {
            SearchableLocation.Type type = SearchableLocation.Type.STATION;
            String note = null;
            ArrayList<JourneyDetails> segments = new ArrayList<>();
            ArrayList<RouteResultLeg> legs = routeSearch.legs;
            int i = 0;
            // One extra pass adds the final arrival segments
            while (i < legs.size() + 1) {
                // Pass i reads leg i-1, but pass 0 also reads leg 0, so at least one leg is
                // needed. Example with legs A and B: pass 0 adds A's start row. Pass 1 reads A and
                // adds its line row and a change row at A's destination, both timed by B's
                // departure. Pass 2 reads B and adds B's line row and the end row, both timed by
                // B's arrival.
                int legIndex = i - 1;
                RouteResultLeg routeResultLeg = legs.get(legIndex >= 0 ? legIndex : 0);
                // A leg missing its origin, destination or line adds no rows for that pass. Leg 0
                // is read twice, so a bad first leg loses both its start row and its line row.
                if (routeResultLeg.origin != null && routeResultLeg.destination != null) {
                    if (routeResultLeg.line != null) {
                        if (i == 0) {
                            String time = formatTime(routeResultLeg.departureTime);
                            // For a cached route whose origin is not a station, the start note is
                            // the nearest-station label plus the requested origin's name. A
                            // point-of-interest origin's street replaces that note.
                            if (routeSearch.cached && (routeSearch.origin.getType() != type)) {
                                note = getString(R.string.route_planner_nearest_station) + " " + routeSearch.origin.getName();
                            }
                            if (routeResultLeg.origin instanceof PointOfInterest) {
                                note = ((PointOfInterest) routeResultLeg.origin).getStreet();
                            }
                            addSegment(segments, 0, routeResultLeg.origin.getId(), routeResultLeg.origin.getName(), routeResultLeg.line.index, "", time, note, routeResultLeg.line.code);
                        } else if (i == legs.size()) {
                            String time = formatTime(routeResultLeg.arrivalTime);
                            if (routeSearch.cached && (routeSearch.destination.getType() != type)) {
                                note = getString(R.string.route_planner_nearest_station) + " " + routeSearch.destination.getName();
                            }
                            if (routeResultLeg.destination instanceof PointOfInterest) {
                                note = ((PointOfInterest) routeResultLeg.destination).getStreet();
                            }
                            // The last pass adds the final leg's line row, type 4, and then the
                            // end row, type 2. Both carry the arrival time and the same note.
                            addSegment(segments, 4, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, routeResultLeg.describe(), time, note, routeResultLeg.line.code);
                            addSegment(segments, 2, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, "", time, note, routeResultLeg.line.code);
                        } else {
                            // Middle rows take the following leg's departure time, not this leg's
                            // arrival. They carry no note.
                            String time = formatTime(legs.get(legIndex + 1).departureTime);
                            addSegment(segments, 4, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, routeResultLeg.describe(), time, null, routeResultLeg.line.code);
                            addSegment(segments, 1, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, "", time, null, routeResultLeg.line.code);
                        }
                    }
                }
                i++;
                // Reset after every pass so a start note never reaches later rows.
                note = null;
            }
            // For example, 7 sections give 5, and fewer than 2 sections clamp to 0.
            this.stationCount = routeSearch.sections.size() - 2;
            if (this.stationCount < 0) {
                this.stationCount = 0;
            }
            this.legCount = routeSearch.legs.size();
            // With no stations counted the leg count is zeroed too, so the changes row is hidden
            // and reads 0.
            if (this.stationCount == 0) {
                this.legCount = 0;
            }
            if (routeSearch.legs.size() == 1 && routeSearch.legs.get(0).mode == RouteResultLeg.JourneyPlannerResultLegMode.Walking) {
                this.stationCount = 0;
            }
            this.snackBarLayout = layout.findViewById(R.id.snack_bar_layout);
            this.totalMinutes = routeSearch.durationMinutes;
            ListView listView = (ListView) layout.findViewById(R.id.routeList);
            // A dirty route shows no summary header, although its text views are still filled in
            // below.
            if (!routeSearch.dirty) {
                listView.addHeaderView(header, null, false);
            }
            view = layout;
            TextView timezoneSummary = (TextView) header.findViewById(R.id.route_timezone_summary);
            ((TextView) header.findViewById(R.id.route_summary_minutes)).setText("" + this.totalMinutes);
            TextView stationsText = (TextView) header.findViewById(R.id.route_summary_stations);
            stationsText.setText("" + this.stationCount);
            TextView changesText = (TextView) header.findViewById(R.id.route_summary_changes);
            // Changes are legs minus one, e.g. 3 legs show 2. A zero leg count stays 0 instead of
            // going to -1.
            changesText.setText("" + (this.legCount != 0 ? this.legCount - 1 : this.legCount));
            TextView stationsTitle = (TextView) header.findViewById(R.id.route_summary_stations_title);
            if (this.stationCount <= 0) {
                stationsText.setVisibility(View.GONE);
                stationsTitle.setVisibility(View.GONE);
            } else {
                stationsText.setVisibility(View.VISIBLE);
                stationsTitle.setVisibility(View.VISIBLE);
            }
            TextView changesTitle = (TextView) header.findViewById(R.id.route_summary_changes_title);
            // One leg or fewer means no change, so the count and its title are both hidden.
            if (this.legCount <= 1) {
                changesText.setVisibility(View.GONE);
                changesTitle.setVisibility(View.GONE);
            } else {
                changesText.setVisibility(View.VISIBLE);
                changesTitle.setVisibility(View.VISIBLE);
            }
            timezoneSummary.setVisibility(View.GONE);
            RouteItemAdapter routeItemAdapter = new RouteItemAdapter(getActivity(), R.layout.route_item, segments);
            routeItemAdapter.liveEnabled = false;
            routeItemAdapter.loading = this.hasCarriageExits;
            listView.setAdapter(routeItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Route items have no click action
                }
            });
            int size = segments.size();
            if (size > 0) {
                JourneyDetails journeyDetails = segments.get(size - 1);
            }
        } else {
            return layout;
        }
        // Once a route is shown, the menu is rebuilt so its favourite icon matches this route. The
        // planner view counter in the main preferences file also goes up by one.
        getActivity().invalidateOptionsMenu();
        SharedPreferences prefs = getContext().getSharedPreferences("IxteVoPreferences", 0);
        int viewCount = prefs.getInt("HasUserViewedRoutePlannerCounter", 0) + 1;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("HasUserViewedRoutePlannerCounter", viewCount);
        edit.apply();
        return view;
    }

    public final void addSegment(ArrayList<JourneyDetails> segments, int type, int stationId, String stationName, int lineIndex, String description, String time, String note, String lineCode) {
        JourneyDetails journeyDetails = new JourneyDetails();
        journeyDetails.detail = note;
        journeyDetails.time = time;
        String code = lineCode;
        if (code == null) {
            code = this.lineRepository.getLine(lineIndex).code;
        }
        if (type != 0) {
            if (type == 1) {
                AppLog.debug("RoutePlannerResultFragment", "segment add change " + stationId);
                journeyDetails.type = 1;
                journeyDetails.description = stationName;
                journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Station@2x.png";
            } else if (type == 2) {
                AppLog.debug("RoutePlannerResultFragment", "segment add end " + stationId);
                journeyDetails.type = 2;
                journeyDetails.description = stationName;
                journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Bottom_" + code + "@2x.png";
            } else if (type == 4) {
                if (stationName == null) {
                    String lineName = this.lineRepository.lines[lineIndex].name;
                }
                journeyDetails.type = 4;
                journeyDetails.description = description;
                journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Half_" + code + "@2x.png";
                journeyDetails.lineImage = getString(R.string.line_icons) + "Line-Icon_" + code + "@2x.png";
                // Walking segments keep the half-segment and line images built from the code but
                // are typed 3.
                if (code.equals("walking")) {
                    journeyDetails.type = 3;
                }
            }
        } else {
            AppLog.debug("RoutePlannerResultFragment", "segment add start " + stationId);
            journeyDetails.type = 0;
            journeyDetails.description = stationName;
            journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Top_" + code + "@2x.png";
        }
        segments.add(journeyDetails);
    }

    @Override
    public void showMapFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-read on every start, so later lookups use whatever planner the holder has at index 0
        // then.
        this.lineRepository = RoutePlannerHolder.getPlanner(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only one of the add and remove items survives: the other is hidden and then removed. Any
        // exception, such as routeSearch still being null, is printed, and the menu stays as far
        // as it got.
        try {
            menu.clear();
            menuInflater.inflate(R.menu.route_result, menu);
            if (FavouriteStore.isFavourite(routeSearch.origin, routeSearch.destination)) {
                menu.findItem(R.id.menu_remove_favourite).setIcon(Utils.getDrawable(R.drawable.favourite_filled));
                menu.findItem(R.id.menu_add_favourite).setVisible(false);
                menu.findItem(R.id.menu_remove_favourite).setVisible(true);
                menu.removeItem(R.id.menu_add_favourite);
            } else {
                menu.findItem(R.id.menu_add_favourite).setIcon(Utils.getDrawable(R.drawable.favourite_outline));
                menu.findItem(R.id.menu_remove_favourite).setVisible(false);
                menu.findItem(R.id.menu_add_favourite).setVisible(true);
                menu.removeItem(R.id.menu_remove_favourite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Both items call toggleFavourite(false), which chooses add or remove from the stored
     * favourites, not from the tapped item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_add_favourite) {
            Analytics.logFlurryEvent("Route Planner Result Add Favourite");
            toggleFavourite(false);
        } else if (menuItem.getItemId() == R.id.menu_remove_favourite) {
            Analytics.logFlurryEvent("Route Planner Result Remove Favourite");
            toggleFavourite(false);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Flips whether the current route is a favourite and returns the store's add or remove result.
     * It returns false when there is no route or anything throws. silent true skips the snackbar
     * and the analytics event. An end named as the current location is swapped for the saved
     * location found at its coordinates before the lookup.
     */
    public final boolean toggleFavourite(boolean silent) {
        if (routeSearch == null) {
            return false;
        }
        boolean result = false;
        SearchableLocation origin = routeSearch.origin;
        SearchableLocation destination = routeSearch.destination;
        try {
            if (routeSearch.origin.getName().equalsIgnoreCase(getResources().getString(R.string.current_location))) {
                origin = FavouriteStore.findLocation(HomeWorkStore.toLatLng(routeSearch.origin));
            }
            if (routeSearch.destination.getName().equalsIgnoreCase(getResources().getString(R.string.current_location))) {
                destination = FavouriteStore.findLocation(HomeWorkStore.toLatLng(routeSearch.destination));
            }
            if (FavouriteStore.isFavourite(origin, destination)) {
                result = FavouriteStore.removeFavourite(origin, destination);
                FavouritesManager favouritesManager = FavouritesManager.getInstance();
                // The remote copy is removed only for a signed-in user, while an addition is
                // always passed to the favourites manager.
                if (UserSession.getInstance().isSignedIn()) {
                    favouritesManager.findRouteFavourite(new RouteRemover(favouritesManager), origin, destination);
                }
                if (!silent) {
                    this.snackbar = Snackbar.make(this.snackBarLayout, R.string.favourite_removed, Snackbar.LENGTH_LONG);
                    // When removing, the snackbar is shown only with a context. When adding, it is
                    // shown anyway and only its action colour needs the context.
                    if (getContext() != null) {
                        this.snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
                        this.snackbar.setAction(R.string.undo, this.undoListener).show();
                    }
                }
            } else {
                result = FavouriteStore.addFavourite(origin, destination);
                FavouritesManager.getInstance().addRouteFavourite(origin, destination);
                if (!silent) {
                    this.snackbar = Snackbar.make(this.snackBarLayout, R.string.favourite_added, Snackbar.LENGTH_LONG);
                    if (getContext() != null) {
                        this.snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
                    }
                    this.snackbar.setAction(R.string.undo, this.undoListener).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("Station_Chosen", origin.getLocation() + " - " + destination.getLocation());
                    Analytics.logFirebaseEventLogged("Set_Favourites", bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after failures too, so the menu icon is rebuilt from the stored state.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return result;
    }

    /**
     * Starts a timed analytics event that onPause ends. It also rebuilds the menu so the favourite
     * icon is current on return.
     */
    @Override
    public void onResume() {
        updateTag(true);
        Analytics.logFlurryEventTimed("Route Planner Result Screen", true);
        Analytics.setCurrentScreen(this, "Menu - JP - Summary");
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onPause() {
        Analytics.endTimedEvent("Route Planner Result Screen");
        super.onPause();
    }

    /**
     * Formats as zero-padded 24-hour HH:mm in the default time zone, e.g. 9:05 gives "09:05" and
     * 14:30 gives "14:30". A null date gives an empty string.
     */
    public final String formatTime(Date date) {
        String text;
        if (date != null) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            StringBuilder hourText = new StringBuilder();
            hourText.append("");
            String padding = "0";
            hourText.append(hour < 10 ? padding : "");
            hourText.append(hour);
            String hours = hourText.toString();
            int minute = calendar.get(Calendar.MINUTE);
            StringBuilder timeText = new StringBuilder();
            timeText.append(hours);
            timeText.append(":");
            // padding is reused here: it is still "0" for minutes 0 to 9, e.g. 7 becomes "07".
            if (minute >= 10) {
                padding = "";
            }
            timeText.append(padding);
            timeText.append(minute);
            text = timeText.toString();
        } else {
            text = "";
        }
        return text;
    }
}
