/*
 * Lets the user pick which group of lines to view at a station, after fetching that station's
 * arrivals. onCreateView starts the request straight away, and every swipe refresh starts another.
 * onSuccess fills the shared ArrivalCache with parseArrivals and builds one ArrivalLine per
 * service in the response. It gives each one the first status type from the saved station-status
 * JSON, then merges lines that share a group code. The static parseArrivals is also used by the
 * board screen, so the two screens read the same cache entry. The pending request is cancelled in
 * onDestroy.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.data.ArrivalCache;
import app.transit.data.RoutePlannerHolder;
import app.data.ArrivalLine;
import app.linestatus.ArrivalBoardSelectAdapter;
import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.utils.BaseUrlHelper;
import uk.co.teldera.isubway.utils.Utils;

public class ArrivalBoardSelectionFragment extends BaseFragment implements HttpRequest.RequestListener, ArrivalBoardSelectAdapter.SelectionListener {
    public TextView infoText;
    public SwipeRefreshLayout swipeRefresh;

    public ArrivalBoardSelectAdapter adapter;

    public String stationStatusResponse;
    public int stationId;

    /**
     * Holds only the most recent request. onDestroy cancels that one.
     */
    public HttpRequest httpRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getHomeActivity().setDrawerEnabled(false);
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        if (args != null) {
            stationId = args.getInt("station-id");
            stationStatusResponse = args.getString("station-status-response");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.arrival_boards_selection_layout, container, false);
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        }

        swipeRefresh = view.findViewById(R.id.arrival_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                loadArrivals();
            }
        });

        infoText = view.findViewById(R.id.arrival_info_text);
        // The placeholder text shows until loadArrivals replaces it.
        infoText.setText(R.string.please_wait);

        RecyclerView recyclerView = view.findViewById(R.id.arrival_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ArrivalBoardSelectAdapter(this, getContext());
        recyclerView.setAdapter(adapter);

        // The first load starts as soon as the view is built. There is no separate cache check
        // here.
        loadArrivals();
        return view;
    }

    public final void loadArrivals() {
        httpRequest = new HttpRequest(this);
        final String req_url = BaseUrlHelper.buildUrl("arrivals", "clusterid:" + RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationCode(stationId));

        // The request is started before the connectivity check. Being offline only changes the
        // info text to "unavailable" afterwards.
        httpRequest.start(req_url, 30000);
        infoText.setText(R.string.select_train_times);
        if (!Utils.isOnline(SubwayApplication.getAppContext())) {
            infoText.setText(R.string.unavailable);
        }
    }

    /**
     * Returns an empty list if the response lacks fboard_result or any parse step throws. A null
     * intermediate object in the chain surfaces as an exception caught below.
     */
    public static ArrayList<Arrival> parseArrivals(String response) {
        try {
            JSONObject object = new JSONObject(response);
            object = object.optJSONObject("msptl_response");
            object = object.optJSONObject("server_response");
            object = object.optJSONObject("fboard_result");

            if (object != null) {
                JSONArray array = object.optJSONArray("fboard_events");
                ArrayList<Arrival> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);

                    Arrival arrival = new Arrival();
                    // Estimated eta and etd take priority over scheduled sta and std. All four are
                    // passed to Arrival together with the feed's fboard_request_time.
                    if (item.has("eta")) {
                        arrival.updateEta(item.optString("eta"), object.optString("fboard_request_time"));
                        arrival.setScheduled(false);
                    } else {
                        arrival.updateEta(item.optString("sta"), object.optString("fboard_request_time"));
                    }
                    if (item.has("etd")) {
                        arrival.updateEtd(item.optString("etd"), object.optString("fboard_request_time"));
                        arrival.setScheduled(false);
                    } else {
                        arrival.updateEtd(item.optString("std"), object.optString("fboard_request_time"));
                    }
                    // An arrival is marked scheduled only when neither estimate exists. If at
                    // least one estimate is present, setScheduled(false) has already run.
                    if (!item.has("eta") && !item.has("etd")) {
                        arrival.setScheduled(true);
                    }

                    arrival.setDepartingToStop(item.optString("departing_to"));
                    arrival.setNextStop(item.optString("next_stop"));
                    // The service code becomes the line. The board screen matches it against its
                    // comma-separated ids.
                    arrival.setLine(item.optString("service"));
                    arrival.setPlatform(item.optString("platform"));
                    arrival.setStatus(item.optString("status_message"));
                    arrival.setCurrentLocation(item.optString("vehicle_location"));

                    list.add(arrival);
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void onSuccess(HttpRequest request, String response) {
        if (response != null) {
            if (getActivity() != null) {
                swipeRefresh.setRefreshing(false);
                AppLog.log("ArrivalBoardSelectionFragment", "response received, refreshed arrival boards");
                // The cache is refreshed before grouping, so the board screen sees these arrivals
                // even if the grouping below fails.
                ArrivalCache.cache.put(stationId, parseArrivals(response));
                ArrayList<ArrivalLine> groupedLinks;
                try {
                    JSONObject object = new JSONObject(response);
                    object = object.optJSONObject("msptl_response");
                    object = object.optJSONObject("server_response");
                    object = object.optJSONObject("fboard_result");
                    if (object != null) {
                        ArrayList<ArrivalLine> linkList = new ArrayList<>();
                        JSONArray services = object.optJSONArray("services");
                        JSONObject stationLineObject;
                        JSONArray resourceArray = null;
                        // Status lookup is optional. Without saved status JSON, resourceArray
                        // stays null and every link keeps its default status.
                        if (stationStatusResponse != null) {
                            stationLineObject = new JSONObject(stationStatusResponse);
                            object = stationLineObject.optJSONObject("msptl_response");
                            object = object.optJSONObject("server_response");
                            resourceArray = object.optJSONArray("resource_array");
                        }
                        for (int i = 0; i < services.length(); i++) {
                            JSONObject mainObject = services.optJSONObject(i);
                            final String name = mainObject.optString("code");
                            final String url = mainObject.optString("group_code");
                            ArrivalLine link = new ArrivalLine();
                            link.codes = name;
                            link.groupCode = url;
                            if (resourceArray != null) {
                                for (int j = 0; j < resourceArray.length(); j++) {
                                    JSONObject resourceObject = resourceArray.optJSONObject(j);
                                    JSONArray serviceArray = resourceObject.optJSONArray("service_code_array");
                                    if (serviceArray != null && serviceArray.length() > 0) {
                                        for (int k = 0; k < serviceArray.length(); k++) {
                                            // The service code must equal an array entry exactly,
                                            // and only the first status object's type is used. If
                                            // several resources list the same code, the last one
                                            // scanned wins.
                                            if (serviceArray.optString(k).equals(name) && resourceObject.optJSONArray("status_array") != null) {
                                                JSONArray statusArray = resourceObject.optJSONArray("status_array");
                                                JSONObject statusObject = statusArray.optJSONObject(0);
                                                link.status = statusObject.optString("type");
                                            }
                                        }
                                    }
                                }
                            }
                            linkList.add(link);
                        }
                        groupedLinks = new ArrayList<>();
                        boolean alreadyExists;
                        // Links are merged by groupCode, in first-seen order. Services A (group
                        // G), B (group H) and C (group G) become two entries, with codes "A,C" for
                        // G and "B" for H.
                        for (int n = 0; n < linkList.size(); n++) {
                            alreadyExists = false;
                            for (int m = 0; m < groupedLinks.size(); m++) {
                                if (groupedLinks.get(m).groupCode.equals(linkList.get(n).groupCode)) {
                                    // The merged codes use the same comma-separated form that the
                                    // board screen splits.
                                    groupedLinks.get(m).codes = groupedLinks.get(m).codes + "," + linkList.get(n).codes;
                                    alreadyExists = true;
                                }
                            }
                            if (!alreadyExists) {
                                groupedLinks.add(linkList.get(n));
                            }
                        }
                    } else {
                        groupedLinks = new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    groupedLinks = new ArrayList<>();
                }
                // The adapter's old list is emptied before the reference is swapped for the new
                // grouped list.
                adapter.items.clear();
                adapter.items = groupedLinks;
                adapter.notifyDataSetChanged();
                // "No results" replaces the info text only when no groups were built, including
                // after a parse failure.
                if (groupedLinks.size() == 0) {
                    infoText.setText(R.string.search_no_results);
                }
            }
        }
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
        if (getActivity() != null) {
            swipeRefresh.setRefreshing(false);
            // The info text reports "unavailable", and the adapter keeps any earlier items.
            infoText.setText(R.string.unavailable);
        }
        e.printStackTrace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (httpRequest != null) {
            // The in-flight request is cancelled, so its callbacks have no work to deliver after
            // destruction.
            httpRequest.cancel();
        }
    }

    @Override
    public void showMapFragment() {
        // Returns to the station info screen without arguments.
        getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
    }

    @Override
    public boolean shouldIndex() {
        showMapFragment();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logFlurryEventTimed("Arrival Boards Screen", true);
        Analytics.setCurrentScreen(this, "Station - Countdown Clocks");
    }
}
