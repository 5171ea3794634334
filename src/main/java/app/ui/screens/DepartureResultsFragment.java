package app.ui.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.AppConstants.RequestState;
import uk.co.teldera.isubway.model.Departure;
import uk.co.teldera.isubway.model.DepartureFragmentRowItem;
import uk.co.teldera.isubway.model.Platform;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * Departure board for one station and line. Departures are fetched over HTTP, grouped into one
 * header row per direction followed by one row per destination, and pull-to-refresh fetches them
 * again.
 */
public class DepartureResultsFragment extends BaseFragment implements HttpRequest.RequestListener, SwipeRefreshLayout.OnRefreshListener {

    public int activeMap;
    public int stationId = -1;
    public Line line;
    public String statusResponse;
    public ListView listView;
    public HttpRequest departuresRequest;
    public HttpRequest lineStatusRequest;
    public RequestState departuresState = RequestState.IDLE;
    public RequestState lineStatusState = RequestState.IDLE;
    public RoutePlanner mapNetwork;
    public DepartureAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getHomeActivity().setDrawerEnabled(false);
        getHomeActivity().refreshMenu();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before super removes any items left in the menu, so this screen shows no
        // options items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.departure_results_activity_layout, container, false);
        // Top padding equals the toolbar height so the list starts below the toolbar; the height
        // reads 0 if the toolbar has not been laid out yet.
        rootView.setPadding(rootView.getPaddingStart(), getHomeActivity().toolbar.getHeight(), rootView.getPaddingEnd(), rootView.getPaddingBottom());
        swipeRefresh = rootView.findViewById(R.id.departures_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.accent_colour);

        listView = rootView.findViewById(R.id.departure_results_table);
        // onSuccess and onError tell the two requests apart by reference, so these fields must
        // keep the same instances while a request is running.
        departuresRequest = new HttpRequest(this);
        lineStatusRequest = new HttpRequest(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only allow pull-to-refresh when the list is scrolled to the top
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ?
                        0 : listView.getChildAt(0).getTop();
                // An empty list counts as being at the top, so refresh stays available when there
                // are no rows.
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        Bundle data = getArguments();

        if (data != null) {
            stationId = data.getInt("station-id");
            line = data.getParcelable("extra-line");
            statusResponse = data.getString("extra-status_response");
            activeMap = data.getInt("active-map");
            mapNetwork = RoutePlannerHolder.getPlanner(activeMap);
            // The rows are rebuilt in their saved order. Type 0 rows are appended plainly and any
            // other type goes through addHeader, because header positions are list indices.
            if (savedInstanceState != null) {
                adapter = new DepartureAdapter();
                listView.setAdapter(adapter);
                // States are restored by ordinal, so reordering the RequestState constants changes
                // what a saved value means. A key that was not saved reads as 0, the first
                // constant.
                departuresState = RequestState.values()[savedInstanceState.getInt("request_state_departures")];
                lineStatusState = RequestState.values()[savedInstanceState.getInt("request_state_line_status")];
                ArrayList<DepartureFragmentRowItem> rowItems = savedInstanceState.getParcelableArrayList("row_items");
                if (rowItems != null) {
                    for (DepartureFragmentRowItem item : rowItems) {
                        if (item.type == 0) {
                            adapter.rows.add(item);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.addHeader(item);
                        }
                    }
                }
                statusResponse = savedInstanceState.getString("status_response");
                adapter.notifyDataSetChanged();
                // This lets the next onResume skip the network call when the restored departures
                // were already complete.
                restored = true;
            }

            if (line != null)
                swipeRefresh.setColorSchemeColors(line.colour);
        }

        if (getActivity() != null) {
            getActivity().setTitle(RoutePlannerHolder.getPlanner(activeMap).getStationDisplayName(stationId));
        }

        // Counts visits per line name and stores the last line visited. A missing key reads as 0,
        // so the first visit stores 1. line is dereferenced here, so the arguments must carry
        // extra-line.
        SharedPreferences prefs = rootView.getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int targetNumberForDepartureBoards = prefs.getInt(line.name, 0) + 1;
        editor.putInt(line.name, targetNumberForDepartureBoards);
        editor.putString("LastLineVisited", line.name);
        editor.apply();

        return rootView;
    }

