/*
 * Shows the live arrival board for one station, limited to the lines in a comma-separated id list,
 * with a collapsible panel for service notices on those lines. onCreate reads the station id, the
 * line id list and a saved station-status JSON string from the fragment arguments. onCreateView
 * first fills the list from ArrivalCache through filterArrivals, then builds the notice panel from
 * the status JSON. A swipe refresh starts an HttpRequest; onSuccess stores the parsed result in
 * the shared ArrivalCache and calls filterArrivals again. onError also calls filterArrivals, so
 * the board always reflects the cache.
 */
package app.ui.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.data.ArrivalCache;
import app.transit.data.RoutePlannerHolder;
import app.linestatus.ArrivalBoardAdapter;
import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.Arrival;
import uk.co.teldera.isubway.utils.BaseUrlHelper;
import uk.co.teldera.isubway.utils.Utils;

public class ArrivalBoardFragment extends BaseFragment implements HttpRequest.RequestListener {
    /**
     * View fields are assigned in onCreateView, so they are null until the view exists. The HTTP
     * callbacks touch them only while getActivity() is non-null.
     */
    public SwipeRefreshLayout swipeRefresh;
    public TextView showMoreView;
    public RelativeLayout issueLayout;
    public TextView issueHeader;
    public TextView issueDescription;

    public TextView emptyView;
    public ArrivalBoardAdapter adapter;
    /**
     * Comma-separated line codes, for example "L1,L3". filterArrivals and the notice parsing both
     * split it on commas.
     */
    public String mxdStationIds;
    /**
     * Raw JSON from an earlier status call, passed on unchanged. onCreateView parses it, and
     * showMapFragment hands it back to the selection screen.
     */
    public String stationStatusResponse;
    public int stationId;

