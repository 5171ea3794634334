/*
 * Lists the lines serving one station with their live status so the user can pick a line's
 * departures. Arguments read in onCreateView supply the station, the map and an optional
 * prefetched status response, which parseStationStatus turns into status text, details and a JSON
 * lines array. The list adapter is built from the station's line indices and those lines.
 * onSuccess and onError later refresh the status views and the adapter. stationData must be set in
 * onCreate before onCreateView or onResume use it.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.linestatus.DepartureSelectorAdapter;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.comms.HttpRequest.RequestListener;
import uk.co.teldera.isubway.comms.HttpRequest.RequestState;

public class DepartureSelectorFragment extends BaseFragment implements RequestListener,SwipeRefreshLayout.OnRefreshListener {

  public int stationId;
  public int activeMap;
  
  public RoutePlanner stationData;
  public String statusResponse;
  public LinearLayout statusInfoLayout;
  public String statusText;
  public String detailsText;
  public JSONArray lines;
  public DepartureSelectorAdapter adapter;

  public short[] lineIndices;

  public DepartureSelectorFragment() {
  }

  /**
   * Any state other than REQUESTING or REQUEST_FAIL, such as REQUEST_SUCCESS, yields an empty
   * string.
   */
  public final String stateText(RequestState state) {
    String text = "";
    switch (state) {
      case REQUESTING:
        text = SubwayApplication.getAppContext().getString(R.string.request_updating);
        break;
      case REQUEST_FAIL:
        text = SubwayApplication.getAppContext().getString(R.string.unavailable);
        break;
    }
    return text;
  }

  /**
   * Expects the path response.now.station in statusResponse. Fields are assigned in order, so a
   * missing "detail" key leaves statusText updated while detailsText and lines keep earlier
   * values. A parse failure is only printed.
   */
  public final void parseStationStatus() {
    try {
      JSONObject station = new JSONObject(statusResponse).getJSONObject("response").getJSONObject("now").getJSONObject("station");
      statusText = station.getString("status");
      detailsText = station.getString("detail");
      lines = station.getJSONArray("lines");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onError(HttpRequest request, Exception e) {
    // Updates only once the view exists: both status views show the unavailable text, and the
    // adapter's requestState is left unchanged.
    if (statusInfoLayout != null) {
      ((TextView) statusInfoLayout.findViewById(R.id.station_status_info)).setText(stateText(RequestState.REQUEST_FAIL));
      ((TextView) statusInfoLayout.findViewById(R.id.station_status_details)).setText(stateText(RequestState.REQUEST_FAIL));
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onRefresh() {
  }

  @Override
  public void onSuccess(HttpRequest request, String response) {
    statusResponse = response;
    parseStationStatus();
    ((TextView) statusInfoLayout.findViewById(R.id.station_status_info)).setText(statusText);
    ((TextView) statusInfoLayout.findViewById(R.id.station_status_details)).setText(detailsText);
    // The adapter gets the success state, the parsed lines and freshly computed line indices
    // before it redraws.
    adapter.requestState = RequestState.REQUEST_SUCCESS;
    adapter.lineStatuses = lines;
    lineIndices = stationData.getLineIndices(stationId, false);
    adapter.lineIds = lineIndices;
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // The planner comes from StationInfoFragment.activeMap, not from this fragment's active-map
    // argument, which onCreateView reads later.
    stationData = RoutePlannerHolder.getPlanner( StationInfoFragment.activeMap );

    getHomeActivity().setDrawerEnabled(false);
    getHomeActivity().refreshMenu();

    setHasOptionsMenu( true );

    // onCreateView overwrites this restored id whenever arguments exist, and uses -1 if
    // "station-id" is absent.
    if( savedInstanceState != null ) {
      stationId = savedInstanceState.getInt("station_id");
    }
    super.onCreate( savedInstanceState );
  }

  @Override
  public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {
    // Removes existing menu items before the base class handles the menu.
    menu.clear();
    super.onCreateOptionsMenu( menu, inflater );
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.departure_selector_layout, container, false);

    // Uses the toolbar's current height as top padding to push content below it. A toolbar that
    // has not been laid out yet reports zero.
    rootView.setPadding(rootView.getPaddingStart(),getHomeActivity().toolbar.getHeight(),rootView.getPaddingEnd(),rootView.getPaddingBottom());

    Bundle args = this.getArguments();
    if (args != null) {
      stationId = args.getInt("station-id", -1);
      activeMap = args.getInt("active-map");

      statusResponse = args.getString("station-status-response");
      // A prefetched response lets the list show line statuses at once. Without one, lines is not
      // set here.
      if (statusResponse != null) {
        parseStationStatus();
      }
    }

    if(getActivity() != null) {
      getActivity().setTitle(RoutePlannerHolder.getPlanner(activeMap).getStationName(stationId));
    }

    lineIndices = stationData.getLineIndices(stationId, false);
    statusInfoLayout = rootView.findViewById(R.id.status_info);
    ListView listView = rootView.findViewById(R.id.line_status_list_view);
    adapter = new DepartureSelectorAdapter(this.getActivity(), lineIndices, lines);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new DepartureItemClickListener(this));
    // The status block starts hidden.
    statusInfoLayout.setVisibility(View.GONE);

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean shouldIndex() {
    // Navigates to the map screen as a side effect before returning true.
    showMapFragment();
    return true;
  }

  @Override
  public void showMapFragment() {
    getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new map is built on each resume and carries the current station name into the analytics
    // event.
    extras = new HashMap<>();
    extras.put( "station-name", stationData.getStationName( stationId ) );
    Analytics.logFlurryEventWithParamsTimed( "Departure Selector Fragment", extras, true );

    Analytics.setCurrentScreen(this, "Station - Departure Boards - Selection");
  }

}