    /**
     * Opens the status/departures map screen for the same station and passes the last status
     * response along.
     */
    @Override
    public void showMapFragment() {

        Bundle data = new Bundle();
        data.putInt("station-id", stationId);
        data.putInt("active-map", activeMap);
        data.putString("station-status-response", statusResponse);

        getHomeActivity().showFragment("StatusDeparturesFragment", data, null);
    }

    @Override
    public boolean shouldIndex() {
        // Navigates to the map screen as a side effect and always returns true.
        showMapFragment();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both requests are cancelled and released. Afterwards both states and line are null, so
        // nothing that reads them may run after this point.
        if (departuresRequest != null) {
            departuresRequest.cancel();
            departuresRequest = null;
        }
        if (lineStatusRequest != null) {
            lineStatusRequest.cancel();
            lineStatusRequest = null;
        }
        departuresState = null;
        lineStatusState = null;
        line = null;
        listView = null;
    }

    @Override
    public void onPause() {
        // The requests are cancelled but kept, so onResume can start them again on the same
        // instances. The timed event ends here; it is started in onResume.
        if (departuresRequest != null) {
            departuresRequest.cancel();
        }
        if (lineStatusRequest != null) {
            lineStatusRequest.cancel();
        }
        Analytics.endTimedEvent("Departure Board Screen");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Departures are fetched on every resume, except the first resume after a restore whose
        // departures were already complete.
        if (!restored || departuresState != RequestState.REQUEST_COMPLETE) {
            requestDepartures();
            AppLog.log("MXDEPARTURE", "Refreshing data on resume.");
        }

        // Reset so that every later resume fetches again.
        restored = false;

        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LastAddedFragment", "DepartureResultsFragment");
            editor.apply();
        }