    /**
     * The subset of cached arrivals whose line is in mxdStationIds. filterArrivals rebuilds it
     * from scratch on every call.
     */
    public final ArrayList<Arrival> arrivals = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The drawer is disabled and the arguments are copied before super.onCreate, so the fields
        // are set before any later lifecycle step reads them.
        getHomeActivity().setDrawerEnabled(false);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mxdStationIds = getArguments().getString("mxd_station-id");
            stationId = getArguments().getInt("station-id");
            stationStatusResponse = getArguments().getString("station-status-response");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the inherited menu leaves this screen with no option items of its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.arrival_boards_layout, container, false);
        // The top padding equals the toolbar's current height, so the content starts below the
        // toolbar instead of under it.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        }

        swipeRefresh = view.findViewById(R.id.arrival_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is set on explicitly. loadArrivals or one of the callbacks is the
                // only thing that turns it off again.
                swipeRefresh.setRefreshing(true);
                loadArrivals();
            }
        });

        issueLayout = view.findViewById(R.id.arrival_board_issue_layout);
        issueHeader = view.findViewById(R.id.arrival_board_issue_header);
        issueDescription = view.findViewById(R.id.arrival_board_issue_description);
        showMoreView = view.findViewById(R.id.arrival_board_issue_show_more);

        emptyView = view.findViewById(R.id.arrival_board_empty);
        RecyclerView recyclerView = view.findViewById(R.id.arrival_board_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ArrivalBoardAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // These are the issue panel's layout params, handed to the show-more listener so it can
        // resize the panel.
        final ViewGroup.LayoutParams params = issueLayout.getLayoutParams();
        // start hidden
        issueLayout.setVisibility(View.GONE);

        // the tag tracks the show more/less state, starting at 0
        showMoreView.setTag(0);
        showMoreView.setText(getString(R.string.show_more));
        issueDescription.setMovementMethod(new ScrollingMovementMethod());
        // The show-more listener takes this fragment and the panel's layout params.
        showMoreView.setOnClickListener(new ShowMoreClickListener(this, params));

        // The list is filled from whatever ArrivalCache already holds, so cached times appear
        // before any network refresh.
        filterArrivals();
        // The description is cleared because the loop below only appends to it.
        issueDescription.setText("");
        try {
            // Any missing object, array or null field in the chain below throws. The catch then
            // swallows it, and the panel stays hidden.
            String[] mxdStationIdArray = mxdStationIds.split(",");
            JSONObject stationLineObject = new JSONObject(stationStatusResponse);
            JSONObject serverResponse = stationLineObject.optJSONObject("msptl_response");
            serverResponse = serverResponse.optJSONObject("server_response");
            JSONArray resourceArray = serverResponse.optJSONArray("resource_array");
            // Each resource is kept only if its service_code_array JSON text contains one of the
            // line ids. The match is a plain substring test on the serialised array.
            if (resourceArray.length() > 0) {
                for (int i = 0; i < resourceArray.length(); i++) {
                    JSONObject resourceObject = resourceArray.optJSONObject(i);
                    JSONArray serviceArray = resourceObject.optJSONArray("service_code_array");
                    if (serviceArray == null || !(serviceArray.length() > 0)) {
                        continue;
                    }
                    for (String mxdStationId : mxdStationIdArray) {
                        // The break after the first matching id makes sure one resource's statuses
                        // are appended only once, even if several ids match it.
                        if (serviceArray.toString().contains(mxdStationId)) {
                            JSONArray statusArray = resourceObject.optJSONArray("status_array");
                            if (statusArray.length() > 0) {
                                for (int j = 0; j < statusArray.length(); j++) {
                                    JSONObject statusObject = statusArray.optJSONObject(j);
                                    // For statuses [Good Service, Delays], the header becomes
                                    // "Good Service". The description becomes posted1, desc1, a
                                    // blank line, bold "Delays", posted2, desc2.
                                    if (j == 0) {
                                        issueHeader.setText(statusObject.optString("type"));
                                    } else {
                                        issueDescription.append("\n");
                                        issueDescription.append("\n");
                                        issueDescription.append(Html.fromHtml("<b>" + statusObject.optString("type") + "</b>"));
                                        issueDescription.append("\n");
                                    }
                                    issueDescription.append(statusObject.optString("posted"));
                                    issueDescription.append("\n");
                                    issueDescription.append(Utils.formatDetail(statusObject.optString("description")));
                                    // The panel is shown if any appended status type differs from
                                    // "Good Service". A resource with only good-service entries
                                    // leaves it hidden.
                                    if (!statusObject.optString("type").equals("Good Service")) {
                                        issueLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logFlurryEventTimed("Arrival Boards Screen", true);
        Analytics.setCurrentScreen(this, "Station - Countdown Clocks");
    }

    private void loadArrivals() {
        // When offline, no request is sent. The toast explains why, and the spinner is stopped
        // here because no callback will arrive.
        if (!Utils.isOnline(SubwayApplication.getAppContext())) {
            Toast.makeText(getActivity(), R.string.unavailable, Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The arrivals endpoint is queried by the station code that the active map's planner gives
        // for stationId, with 30000 as the request's timeout argument.
        new HttpRequest(this).start(BaseUrlHelper.buildUrl("arrivals", "clusterid:" + RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationCode(stationId)), 30000);
    }

    /**
     * Turns the cached arrivals for stationId into adapter rows. Each platform name is a header
     * row, followed by that platform's arrivals in cache order.
     */
    public final void filterArrivals() {
        arrivals.clear();
        ArrayList<Arrival> unFilteredArrivals = ArrivalCache.cache.get(stationId);
        if (unFilteredArrivals != null) {
            for (int i = 0; i < unFilteredArrivals.size(); i++) {
                // An arrival is kept only if its line equals one of the comma-split ids exactly.
                // With "L1,L3", an arrival on line "L3" stays and one on "L2" is dropped.
                if (Arrays.asList(mxdStationIds.split(",")).contains(unFilteredArrivals.get(i).getLine())) {
                    arrivals.add(unFilteredArrivals.get(i));
                }
            }
        }
        ArrayList<String> platforms = new ArrayList<>();
        for (int i = 0; i < arrivals.size(); i++) {
            String platform = arrivals.get(i).getPlatform();
            // This collects the distinct platform names in the order they first appear. The
            // TreeMap below then sorts them.
            if (!platforms.contains(platform)) {
                platforms.add(platform);
            }
        }
        final HashMap<String, ArrayList<Arrival>> listContent = new HashMap<>();
        for (String platform : platforms) {
            ArrayList tempList = new ArrayList<Arrival>();
            for (int i = 0; i < arrivals.size(); i++) {
                if (arrivals.get(i).getPlatform().equals(platform)) {
                    tempList.add(arrivals.get(i));
                }
            }
            listContent.put(platform, tempList);
        }
        // The TreeMap orders platforms by string. For platforms "2" and "1" the rows become header
        // "1", its arrivals, then header "2", its arrivals.
        TreeMap<String, ArrayList<Arrival>> sortView = new TreeMap<>(listContent);

        adapter.items.clear();
        if (sortView.size() > 0) {
            for(Map.Entry<String, ArrayList<Arrival>> entry: sortView.entrySet()){
                String key = entry.getKey();
                ArrayList<Arrival> value = entry.getValue();
                adapter.items.add(key);
                adapter.items.addAll(value);
            }
        }

        adapter.notifyDataSetChanged();
        // The empty message depends on the filtered arrivals, so a cache that holds only other
        // lines still shows "no results".
        if (arrivals.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.search_no_results);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(HttpRequest request, String response) {
        // The getActivity check skips work after the fragment is detached, because its views and
        // adapter would no longer be on screen.
        if (response != null) {
            if (getActivity() != null) {
                swipeRefresh.setRefreshing(false);
                AppLog.log("ArrivalBoardFragment", "response received, refreshed arrival boards");
                // The parsing is shared with the selection screen. A failed parse yields an empty
                // list, which replaces the cached entry.
                ArrivalCache.cache.put(stationId, ArrivalBoardSelectionFragment.parseArrivals(response));
                filterArrivals();
            }
        }
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
        if (getActivity() != null) {
            swipeRefresh.setRefreshing(false);
            // On failure the board is rebuilt from the existing cache, so earlier results stay
            // visible.
            filterArrivals();
        }
        e.printStackTrace();
    }

    @Override
    public void showMapFragment() {
        // Returns to the selection screen with the same station id and status JSON, which makes it
        // load arrivals again.
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", stationId);
        bundle.putString("station-status-response", stationStatusResponse);
        getHomeActivity().showFragment("ArrivalBoardSelectionFragment", bundle, null);
    }

    @Override
    public boolean shouldIndex() {
        // Navigates to the selection screen, then reports true to the caller.
        showMapFragment();
        return true;
    }

}
