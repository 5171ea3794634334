/*
 * Drives a station's information screen: it inflates a list of action rows, wires the departures
 * and onward-travel rows, and removes the rest from the layout. Each onResume starts a
 * station-status request for the station's code and stores the response text in statusJson. On
 * error, a copy cached in shared preferences may be used instead. onPause and onDestroy cancel the
 * request. In portrait, onStart and onStop open and close an app-index callback; in landscape,
 * onStart switches to the map instead. The static activeMap selects the RoutePlanner that supplies
 * station names and codes, and StationFacilitiesFragment reads the same value.
 */
package app.ui.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import app.analytics.Analytics;
import app.common.HomeWorkStore;
import app.data.ConfigManager;
import app.data.UserSession;
import app.network.servertest.AppLog;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.util.MessageBuilder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.UberManager;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public class StationInfoFragment extends BaseInfoFragment implements HttpRequest.RequestListener {
    /**
     * Never assigned in this class, so whoever creates the fragment must set it before
     * showMapFragment runs.
     */
    public StationInfoHoldFragment infoHost;

    public int stationId;

    /**
     * Latest station-status response as raw text, or the cached copy picked up in onError.
     */
    public String statusJson;

    public HttpRequest httpRequest;
    public LinearLayout affiliatesLayout;
    public RelativeLayout uberLayout;

    /**
     * Static, so it outlives instances; onCreateView overwrites it only when the "active-map"
     * argument is present.
     */
    public static int activeMap;
    public RoutePlanner stationCatalog;

    /**
     * elapsedRealtime timestamp of the last click canClick accepted; starts at 0, so the first
     * click after boot passes.
     */
    public long lastClickTime = 0;

    public boolean restored = false;

    public BaseFragment.IndexCallback indexAction = null;


    /**
     * Rejects any call within 1000 ms of the last accepted one without moving the timer. For
     * example, after an accept at 5000 ms, a call at 5800 fails and one at 6000 passes.
     * elapsedRealtime is unaffected by wall-clock changes.
     */
    public final boolean canClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }


    @Override
    public void onError(HttpRequest request, Exception e) {
        String status = null;

        // The cached status is consulted only for signed-in users; if none is stored, statusJson
        // keeps its previous value.
        if (UserSession.getInstance().isSignedIn()) {
            SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("stationinfoprefs", Context.MODE_PRIVATE);
            status = prefs.getString("stationStatusJson", null);
        }

        if (status != null) {
            statusJson = status;
        }

        e.printStackTrace();
    }

    @Override
    public void onSuccess(HttpRequest request, String response) {

        // A null response leaves the previous statusJson in place.
        if (response != null) {

            statusJson = response;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Restores the id on recreation; onCreateView overwrites it again whenever arguments
        // exist.
        if (savedInstanceState != null) {
            stationId = savedInstanceState.getInt("station_id");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu before the superclass adds its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_station_info_list, container, false);

        Bundle arguments = getArguments();

        if (arguments != null) {
            stationId = arguments.getInt("station-id");
            // Passing activeMap as the default keeps the current static value when the argument is
            // missing.
            activeMap = arguments.getInt("active-map", activeMap);
        }

        // Looked up only after activeMap is settled, so names and codes come from the right map's
        // planner.
        stationCatalog = RoutePlannerHolder.getPlanner(activeMap);

        if (savedInstanceState != null) {
            // Marks a recreated view so that the next onResume skips its
            // UberManager.isUberSupported call once.
            restored = true;
        }

        httpRequest = new HttpRequest(this);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.affiliate_holder);
        affiliatesLayout = (LinearLayout) scrollView.findViewById(R.id.station_info_affiliates);

        RelativeLayout status_departures_layout = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_status_departures);
        RelativeLayout onward_travel_layout = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_onward_travel);
        RelativeLayout aff_first_last = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_first_last);
        RelativeLayout aff_accessibility = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_accessibility);
        RelativeLayout aff_station_facilities = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_station_facilities);
        RelativeLayout aff_status_arrivals = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_status_arrivals);
        RelativeLayout aff_status_ee_alerts = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_status_ee_alerts);
        RelativeLayout aff_train_times = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_train_times);


        ImageView aff_first_last_image      = (ImageView) aff_first_last.findViewById(R.id.first_last_affiliate_image);
        TextView aff_first_last_text        = (TextView) affiliatesLayout.findViewById(R.id.first_last_affiliate_text);

        // Capitalise each word of the label, keeping "and" lower case
        String[] aff_first_last_text_split = ((String) aff_first_last_text.getText()).split(" ");
        StringBuilder aff_first_last_text_transformed = new StringBuilder();
        for(String item : aff_first_last_text_split){

            // Precondition: the label has no leading or repeated spaces, since an empty piece
            // makes substring(0, 1) throw.
            String firstLetter = item.substring(0, 1);
            String rest = item.substring(1);
            String output = firstLetter.toUpperCase() + rest;

            aff_first_last_text_transformed.append(output + " ");
        }
        // For example, "first and last trains" becomes "First And Last Trains " and then "First
        // and Last Trains ", keeping the trailing space.
        aff_first_last_text_transformed = new StringBuilder(aff_first_last_text_transformed.toString().replaceAll("\\bAnd\\b", "and"));
        aff_first_last_text.setText(aff_first_last_text_transformed.toString());

        status_departures_layout.setOnClickListener(new DeparturesClickListener(this));

        // A failed label lookup is only printed, so the remaining row setup still runs.
        try {

            TextView status_departures_text = (TextView) status_departures_layout.findViewById(R.id.status_departures_affiliate_text);
            status_departures_text.setText(R.string.station_info_departures);

        } catch (Exception e) {
            e.printStackTrace();
        }

        onward_travel_layout.setOnClickListener(new OnwardTravelClickListener(this));

        // Remove additional affiliate options not being used
        affiliatesLayout.removeView(aff_accessibility);
        affiliatesLayout.removeView(aff_station_facilities);
        affiliatesLayout.removeView(aff_first_last);
        affiliatesLayout.removeView(aff_status_arrivals);
        affiliatesLayout.removeView(aff_status_ee_alerts);
        affiliatesLayout.removeView(aff_train_times);


        RelativeLayout aff_mytrains = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_mytrains);
        uberLayout = (RelativeLayout) affiliatesLayout.findViewById(R.id.aff_uber_time);
        uberLayout.setVisibility(View.GONE);

        // Remove the Uber and myTrains layouts
        affiliatesLayout.removeView(uberLayout);
        affiliatesLayout.removeView(aff_mytrains);

        UberManager.isUberSupported();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Guarded because onCreateView, which creates the request, may never have run.
        if (httpRequest != null) {
            httpRequest.cancel();
        }
    }

    @Override
    public void onPause() {

        if (httpRequest != null) {
            httpRequest.cancel();

        }

        // Ends the timed event started in onResume.
        Analytics.endTimedEvent("Station Information Content");

        super.onPause();
    }

    @Override
    public void onResume() {

        updateTag(true);
        // The URL is built from "stationstatus" and "clusterid:" plus the station code from the
        // current planner; onPause cancels this request.
        httpRequest.start(BaseUrlHelper.buildUrl("stationstatus", "clusterid:" + stationCatalog.getStationCode(stationId)), 30000);


        // A fresh map on each resume carries the station name into the timed analytics event.
        extras = new HashMap<String, String>();
        extras.put("station-name", stationCatalog.getStationName(stationId));

        Analytics.logFlurryEventWithParamsTimed("Station Information Content", extras, true);

        if (!restored) {
            UberManager.isUberSupported();
        }

        if (getActivity() != null) {

            getActivity().setTitle(getString(R.string.map_title));
        }

        // Cleared after the first resume, so later resumes make the UberManager call again.
        restored = false;
    }

    // onSaveInstanceState saves the activity (widgets, scroll position etc) when the activity is not visible anymore or destroyed.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("station_id", stationId);
    }


    @Override
    public void onStart() {

        super.onStart();

        // Landscape swaps to the map fragment and skips indexing, so indexAction stays null and
        // onStop has nothing to end.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getHomeActivity().showFragment("MXMapFragment", null, null);
        } else {
            // Re-fetches the planner only when one was already set, picking up any change to
            // activeMap.
            if (stationCatalog != null) {
                stationCatalog = RoutePlannerHolder.getPlanner(activeMap);
            }

            if (getActivity() != null) {
                indexAction = createIndexCallback(Uri.parse(MessageBuilder.startBuilder("android-app://").append(getActivity().getPackageName())
                        .append("/").append(ConfigManager.getInstance().getPrimaryScheme()).append("/station/").append(stationId).toString()));

                // The cast below relies on createIndexCallback returning a LoggingIndexCallback.
                String title = String.format(getString(R.string.app_index_station_info_title),  stationCatalog.getStationName(stationId));
                String description = String.format(getString(R.string.app_index_station_info_description),  stationCatalog.getStationName(stationId));
                ((BaseFragment.LoggingIndexCallback) indexAction).onStart(title, description);
            }
        }
    }

    @Override
    public void onStop() {
        // Ends the index session begun in onStart and clears it, so a later stop does not end it
        // twice.
        if (indexAction != null) {
            indexAction.onEnd();
            indexAction = null;
        }

        super.onStop();
    }

    @Override
    public void showMapFragment() {
        AppLog.debug("StationInfoFragment", "onBackPressed");
        // Delegates to the holder, which must be set.
        infoHost.showMapFragment();
    }
}
