/*
 * Shows a list of upcoming trains for one station and line, fetched over HTTP and grouped under
 * direction headers. onResume and onRefresh both call fetchTimes, which builds the request from
 * the planner's station code and the line id. onSuccess uses the request's url tag to send the
 * body through parseTimes and sortByDirection into the arrivals or departures list. updateList
 * then copies arrivals, followed by departures, into the adapter. The adapter shows each entry's
 * wait from TrainTimeEntry.formatWait and a header only on the first row of each service.
 * fetchTimes only issues requests tagged "arrivals".
 */
package uk.co.teldera.isubway.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.analytics.Analytics;
import app.transit.data.RoutePlannerHolder;
import app.ui.screens.BaseFragment;
import app.ui.screens.StationInfoFragment;
import app.network.servertest.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/**
 * TrainTimeBoardFragment will show arrivals and departures for a station
 * The list is grouped under a header for each direction of service
 */
public class TrainTimeBoardFragment extends BaseFragment implements HttpRequest.RequestListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * From the "station-id" argument; the planner for StationInfoFragment.activeMap maps it to a
     * station code for the request and a name for the title.
     */
    public int stationId;
    /**
     * From the "line-id" argument and concatenated unchanged into the request code, so a null
     * value becomes the text "null".
     */
    public String lineId;

    /**
     * Both lists are final and refilled in place by onSuccess; getCombinedList always puts
     * arrivals before departures.
     */
    public final ArrayList<TrainTimeEntry> departures = new ArrayList<>();
    public final ArrayList<TrainTimeEntry> arrivals = new ArrayList<>();
    public TrainTimeAdapter adapter;
    /**
     * Empty-state label: shows please_wait until an update leaves no entries, then
     * search_no_results.
     */
    public TextView emptyView;

    /**
     * The declaration order sets the order of direction groups in sortByDirection, from inbound
     * first to westbound last.
     */
    public enum FBoardDirection {
        FBoardServiceInbound,
        FBoardServiceOutbound,
        FBoardServiceNorthbound,
        FBoardServiceSouthbound,
        FBoardServiceEastbound,
        FBoardServiceWestbound
    }

    @Override
    public void onRefresh() {
        fetchTimes();
    }

    /**
     * Refresh the information in the list
     */
    public final void updateList() {
        // The adapter is null until onCreateView has run; it is cleared and refilled from a fresh
        // combined copy.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(getCombinedList());
            adapter.notifyDataSetChanged();
        }

        // Also reached from onError, so a failed first request with both lists empty replaces
        // please_wait with the no-results text.
        if (getCombinedList().size() == 0 && emptyView != null) {
            emptyView.setText(R.string.search_no_results);
        }
    }

    /**
     * Put arrivals and departures on one list
     *
     * @return ArrayList of the combined arrivals and departures entries
     */
    public final ArrayList<TrainTimeEntry> getCombinedList() {
        // A new list each call, so callers can change it without touching arrivals or departures.
        ArrayList<TrainTimeEntry> list = new ArrayList<>(arrivals);
        list.addAll(departures);
        return list;
    }

    /**
     * Allocate the TrainTime instances with data from the JSON string
     *
     * @param response {@link String} train times result from server
     * @return {@link ArrayList} of {@link TrainTimeEntry}, empty if the response could not be parsed
     */
    public final ArrayList<TrainTimeEntry> parseTimes(String response) {
        ArrayList<TrainTimeEntry> list;
        String requestTime;

        list = new ArrayList<>();
        try {
            // Expects msptl_response.server_response.fboard_result.fboard_events. A missing level
            // makes getJSONObject or getJSONArray throw, and the catch below turns that into an
            // empty list, dropping entries already parsed.
            JSONObject list_message = new JSONObject(response).getJSONObject("msptl_response");
            JSONObject server_response = list_message.getJSONObject("server_response");
            JSONObject fboard_result = server_response.getJSONObject("fboard_result");

            if (null != fboard_result) {
                // The board's request time, or server_response_time when that is blank, is copied
                // into every entry as the base for minutesUntil.
                requestTime = fboard_result.optString("fboard_request_time");
                if (null == requestTime || requestTime.length() == 0)
                    requestTime = fboard_result.optString("server_response_time");

                JSONArray fboard_events = fboard_result.getJSONArray("fboard_events");
                for (int loop = 0; loop < fboard_events.length(); loop++) {
                    JSONObject event = fboard_events.getJSONObject(loop);
                    TrainTimeEntry entry = new TrainTimeEntry();
                    entry.requestTime = requestTime;

                    entry.destination = event.optString("departing_to");
                    String service = event.optString("service");                        // this determines the direction
                    if (service.length() > 0) {
                        // Only the text after the last colon is kept, e.g. "L1:northbound" gives
                        // "northbound"; a value without a colon is kept whole, and an empty one
                        // leaves service as "".
                        String[] split = service.split(":");
                        entry.service = split[split.length - 1];                                     // the direction, e.g. inbound or northbound
                    }

                    String eta = event.optString("eta");        // time string 13:48
                    String etd = event.optString("etd");        // time string 13:48
                    String sta = event.optString("sta");        // time string 13:48
                    String std = event.optString("std");        // time string 13:48

                    // put etd and eta into expected time
                    if (eta.length() > 0) {
                        entry.expectedTime = eta;
                    } else if (etd.length() > 0) {
                        entry.expectedTime = etd;
                    }

                    // put sta and std into scheduled time
                    if (sta.length() > 0)
                        entry.scheduledTime = sta;
                    else
                        entry.scheduledTime = std;

                    list.add(entry);
                }
            }
        } catch (Exception jsonException) {
            // Any parse failure yields an empty list, so the caller replaces its entries with
            // nothing.
            AppLog.error("TrainTimeBoardFragment", "no train times found");
            list.clear();
        }

        return list;
    }

    /**
     * start fetching the arrival times for the station and line
     */
    public final void fetchTimes() {
        // Builds the code as "stationcode:<code>;lineid:<lineId>", e.g. code 123 and line L1 give
        // "stationcode:123;lineid:L1". The request's url field is then set to the short tag
        // "arrivals", separate from the full URL passed to start, so onSuccess can tell which list
        // to fill.
        HttpRequest request = new HttpRequest(this);
        String stringCode = "stationcode:" + (RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap)).getStationCode(stationId) + ";lineid:" + lineId;
        String url = BaseUrlHelper.buildUrl("arrivals", stringCode);
        request.url = "arrivals";
        AppLog.debug("TrainTimeBoardFragment", "url = " + url);
        request.start(url, 30000);
    }

    /**
     * Group the entries by direction, each group sorted by the minutes until the train
     */
    public final ArrayList<TrainTimeEntry> sortByDirection(ArrayList<TrainTimeEntry> list) {
        // Makes one pass over the input per direction in enum order. getDirection returns a value
        // for every entry, so each entry lands in exactly one group and the size is kept.
        ArrayList<TrainTimeEntry> newList = new ArrayList<>();
        FBoardDirection directions[] = FBoardDirection.values();
        for (FBoardDirection direction : directions) {
            ArrayList<TrainTimeEntry> subList = new ArrayList<>();
            for (TrainTimeEntry entry : list) {
                if (entry.getDirection() == direction) {
                    subList.add(entry);
                }
            }
            // Each key is minutesUntil of the expected time, or of the scheduled time when there
            // is no estimate. a - b puts sooner trains first: with request time 13:40, expected
            // 13:48 gives 8 and scheduled 13:45 gives 5, so the 5 comes first.
            Collections.sort(subList, new Comparator<TrainTimeEntry>() {
                @Override
                public int compare(TrainTimeEntry e1, TrainTimeEntry e2) {
                    String et1 = e1.expectedTime != null ? e1.expectedTime : e1.scheduledTime;
                    int a = e1.minutesUntil(et1);
                    String et2 = e2.expectedTime != null ? e2.expectedTime : e2.scheduledTime;
                    int b = e2.minutesUntil(et2);
                    return a - b;
                }
            });
            newList.addAll(subList);
        }
        return newList;
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
        // Changes neither list; it only redraws the current data, which may bring up the
        // no-results text.
        updateList();
    }

    @Override
    public void onSuccess(HttpRequest request, String response) {
        // Ignored when the body is null or the fragment is no longer attached to an activity.
        if (response != null && getActivity() != null) {
            // The request's url tag, not the full URL, chooses which list is replaced; any other
            // tag changes neither list but still redraws the view.
            if (request.url.equals("arrivals")) {
                arrivals.clear();
                ArrayList<TrainTimeEntry> parsedList = parseTimes(response);
                arrivals.addAll(sortByDirection(parsedList));
            } else if (request.url.equals("departures")) {
                departures.clear();
                ArrayList<TrainTimeEntry> parsedList = parseTimes(response);
                departures.addAll(sortByDirection(parsedList));
            }

            updateList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            stationId = bundle.getInt("station-id");
            lineId = bundle.getString("line-id");
        }
        getHomeActivity().setDrawerEnabled(false);
        getHomeActivity().refreshMenu();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before handing it to the superclass.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.train_times_layout, container, false);
        // The top padding equals the toolbar's current height so the list starts below it; a
        // toolbar that has not yet been laid out reports 0.
        view.setPadding(view.getPaddingStart(),
                getHomeActivity().toolbar.getHeight(),
                view.getPaddingEnd(),
                view.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        }

        ListView listView = view.findViewById(R.id.arrival_list);
        emptyView = view.findViewById(R.id.arrival_board_empty);
        // As the list's empty view, this label shows please_wait until the adapter has items.
        if (emptyView != null) {
            emptyView.setText(R.string.please_wait);
            listView.setEmptyView(emptyView);
        }

        // A new adapter is made with each view; it stays empty until updateList fills it.
        adapter = new TrainTimeAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume sends a new request, so coming back to the screen reloads the board.
        fetchTimes();
        Analytics.logFlurryEventTimed("Train Times Screen", true);
    }

    @Override
    public void showMapFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", stationId);
        getHomeActivity().showFragment("TrainTimeLineFragment", bundle, null);
    }

    @Override
    public boolean shouldIndex() {
        showMapFragment();
        return true;
    }

    /**
     * TrainTimeEntry holds the information about a single arrival or departure
     */
    public class TrainTimeEntry {
        public String destination;
        public String expectedTime;
        public String scheduledTime;
        public String requestTime;
        /**
         * Starts as "" so getDirection and the adapter's header test never see null when the
         * response has no service.
         */
        public String service = "";

        /**
         * Matching ignores case; any other text, including "", falls through to westbound.
         */
        public TrainTimeBoardFragment.FBoardDirection getDirection() {
            if (service.equalsIgnoreCase("inbound")) {
                return FBoardDirection.FBoardServiceInbound;
            } else if (service.equalsIgnoreCase("outbound")) {
                return FBoardDirection.FBoardServiceOutbound;
            } else if (service.equalsIgnoreCase("northbound")) {
                return FBoardDirection.FBoardServiceNorthbound;
            } else if (service.equalsIgnoreCase("southbound")) {
                return FBoardDirection.FBoardServiceSouthbound;
            } else if (service.equalsIgnoreCase("eastbound")) {
                return FBoardDirection.FBoardServiceEastbound;
            } else {
                return FBoardDirection.FBoardServiceWestbound;
            }
        }

        /**
         * Turns "HH:mm" strings into minutes since midnight and returns then minus now, e.g. 13:40
         * and 13:48 give 8. If requestTime has no colon both sides are 0 and the result is 0. If
         * only thenTime has none, then counts as 0. Fields after the minutes are ignored, a
         * non-numeric hour or minute throws NumberFormatException, and a time past midnight gives
         * a negative result: 23:58 to 00:03 gives -1435.
         */
        public int minutesUntil(String thenTime) {
            int nowMinutes, thenMinutes = 0;
            int difference;
            String[] rt = requestTime.split(":");
            if (rt.length > 1) {
                nowMinutes = (Integer.valueOf(rt[0]) * 60) + Integer.valueOf(rt[1]);
                rt = thenTime.split(":");
                if (rt.length > 1) {
                    thenMinutes = (Integer.valueOf(rt[0]) * 60) + Integer.valueOf(rt[1]);
                }
            } else {
                nowMinutes = 0;
                thenMinutes = 0;
            }

            difference = thenMinutes - nowMinutes;
            return difference;
        }

        /**
         * Format the Arrival or Departure time
         * Shows "due" when no minutes are left, otherwise how many minutes to wait, or the value passed in
         */
        public String formatWait(String clock) {
            // 0 shows the due text, a positive wait such as 8 shows "8" plus the mins text, and a
            // negative wait shows the clock string as given. With a blank requestTime every entry
            // reads as due.
            int difference = minutesUntil(clock);
            if (difference == 0)
                return getString(R.string.due);
            else if (difference > 0)
                return difference + " " + getString(R.string.mins);
            else
                return clock;
        }
    }

    /**
     * This adapter will show the arrivals and departures grouped under a direction header
     * <p>
     * The fields in the entry are:
     * Destination
     * Whether the time is expected or scheduled
     * When they arrive/depart (in x minutes)
     * The direction header for the first entry of each direction
     */
    public class TrainTimeAdapter extends ArrayAdapter<TrainTimeEntry> {
        /**
         * Taken once from the context in the constructor and reused for every row inflated in
         * getView.
         */
        public final LayoutInflater inflater;

        /**
         * Cached data holder for performance
         */
        public class ViewHolder {
            public TextView stopName;
            public TextView status;
            public TextView time;
            public LinearLayout header;
            public TextView direction;
        }

        public TrainTimeAdapter() {
            // Uses the host activity as the context; getView inflates the item layout itself
            // rather than relying on the superclass.
            super(getHomeActivity(), R.layout.train_time_item_layout);
            inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row without a holder tag is inflated again instead of being reused.
            if (convertView == null || convertView.getTag() == null) {
                convertView = inflater.inflate(R.layout.train_time_item_layout, null);
                holder = new ViewHolder();
                holder.stopName = convertView.findViewById(R.id.train_time_line_stop);
                holder.status = convertView.findViewById(R.id.train_time_status);
                holder.time = convertView.findViewById(R.id.train_time_time);
                holder.header = convertView.findViewById(R.id.train_time_header_layout);
                holder.direction = convertView.findViewById(R.id.train_time_direction);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TrainTimeEntry time = getItem(position);
            if (time != null) {
                holder.stopName.setText(time.destination);
                // The status and wait come from the expected time when one is present, otherwise
                // from the scheduled time.
                boolean expected = time.expectedTime != null;
                holder.status.setText(expected ? R.string.expected : R.string.scheduled);
                if (expected)
                    holder.time.setText(time.formatWait(time.expectedTime));
                else
                    holder.time.setText(time.formatWait(time.scheduledTime));

                // show the direction header for the first train of each direction
                String service = time.service;
                // Finds the first combined entry with the same service string and shows a header
                // only if that entry is this row; with services [inbound, inbound, outbound], rows
                // 0 and 2 get headers. This relies on getCombinedList matching the adapter
                // position for position, which updateList sets up. The match uses the exact
                // string, while the label uses the case-insensitive getDirection.
                ArrayList<TrainTimeEntry> list = getCombinedList();
                boolean showHeader = false;
                for (int loop = 0; loop < list.size(); loop++) {
                    if (list.get(loop).service.equals(service)) {
                        showHeader = position == loop;
                        break;
                    }
                }

                if (showHeader) {
                    holder.header.setVisibility(View.VISIBLE);
                    // Every enum value has a case, so a visible header always gets a label.
                    switch (time.getDirection()) {
                        case FBoardServiceInbound:
                            holder.direction.setText(R.string.inbound);
                            break;
                        case FBoardServiceOutbound:
                            holder.direction.setText(R.string.outbound);
                            break;
                        case FBoardServiceNorthbound:
                            holder.direction.setText(R.string.northbound);
                            break;
                        case FBoardServiceSouthbound:
                            holder.direction.setText(R.string.southbound);
                            break;
                        case FBoardServiceEastbound:
                            holder.direction.setText(R.string.eastbound);
                            break;
                        case FBoardServiceWestbound:
                            holder.direction.setText(R.string.westbound);
                            break;
                    }
                } else {
                    holder.header.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