        // Starts the timed analytics event that onPause ends.
        extras = new HashMap<>();
        extras.put("station-name", RoutePlannerHolder.getPlanner(activeMap).getStationDisplayName(stationId));
        extras.put("line-name", line.name);
        Analytics.logFlurryEventWithParamsTimed("Departure Board Screen", extras, true);
        Analytics.setCurrentScreen(this, "Station - Departure Boards - Information");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only settled states are saved. A REQUESTING or FAILED state is left out, and on restore
        // the missing key reads as ordinal 0.
        if (departuresState == RequestState.REQUEST_COMPLETE || departuresState == RequestState.IDLE)
            outState.putInt("request_state_departures", departuresState.ordinal());
        if (lineStatusState == RequestState.REQUEST_COMPLETE || lineStatusState == RequestState.IDLE)
            outState.putInt("request_state_line_status", lineStatusState.ordinal());
        if (adapter != null) {
            // Rows are saved in display order. Header positions are not saved; they are rebuilt
            // from each row's type.
            outState.putParcelableArrayList("row_items", adapter.rows);
        }
        outState.putString("status_response", statusResponse);
    }

    /**
     * Marks the departures as requesting before anything can fail. Any exception while building or
     * starting the request goes to onError as a failed departures request.
     */
    public final void requestDepartures() {
        try {
            departuresState = RequestState.REQUESTING;
            String args = "stationcode:$1;lineid:$2";
            args = args.replace("$1", mapNetwork.getStationEntry(stationId).code);
            args = args.replace("$2", line.code);
            BaseUrlHelper.buildUrl("departures", args);

            // The URL is keyed by the station's cluster code from the planner for the active map.
            String arguments = "clusterid:";
            arguments += RoutePlannerHolder.getPlanner(activeMap).getStationCode(this.stationId);
            String url = BaseUrlHelper.buildUrl("departures", arguments);
            AppLog.log("MXREQUESTURL", url);
            departuresRequest.start(url, 30000);
        } catch (Exception e) {
            onError(departuresRequest, e);
        }
    }

    /**
     * Marks the matching request as failed. For departures, getCount and getView then show a
     * single "unavailable" row, so an adapter is created here if none exists yet. The refresh
     * spinner always stops.
     */
    @Override
    public void onError(HttpRequest request, Exception e) {
        RequestState state = RequestState.REQUEST_FAILED;
        e.printStackTrace();
        if (adapter == null) {
            adapter = new DepartureAdapter();
            listView.setAdapter(adapter);
        }
        if (request == departuresRequest) {
            departuresState = state;
            if (listView != null)
                adapter.notifyDataSetChanged();
        } else if (request == lineStatusRequest) {
            lineStatusState = state;
        }
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Adds one header row and one row per distinct destination. The platform name is split on " -
     * ": for example "Eastbound - 2" gives direction "Eastbound" and platform "2", and a name with
     * no separator gives an empty platform. Times must be integer minute strings, or parseInt
     * throws.
     */
    public final void addPlatform(Platform platform) {
        String direction = platform.name;
        String platformNumber = "";
        String[] split = direction.split(" - ");
        direction = split[0];
        if (split.length > 1) {
            platformNumber = split[1];
        }
        this.adapter.addHeader(new DepartureFragmentRowItem(direction, platformNumber, "", "", 1));
        ArrayList<String> destinations = new ArrayList<>();
        ArrayList<ArrayList<Integer>> times = new ArrayList<>();
        // Destinations keep first-seen order, and each one's times sit at the same index in the
        // times list. Departures with an empty time are skipped.
        for (Departure departure : platform.departures) {
            String destination = departure.destination;
            if (departure.time.isEmpty()) continue;

            if (destinations.contains(destination)) {
                times.get(destinations.indexOf(destination)).add(Integer.parseInt(departure.time));
            } else {
                destinations.add(destination);
                ArrayList<Integer> timesList = new ArrayList<>();
                timesList.add(Integer.parseInt(departure.time));
                times.add(timesList);
            }
        }
        for (int i = 0; i < destinations.size(); i++) {
            String destination = destinations.get(i);
            String timeText;
            String subTimeText = "";
            ArrayList<Integer> timesList = times.get(i);
            // Every destination is added together with a time, so each list has at least one
            // entry. Sorting puts the soonest time in the main column, and 0 shows as "due". For
            // example, times [7, 2, 12] give "2" plus the mins text, with the and-in text followed
            // by " 7, 12".
            Collections.sort(timesList);
            if (timesList.get(0) == 0) {
                timeText = getString(R.string.due);
            } else {
                timeText = String.format("%s %s", timesList.get(0).toString(), getString(R.string.mins));
            }
            if (timesList.size() > 1) {
                StringBuilder subTimeTextBuilder = new StringBuilder();
                subTimeTextBuilder.append(getString(R.string.and_in));
                for (int k = 1; k < timesList.size(); k++) {
                    // Every extra time except the last is followed by a comma.
                    if (k < timesList.size() - 1) {
                        subTimeTextBuilder.append(String.format(" %s,", timesList.get(k)));
                    } else {
                        subTimeTextBuilder.append(String.format(" %s", timesList.get(k)));
                    }
                }
                subTimeText = subTimeTextBuilder.toString();
            }
            this.adapter.rows.add(new DepartureFragmentRowItem(destination, "", timeText, subTimeText, 0));
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * A departures response replaces the adapter and is read from
     * msptl_response.server_response.fboard_result. Only events whose service prefix before ':'
     * equals line.code are kept, and each distinct full service value becomes one platform.
     */
    @Override
    public void onSuccess(HttpRequest request, String response) {
        RequestState state = RequestState.REQUEST_COMPLETE;

        if (request == departuresRequest) {
            departuresState = state;
            try {
                adapter = new DepartureAdapter();
                listView.setAdapter(adapter);
                JSONObject responseObj = new JSONObject(response)
                        .getJSONObject("msptl_response")
                        .getJSONObject("server_response")
                        .getJSONObject("fboard_result");
                JSONArray events = responseObj.getJSONArray("fboard_events");
                String requestTime = responseObj.optString("fboard_request_time");

                // An empty event list or a missing line is treated as a failure.
                if (events.length() > 0 && line != null) {
                    ArrayList<String> services = new ArrayList<>();
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        String sc = event.getString("service").split(":")[0];
                        if (sc.equals(line.code)) {
                            if (!services.contains(event.getString("service"))) {
                                services.add(event.getString("service"));
                            }
                        }
                    }
                    for (String service : services) {
                        Platform platform = new Platform();
                        StringBuilder directions = new StringBuilder();
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject event = events.getJSONObject(i);
                            String sc = event.getString("service").split(":")[0];
                            if (sc.equals(line.code)) {
                                if (event.getString("service").equals(service)) {
                                    if (event.has("departing_to")) {
                                        Departure departure = new Departure();
                                        departure.destination = event.getString("departing_to");
                                        // Each destination is added once to the " / "-joined
                                        // direction name. The check is a substring test, so a
                                        // destination contained in an earlier one is not appended
                                        // again.
                                        if (!directions.toString().contains(departure.destination)) {
                                            directions.append(departure.destination).append(" / ");
                                        }
                                        // Minutes until the train: sta if present, else std, else
                                        // an empty time. Both times are parsed as HH:mm:ss against
                                        // the request time and wrapped into one day. For example,
                                        // request 23:58:00 and sta 00:03:00 give -1435 minutes,
                                        // and floorMod by 1440 gives 5. A time 30 seconds before
                                        // the request truncates to 0, which shows as due.
                                        if (event.has("sta")) {
                                            String timeString = event.getString("sta");
                                            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                                            Date timeDate = format.parse(timeString);
                                            Date currentTime = format.parse(requestTime);
                                            long duration = timeDate.getTime() - currentTime.getTime();
                                            long diffInMinutes = Math.floorMod(TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.DAYS.toMinutes(1));
                                            departure.time = String.valueOf(diffInMinutes);
                                        } else if (event.has("std")) {
                                            String timeString = event.getString("std");
                                            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                                            Date timeDate = format.parse(timeString);
                                            Date currentTime = format.parse(requestTime);
                                            long duration = timeDate.getTime() - currentTime.getTime();
                                            long diffInMinutes = Math.floorMod(TimeUnit.MILLISECONDS.toMinutes(duration), TimeUnit.DAYS.toMinutes(1));
                                            departure.time = String.valueOf(diffInMinutes);
                                        } else {
                                            departure.time = "";
                                        }
                                        platform.departures.add(departure);
                                    }
                                }
                            }
                        }
                        // A service with no departing_to events gets no header.
                        if (directions.length() == 0) {
                            continue;
                        }
                        String name = directions.toString();
                        // Drops the trailing separator: "A / B / " becomes "A / B".
                        name = name.substring(0, name.length()-" / ".length());
                        platform.name = name;
                        addPlatform(platform);
                    }
                } else {
                    onError(departuresRequest, new Exception());
                }
                // A successful response that yields no rows also ends as REQUEST_FAILED, which
                // overrides the complete state set above.
                if (adapter.rows.isEmpty()) {
                    onError(departuresRequest, new Exception());
                }
            } catch (Exception e) {
                onError(departuresRequest, e);
            }
            // The list is refreshed whatever the outcome, so the failed row or the new rows
            // appear.
            if (listView != null)
                adapter.notifyDataSetChanged();
        } else if (request == lineStatusRequest) {
            lineStatusState = state;
            parseLineStatus(response);
        }
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        requestDepartures();
    }

    /**
     * Reads response.now.station.lines and compares each id with line.code, ignoring case. A null
     * body or malformed JSON is reported as a line-status failure.
     */
    public final void parseLineStatus(String json) {
        if (json != null) {
            try {
                JSONObject o = new JSONObject(json);
                JSONObject response = o.getJSONObject("response");
                JSONObject now = response.getJSONObject("now");
                JSONObject station = now.getJSONObject("station");
                JSONArray lines = station.getJSONArray("lines");
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject l = lines.getJSONObject(i);
                    String code = l.getString("id");
                    if (code.equalsIgnoreCase(line.code)) {
                    }
                }
            } catch (Exception e) {
                onError(lineStatusRequest, e);
            }
        } else {
            onError(lineStatusRequest, new Exception());
        }

    }

    /**
     * Rows form one flat list, and headerPositions holds the indices of the header rows within it.
     * Those indices stay valid only while rows are appended, never inserted or removed.
     */
    public class DepartureAdapter extends BaseAdapter {

        public final ArrayList<DepartureFragmentRowItem> rows;
        public final TreeSet<Integer> headerPositions = new TreeSet<>();
        public final LayoutInflater inflater;

        public DepartureAdapter() {
            rows = new ArrayList<>();
            inflater = (LayoutInflater) SubwayApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addHeader(DepartureFragmentRowItem item) {
            rows.add(item);
            // Recorded after the add, so this is the index of the new row.
            headerPositions.add(rows.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // A failed request shows a single "unavailable" row
            if (departuresState == RequestState.REQUEST_FAILED) {
                return 1;
            } else {
                return rows.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return rows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int position) {
            // Header rows are type 1 and content rows type 0, which is why getViewTypeCount
            // returns 2.
            return headerPositions.contains(position) ? 1 : 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {

            View rowView;
            // In the failed state the only row binds to the unavailable message without reading
            // rows, which may be empty.
            if (departuresState == RequestState.REQUEST_FAILED) {
                rowView = inflater.inflate(R.layout.departures_content_row, parent, false);
                bindRow(DepartureResultsFragment.this, rowView, null);
            } else {
                DepartureFragmentRowItem item = rows.get(i);
                boolean isHeader = headerPositions.contains(i);


                if (isHeader) {
                    rowView = inflater.inflate(R.layout.departures_header_row, parent, false);
                    // The header background takes the line colour, so line must still be set while
                    // the list is drawn.
                    rowView.setBackgroundColor(line.colour);

                    @SuppressLint("CutPasteId") TextView directionText = rowView.findViewById(R.id.departureHeaderDestination);
                    TextView platformText = rowView.findViewById(R.id.departureHeaderPlatform);

                    String unformattedPlatformText = item.subtitle;
                    String formattedPlatformText = unformattedPlatformText.toUpperCase(Locale.getDefault()); //Convert to all capital letters.

                    platformText.setText(formattedPlatformText);

                    // The four English direction names from the feed are replaced by localized
                    // strings. Any other title is shown as received, upper-cased in the default
                    // locale.
                    switch (item.title) {
                        case "Eastbound":
                            directionText.setText(getString(R.string.eastbound).toUpperCase());
                            break;
                        case "Westbound":
                            directionText.setText(getString(R.string.westbound).toUpperCase());
                            break;
                        case "Northbound":
                            directionText.setText(getString(R.string.northbound).toUpperCase());
                            break;
                        case "Southbound":
                            directionText.setText(getString(R.string.southbound).toUpperCase());
                            break;
                        default:
                            directionText.setText(item.title.toUpperCase(Locale.getDefault())); //Convert to all capital letters.
                    }

                } else {
                    rowView = inflater.inflate(R.layout.departures_content_row, parent, false);
                    bindRow(DepartureResultsFragment.this, rowView, item);
                }
            }

            return rowView;
        }
    }

    /**
     * A null item shows the "departures unavailable" message and clears both time columns. A main
     * time equal to the localized "due" string, the same string addPlatform writes, gets the
     * highlight colour.
     */
    public static void bindRow(DepartureResultsFragment fragment, View rootView, DepartureFragmentRowItem item) {
        TextView destinationText = rootView.findViewById(R.id.departureRowDestination);
        TextView minutesText = rootView.findViewById(R.id.departureRowShortTime);
        TextView andInText = rootView.findViewById(R.id.departureRowLongTime);

        if (item == null) {
            destinationText.setText(fragment.getString(R.string.departures_unavailable));
            minutesText.setText("");
            andInText.setText("");
            return;
        }
        destinationText.setText(item.title);
        if (item.shortTime.equalsIgnoreCase(fragment.getString(R.string.due))) {
            if (fragment.getActivity() != null)
                minutesText.setTextColor(fragment.getActivity().getColor(R.color.selected_station_start));
        }
        minutesText.setText(item.shortTime);
        andInText.setText(item.longTime);
    }

}
