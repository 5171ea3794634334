package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.data.FacilityAlert;
import app.linestatus.AlertsAdapter;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.barcelonametro.R;

/**
 * Shows the facility alerts for one station, built from a raw status response that arrives in the
 * fragment arguments.
 */
public class EeAlertsFragment extends BaseFragment {

	// Raw status response and the station it belongs to
	public String stationStatusResponse;
	public int stationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getHomeActivity().setDrawerIndicatorEnabled(false);
		getHomeActivity().refreshMenu();
		
		setHasOptionsMenu(true);

		// Get the arguments passed in from parent activity
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments the response stays null, so no adapter is set and only the empty
			// view can show.
			this.stationStatusResponse = args.getString("station-status-response");
			this.stationId = args.getInt("station-id");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout
		View root = inflater.inflate(R.layout.ee_alerts_layout, container, false);

		// The top padding equals the toolbar height so the list starts below the toolbar. It is 0
		// if the toolbar has not been measured yet.
		root.setPadding(root.getPaddingStart(), getHomeActivity().toolbar.getHeight(),
				root.getPaddingEnd(), root.getPaddingBottom());

		if (this.getActivity() != null) {
			// Set the station name to be displayed
			RoutePlanner stationData = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap);
			this.getActivity().setTitle(stationData.getStationDisplayName(this.stationId));
		}

		// The list view to display the updates
		ListView updatesList = root.findViewById(R.id.ee_list);

		// Set the no data string
		TextView emptyView = root.findViewById(R.id.ee_list_empty);
		// The empty view also shows when parsing fails or the facilities array is empty.
		updatesList.setEmptyView(emptyView);

		// If the response is not null parse it
		if (this.stationStatusResponse != null) {

			// All the facilities
			ArrayList<FacilityAlert> facilitiesList = new ArrayList<>();

			// A missing nested level makes optJSONObject return null, and the next call then
			// throws. Any exception ends parsing here, but alerts already added are still shown.
			try {

				// Parse the response to JSON object
				JSONObject stationStatusObject = new JSONObject(this.stationStatusResponse);
				JSONObject msptl_object = stationStatusObject.optJSONObject("msptl_response");
				JSONObject server_response = msptl_object.optJSONObject("server_response");
				JSONObject facilities_status_object = server_response.optJSONObject("facilities_status");

				// Check if the object has facilities_array
				if(facilities_status_object.has("facilities_array")){

					// Get the array of the facilities
					JSONArray facilities_array = facilities_status_object.optJSONArray("facilities_array");

					// Each array element becomes one alert. Missing keys give "" from optString
					// and false from optBoolean.
					for (int i=0;i<facilities_array.length();i++){

						// Get the facilities JSON object
						JSONObject currentFacility = facilities_array.getJSONObject(i);

						// Create a new alert
						FacilityAlert alert = new FacilityAlert();

						// These are the facility descriptions
						String typeOfFacility = currentFacility.optString("type");
						String dateCommencing = currentFacility.optString("date_commencing");
						String estimatedDate = currentFacility.optString("estimated_date_finishing");
						String reasonForAlert = currentFacility.optString("reason");
						String lineThatIsAffected = currentFacility.optString("affecting");

						alert.planned = currentFacility.optBoolean("planned");
						alert.affectedLines = currentFacility.optString("affects_lines");

						// Set the component to be displayed on the screen
						alert.type = typeOfFacility;
						alert.starts = dateCommencing;
						alert.finishes = estimatedDate;
						alert.reason = reasonForAlert;
						alert.affects = lineThatIsAffected;

						facilitiesList.add(alert);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The adapter is set even for an empty list, so the empty view appears in that case.
			AlertsAdapter adapter = new AlertsAdapter(getActivity(), R.layout.ee_alerts_item_layout, facilitiesList);
			updatesList.setAdapter(adapter);
			updatesList.invalidate();
		}
		
		return root;
	}

	@Override
	public boolean shouldIndex() {
		// Showing the station info hold fragment happens before indexing is reported as allowed.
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

		Analytics.logFlurryEventTimed("EE Alerts Screen", true);
		Analytics.setCurrentScreen(this, "Station - E & E Alerts");
	}

}
