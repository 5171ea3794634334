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
    public static RouteSearchState routeSearch;
    public boolean hasCarriageExits;
    public RoutePlanner lineRepository;
    public int legCount;
    public final View.OnClickListener undoListener = new UndoFavouriteClickListener(this);
    public View snackBarLayout;
    public Snackbar snackbar;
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
        LayoutInflater layoutInflater2 = layoutInflater;
        View inflate = layoutInflater2.inflate(R.layout.planner_result_activity_layout, viewGroup, false);
        View inflate2 = layoutInflater2.inflate(R.layout.planner_result_activity_header_layout, null, false);
        inflate2.setClickable(false);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.route_planner_result_title));
        }
        if (getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("RouteSummaryAnalytics", 0);
            sharedPreferences.edit().putInt("RouteSummaryNumberOfJourneyDetailsViewed", sharedPreferences.getInt("RouteSummaryNumberOfJourneyDetailsViewed", 0) + 1).apply();
        }
        try {
            this.hasCarriageExits = BillingHandler.getInstance().hasPurchases();
            AppLog.debug("RoutePlannerResultFragment", "user has carriage exits? " + this.hasCarriageExits);
        } catch (Exception e) {
            this.hasCarriageExits = false;
        }
        this.lineRepository = RoutePlannerHolder.getPlanner(0);
        RouteSearchState routeSearchState = RouteState.selectedRoute;
        routeSearch = routeSearchState;
        if (routeSearchState != null) {
            SearchableLocation.Type type = SearchableLocation.Type.STATION;
            String str = null;
            ArrayList<JourneyDetails> arrayList = new ArrayList<>();
            ArrayList<RouteResultLeg> arrayList2 = routeSearch.legs;
            int i = 0;
            // One extra pass adds the final arrival segments
            while (i < arrayList2.size() + 1) {
                int i2 = i - 1;
                RouteResultLeg routeResultLeg = arrayList2.get(i2 >= 0 ? i2 : 0);
                if (routeResultLeg.origin != null && routeResultLeg.destination != null) {
                    if (routeResultLeg.line != null) {
                        if (i == 0) {
                            String formatTime = formatTime(routeResultLeg.departureTime);
                            RouteSearchState routeSearchState2 = routeSearch;
                            if (routeSearchState2.cached && (routeSearchState2.origin.getType() != type)) {
                                str = getString(R.string.route_planner_nearest_station) + " " + routeSearch.origin.getName();
                            }
                            if (routeResultLeg.origin instanceof PointOfInterest) {
                                str = ((PointOfInterest) routeResultLeg.origin).getStreet();
                            }
                            addSegment(arrayList, 0, routeResultLeg.origin.getId(), routeResultLeg.origin.getName(), routeResultLeg.line.index, "", formatTime, str, routeResultLeg.line.code);
                        } else if (i == arrayList2.size()) {
                            String formatTime2 = formatTime(routeResultLeg.arrivalTime);
                            RouteSearchState routeSearchState3 = routeSearch;
                            if (routeSearchState3.cached && (routeSearchState3.destination.getType() != type)) {
                                str = getString(R.string.route_planner_nearest_station) + " " + routeSearch.destination.getName();
                            }
                            if (routeResultLeg.destination instanceof PointOfInterest) {
                                str = ((PointOfInterest) routeResultLeg.destination).getStreet();
                            }
                            addSegment(arrayList, 4, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, routeResultLeg.describe(), formatTime2, str, routeResultLeg.line.code);
                            addSegment(arrayList, 2, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, "", formatTime2, str, routeResultLeg.line.code);
                        } else {
                            String formatTime3 = formatTime(arrayList2.get(i2 + 1).departureTime);
                            addSegment(arrayList, 4, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, routeResultLeg.describe(), formatTime3, null, routeResultLeg.line.code);
                            addSegment(arrayList, 1, routeResultLeg.destination.getId(), routeResultLeg.destination.getName(), routeResultLeg.line.index, "", formatTime3, null, routeResultLeg.line.code);
                        }
                    }
                }
                i++;
                str = null;
            }
            this.stationCount = routeSearch.sections.size() - 2;
            if (this.stationCount < 0) {
                this.stationCount = 0;
            }
            this.legCount = routeSearch.legs.size();
            if (this.stationCount == 0) {
                this.legCount = 0;
            }
            if (routeSearch.legs.size() == 1 && routeSearch.legs.get(0).mode == RouteResultLeg.JourneyPlannerResultLegMode.Walking) {
                this.stationCount = 0;
            }
            this.snackBarLayout = inflate.findViewById(R.id.snack_bar_layout);
            int i3 = routeSearch.durationMinutes;
            this.totalMinutes = i3;
            ListView listView = (ListView) inflate.findViewById(R.id.routeList);
            if (!routeSearch.dirty) {
                listView.addHeaderView(inflate2, null, false);
            }
            view = inflate;
            TextView timezoneSummary = (TextView) inflate2.findViewById(R.id.route_timezone_summary);
            ((TextView) inflate2.findViewById(R.id.route_summary_minutes)).setText("" + this.totalMinutes);
            TextView stationsText = (TextView) inflate2.findViewById(R.id.route_summary_stations);
            stationsText.setText("" + this.stationCount);
            TextView changesText = (TextView) inflate2.findViewById(R.id.route_summary_changes);
            changesText.setText("" + (this.legCount != 0 ? this.legCount - 1 : this.legCount));
            TextView stationsTitle = (TextView) inflate2.findViewById(R.id.route_summary_stations_title);
            if (this.stationCount <= 0) {
                stationsText.setVisibility(View.GONE);
                stationsTitle.setVisibility(View.GONE);
            } else {
                stationsText.setVisibility(View.VISIBLE);
                stationsTitle.setVisibility(View.VISIBLE);
            }
            TextView changesTitle = (TextView) inflate2.findViewById(R.id.route_summary_changes_title);
            if (this.legCount <= 1) {
                changesText.setVisibility(View.GONE);
                changesTitle.setVisibility(View.GONE);
            } else {
                changesText.setVisibility(View.VISIBLE);
                changesTitle.setVisibility(View.VISIBLE);
            }
            timezoneSummary.setVisibility(View.GONE);
            RouteItemAdapter routeItemAdapter = new RouteItemAdapter(getActivity(), R.layout.route_item, arrayList);
            routeItemAdapter.liveEnabled = false;
            routeItemAdapter.loading = this.hasCarriageExits;
            listView.setAdapter(routeItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Route items have no click action
                }
            });
            int size = arrayList.size();
            if (size > 0) {
                JourneyDetails journeyDetails = arrayList.get(size - 1);
            }
        } else {
            return inflate;
        }
        getActivity().invalidateOptionsMenu();
        SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("IxteVoPreferences", 0);
        int i4 = sharedPreferences2.getInt("HasUserViewedRoutePlannerCounter", 0) + 1;
        SharedPreferences.Editor edit = sharedPreferences2.edit();
        edit.putInt("HasUserViewedRoutePlannerCounter", i4);
        edit.apply();
        return view;
    }

    public final void addSegment(ArrayList<JourneyDetails> arrayList, int type, int stationId, String stationName, int lineIndex, String description, String time, String note, String lineCode) {
        ArrayList<JourneyDetails> arrayList2 = arrayList;
        JourneyDetails journeyDetails = new JourneyDetails();
        journeyDetails.detail = note;
        journeyDetails.time = time;
        String str6 = lineCode;
        if (str6 == null) {
            str6 = this.lineRepository.getLine(lineIndex).code;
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
                journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Bottom_" + str6 + "@2x.png";
            } else if (type == 4) {
                if (stationName == null) {
                    String str7 = this.lineRepository.lines[lineIndex].name;
                }
                journeyDetails.type = 4;
                journeyDetails.description = description;
                journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Half_" + str6 + "@2x.png";
                journeyDetails.lineImage = getString(R.string.line_icons) + "Line-Icon_" + str6 + "@2x.png";
                if (str6.equals("walking")) {
                    journeyDetails.type = 3;
                }
            }
        } else {
            AppLog.debug("RoutePlannerResultFragment", "segment add start " + stationId);
            journeyDetails.type = 0;
            journeyDetails.description = stationName;
            journeyDetails.segmentImage = getString(R.string.segment_images) + "Route-Planner-Top_" + str6 + "@2x.png";
        }
        arrayList2.add(journeyDetails);
    }

    @Override
    public void showMapFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lineRepository = RoutePlannerHolder.getPlanner(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        try {
            menu.clear();
            menuInflater.inflate(R.menu.route_result, menu);
            if (FavouriteStore.isFavourite(routeSearch.origin, routeSearch.destination)) {
                menu.findItem(R.id.menu_remove_favourite).setIcon(Utils.getDrawable(2131231078));
                menu.findItem(R.id.menu_add_favourite).setVisible(false);
                menu.findItem(R.id.menu_remove_favourite).setVisible(true);
                menu.removeItem(R.id.menu_add_favourite);
            } else {
                menu.findItem(R.id.menu_add_favourite).setIcon(Utils.getDrawable(2131231077));
                menu.findItem(R.id.menu_remove_favourite).setVisible(false);
                menu.findItem(R.id.menu_add_favourite).setVisible(true);
                menu.removeItem(R.id.menu_remove_favourite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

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

    public final boolean toggleFavourite(boolean silent) {
        RouteSearchState routeSearchState = routeSearch;
        if (routeSearchState == null) {
            return false;
        }
        boolean result = false;
        SearchableLocation searchableLocation = routeSearchState.origin;
        SearchableLocation searchableLocation2 = routeSearchState.destination;
        try {
            if (routeSearch.origin.getName().equalsIgnoreCase(getResources().getString(R.string.current_location))) {
                searchableLocation = FavouriteStore.findLocation(HomeWorkStore.toLatLng(routeSearch.origin));
            }
            if (routeSearch.destination.getName().equalsIgnoreCase(getResources().getString(R.string.current_location))) {
                searchableLocation2 = FavouriteStore.findLocation(HomeWorkStore.toLatLng(routeSearch.destination));
            }
            if (FavouriteStore.isFavourite(searchableLocation, searchableLocation2)) {
                result = FavouriteStore.removeFavourite(searchableLocation, searchableLocation2);
                FavouritesManager favouritesManager = FavouritesManager.getInstance();
                if (UserSession.getInstance().isSignedIn()) {
                    favouritesManager.findRouteFavourite(new RouteRemover(favouritesManager), searchableLocation, searchableLocation2);
                }
                if (!silent) {
                    this.snackbar = Snackbar.make(this.snackBarLayout, (int) R.string.favourite_removed, 0);
                    if (getContext() != null) {
                        this.snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
                        this.snackbar.setAction((int) R.string.undo, this.undoListener).show();
                    }
                }
            } else {
                result = FavouriteStore.addFavourite(searchableLocation, searchableLocation2);
                FavouritesManager.getInstance().addRouteFavourite(searchableLocation, searchableLocation2);
                if (!silent) {
                    this.snackbar = Snackbar.make(this.snackBarLayout, (int) R.string.favourite_added, 0);
                    if (getContext() != null) {
                        this.snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
                    }
                    this.snackbar.setAction((int) R.string.undo, this.undoListener).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("Station_Chosen", searchableLocation.getLocation() + " - " + searchableLocation2.getLocation());
                    Analytics.logFirebaseEventLogged("Set_Favourites", bundle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return result;
    }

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

    public final String formatTime(Date date) {
        String str;
        if (date != null) {
            Calendar instance = GregorianCalendar.getInstance();
            instance.setTime(date);
            int hour = instance.get(11);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("");
            String str2 = "0";
            sb2.append(hour < 10 ? str2 : "");
            sb2.append(hour);
            String sb3 = sb2.toString();
            int minute = instance.get(12);
            StringBuilder sb4 = new StringBuilder();
            sb4.append(sb3);
            sb4.append(":");
            if (minute >= 10) {
                str2 = "";
            }
            sb4.append(str2);
            sb4.append(minute);
            str = sb4.toString();
        } else {
            str = "";
        }
        return str;
    }
}
