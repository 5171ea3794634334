/*
 * Shows first and last departure times for one line at one station, grouped by weekday. onCreate
 * builds seven DaySchedule entries in DAYS_OF_WEEK order, and onCreateView binds them to a
 * FirstLastAdapter and starts an HTTP request for the station. The result arrives in onSuccess or
 * onError, which set the adapter's serviceState and redraw. parseLines fills the shared schedules
 * list in place, so its index order must stay aligned with DAYS_OF_WEEK.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.data.DaySchedule;
import app.data.ServiceTime;
import app.linestatus.FirstLastAdapter;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

public class FirstLastFragment extends BaseFragment implements HttpRequest.RequestListener, AdapterView.OnItemClickListener {

    public ListView listView;
    public int stationId;
    public FirstLastAdapter adapter;
    /**
     * One entry per weekday. Index i corresponds to DAYS_OF_WEEK[i], and parseLines relies on this
     * when it calls schedules.get(day).
     */
    public ArrayList<DaySchedule> schedules;
    public HttpRequest httpRequest;
    public Line line;

    public static final String[] DAYS_OF_WEEK = {
            "monday","tuesday","wednesday","thursday","friday","saturday","sunday"
    };

    // Fills the schedules from the first matching line; returns false when no line matched
    public final boolean parseLines( JSONArray linesJson , boolean useLineName ) throws JSONException {

        for (int i = 0; i <linesJson.length(); i++) {

            JSONObject line = linesJson.getJSONObject(i);
            String name = line.getString( "line_name" );
            // The first pass matches by line name and the second by line code. A Line whose code
            // is "ferry" matches a response entry named "SIF" on either pass.
            if ( (name.equalsIgnoreCase(this.line.name) && useLineName) || (name.equalsIgnoreCase(this.line.code) && !useLineName) || (this.line.code.equalsIgnoreCase("ferry") && name.equalsIgnoreCase("SIF"))) {

                JSONArray dirArray = line.getJSONArray( "directions" );
                for (int direction = 0; direction < dirArray.length(); direction++) {

                    JSONObject directionJson = dirArray.getJSONObject(direction);

                    String dirName = dirArray.getJSONObject(direction).getString("direction");

                    JSONArray daysOfWeek = directionJson.getJSONArray("days_of_week");

                    // For each weekday in DAYS_OF_WEEK order, the first days_of_week entry with
                    // that name is merged into schedules at the same index. For example, a
                    // "Saturday" entry lands in schedules.get(5).
                    for ( int day = 0; day < DAYS_OF_WEEK.length; day++ ) {

                        String currentDay = DAYS_OF_WEEK[day];
                        for ( int dayCheck = 0; dayCheck < daysOfWeek.length(); dayCheck++ ) {

                            JSONObject weekJson = daysOfWeek.getJSONObject(dayCheck);

                            String dayName = weekJson.optString("day_of_week");

                            if ( dayName.equalsIgnoreCase(currentDay) ) {

                                DaySchedule dayOfWeek = schedules.get( day );

                                // Either array may be absent. optJSONArray then gives null, and
                                // that list is left unchanged.
                                JSONArray firstArray = weekJson.optJSONArray("first_events");
                                JSONArray lastArray = weekJson.optJSONArray("last_events");

                                if (firstArray != null) {
                                    ArrayList<ServiceTime> trainFirsts = parseEvents( firstArray, dirName );
                                    // Events are appended, not replaced, so several directions for
                                    // the same day accumulate in one list.
                                    dayOfWeek.firstDepartures.addAll( trainFirsts );
                                }

                                if (lastArray != null) {

                                    ArrayList<ServiceTime> trainLasts = parseEvents( lastArray, dirName );
                                    dayOfWeek.lastDepartures.addAll( trainLasts );
                                }

                                // Re-sorting after each merge keeps both lists ordered by the
                                // DaySchedule comparator as directions are added.
                                Collections.sort( dayOfWeek.firstDepartures, dayOfWeek.new TimeComparator() );
                                Collections.sort( dayOfWeek.lastDepartures, dayOfWeek.new TimeComparator() );

                                break;
                            }
                        }
                    }
                }

                // Returns after the first matching line, even if that line had no directions, so
                // later matching lines in the array are not read.
                return true;
            }
        }

        return false;
    }

    /**
     * Turns each event object into a ServiceTime. A missing time or destination becomes an empty
     * string, and a missing suspected_24hr_service flag becomes false.
     */
    public final ArrayList<ServiceTime> parseEvents(JSONArray eventArray, String directionName) throws JSONException {
        ArrayList<ServiceTime> trainEventTimes = new ArrayList<ServiceTime>();
        for ( int time = 0; time < eventArray.length(); time++ ) {

                    ServiceTime serviceTime = new ServiceTime();
                    String trainTime = eventArray.getJSONObject(time).optString("time","");
                    String destination = eventArray.getJSONObject(time).optString("destination","");
                    boolean suspected = eventArray.getJSONObject(time).optBoolean("suspected_24hr_service",false);
                    serviceTime.time = trainTime;
                    serviceTime.place = destination;
                    serviceTime.allDay = suspected;
                    trainEventTimes.add(serviceTime);
                }
                return trainEventTimes;
    }

    /**
     * Redraws from the adapter's current data. A position of -1 skips scrolling, and every caller
     * in this class passes -1.
     */
    public final void refreshList( int position ) {

        adapter.notifyDataSetChanged();
        if ( position > -1 ) {
            listView.smoothScrollToPosition( position );
        }
    }

    @Override
    public void onError(HttpRequest request, Exception errorResponseMessage) {
        // A failed request changes only the adapter state; the schedules keep whatever they held
        // before.
        adapter.serviceState = HttpRequest.RequestState.REQUEST_FAIL;
        refreshList(-1);
    }

    @Override
    public void onSuccess(HttpRequest request, String responseMessage) {
        try {
            // The lines array sits under msptl_response.server_response.lines. A missing level
            // throws JSONException, which is handled below as a failure.
            JSONObject msptlResponse = new JSONObject(responseMessage);
            JSONObject msptlServerResponse = msptlResponse.getJSONObject("msptl_response");
            JSONObject msptlServerLinesResponse = msptlServerResponse.getJSONObject("server_response");
            JSONArray linesJson = msptlServerLinesResponse.getJSONArray("lines");

            // Clearing first stops a repeated response from appending duplicate times to the same
            // day lists.
            for (DaySchedule day : schedules) {
                day.firstDepartures.clear();
                day.lastDepartures.clear();
            }
            // Matching tries the line name first and falls back to the line code only when no name
            // matched.
            if ( !parseLines( linesJson, true ) ) {
                parseLines( linesJson, false );
            }

            adapter.serviceState = HttpRequest.RequestState.REQUEST_SUCCESS;

        } catch (JSONException e ) {
            // If parsing stops here, the lists may be left cleared or partly filled.
            e.printStackTrace();
            adapter.serviceState = HttpRequest.RequestState.REQUEST_FAIL;
        }
        refreshList(-1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHomeActivity().setDrawerIndicatorEnabled( false );
        getHomeActivity().refreshMenu();
        // The fragment expects the "station-id" and "extra-line" arguments that LineSelectFragment
        // supplies; parseLines reads line.name and line.code.
        Bundle args = getArguments();
        if ( args != null ) {
            stationId = args.getInt("station-id");
            line = args.getParcelable("extra-line");
        }

        schedules = new ArrayList<>();
        for ( int day = 0; day < DAYS_OF_WEEK.length; day++ ) {

            DaySchedule dayOfWeek = new DaySchedule();
            String weekDay = DAYS_OF_WEEK[day];
            // getWeekdays returns localized names indexed by the Calendar day constants, so each
            // key is mapped to its constant rather than to its loop position. For example,
            // "monday" takes days[Calendar.MONDAY], which is index 2.
            String[] days = new DateFormatSymbols().getWeekdays();
            dayOfWeek.dayName =
                    weekDay.equalsIgnoreCase("monday") ? days[Calendar.MONDAY] :
                            weekDay.equalsIgnoreCase("tuesday") ? days[Calendar.TUESDAY] :
                                    weekDay.equalsIgnoreCase("wednesday") ? days[Calendar.WEDNESDAY] :
                                            weekDay.equalsIgnoreCase("thursday") ? days[Calendar.THURSDAY] :
                                                    weekDay.equalsIgnoreCase("friday") ? days[Calendar.FRIDAY] :
                                                            weekDay.equalsIgnoreCase("saturday") ? days[Calendar.SATURDAY] :
                                                                    weekDay.equalsIgnoreCase("sunday") ? days[Calendar.SUNDAY] : null;

            // Every day starts expanded, and onItemClick toggles this flag per row.
            dayOfWeek.expanded = true;
            schedules.add( day , dayOfWeek );
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view =
                inflater.inflate(R.layout.first_last_fragment_layout, container, false);
        // Top padding is set to the toolbar's current height so the list starts below it.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        if (getActivity() != null) {

            getActivity().setTitle(RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        }

        setHasOptionsMenu(true);

        listView = view.findViewById( R.id.first_last_list );
        listView.setOnItemClickListener( this );
        // The adapter wraps the same schedules list that onSuccess later fills, so
        // notifyDataSetChanged is enough to show new times.
        adapter = new FirstLastAdapter( getActivity() , R.layout.first_last_list_item, schedules );
        listView.setAdapter( adapter );

        // The endpoint is built from "firstlasttrains" and "clusterid:" plus the station code from
        // the active map's planner.
        String clusterId = "clusterid:" + RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationCode(stationId);
        String url = BaseUrlHelper.buildUrl("firstlasttrains", clusterId);
        if ( httpRequest == null ) {
            httpRequest = new HttpRequest( FirstLastFragment.this );
        }
        httpRequest.start( url , 30000 );
        adapter.serviceState = HttpRequest.RequestState.REQUESTING;
        refreshList( -1 );

        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DaySchedule day = adapter.getItem(position);
        if ( day != null ) {
            // Flips the tapped day's expanded flag. A null item leaves the flags unchanged, but
            // the list is still redrawn.
            if ( day.expanded ) {
                day.expanded = false;
            } else {
                day.expanded = true;
            }
        }

        adapter.notifyDataSetChanged();
        if ( position > -1 ) {
            listView.smoothScrollToPosition( position );
        }
        listView.smoothScrollToPosition( position );
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.setCurrentScreen( this, "Station - First & Last - Information" );
    }

    @Override
    public boolean shouldIndex() {
        showMapFragment();
        return true;
    }

    @Override
    public void showMapFragment() {
        // Only the station id is passed, so "FirstLastLineFragment" receives the station but not
        // the line.
        Bundle mapArgs = new Bundle();
        mapArgs.putInt("station-id", stationId);
        getHomeActivity().showFragment("FirstLastLineFragment", mapArgs, null);
    }
}
