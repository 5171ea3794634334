/*
 * Builds the rows of a station's information and facilities list from the shared station JSON in
 * StationInfoHoldFragment.stationMasterData. loadFacilities clears items and appends, in order,
 * the text rows, one general-facilities summary and one ticketing block per ticket office, then
 * notifies the adapter. onCreate creates the items list, and onCreateView wraps it in the adapter
 * and does the first load. Later reloads come through onStationMasterUpdated whenever the holder
 * reports new station data. When nothing can be built, a placeholder header and message are shown
 * instead, chosen by whether the device is online.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.data.FacilityHeaderItem;
import app.data.FacilityListEntry;
import app.data.FacilityListItem;
import app.data.FacilitySubHeaderItem;
import app.data.GeneralFacilitiesItem;
import app.data.TicketMachinesItem;
import app.linestatus.ListItemAdapter;
import app.transit.data.RoutePlannerHolder;
import station.json.StationJsonParser;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public class StationFacilitiesFragment extends BaseFragment implements StationInfoHoldFragment.StationMasterObserver {

    /**
     * Read from the "station-id" argument; this class uses it only to look up the screen title.
     */
    public int stationId;
    public ListView listView;
    /**
     * Wraps the items list itself, so every change to items must be followed by
     * notifyDataSetChanged.
     */
    public ListItemAdapter facilitiesAdapter;
    /**
     * Created once in onCreate and refilled in place by loadFacilities, never replaced, because
     * the adapter holds this same list.
     */
    public ArrayList<FacilityListEntry> items;

    /**
     * Precondition: items and facilitiesAdapter must already be set, which onCreate and
     * onCreateView do; any earlier call hits a null.
     */
    public final void loadFacilities() {

        items.clear();

        // Static data shared with the holder fragment; when it is null the list stays empty and
        // the placeholder branch below runs.
        StationJsonParser stationJson = StationInfoHoldFragment.stationMasterData;
        if(stationJson != null) {

            JSONObject building = null;
            try {
                // The "building-array" object only gates the whole section, while the fields
                // themselves are read through getBuilding(). A missing or non-object value leaves
                // building null and adds nothing.
                building = stationJson.getStation().getJSONObject("building-array");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(building != null) {

                FacilityHeaderItem stationInfoHeader = new FacilityHeaderItem();
                stationInfoHeader.title = getString(R.string.station_information_title);
                items.add(stationInfoHeader);

                // Each optional text row is added only when its field is not blank by
                // isBlankValue; optString yields "" for a missing key. These blocks set the
                // display order: description, history, travel tip, look out for, fun fact.
                if(!StationJsonParser.isBlankValue(stationJson.getBuilding().optString("description"))) {
                    FacilityListItem stationInfo = new FacilityListItem();
                    stationInfo.name = getString(R.string.facilities_description);
                    stationInfo.body = stationJson.getBuilding().optString("description");
                    items.add(stationInfo);
                }

                if(!StationJsonParser.isBlankValue(stationJson.getBuilding().optString("history"))) {
                    FacilityListItem stationInfo = new FacilityListItem();
                    stationInfo.name = getString(R.string.facilities_history);
                    stationInfo.body = stationJson.getBuilding().optString("history");
                    items.add(stationInfo);
                }

                if(!StationJsonParser.isBlankValue(stationJson.getBuilding().optString("traveltip"))) {
                    FacilityListItem stationInfo = new FacilityListItem();
                    stationInfo.name = getString(R.string.facilities_travel_tip);
                    stationInfo.body = stationJson.getBuilding().optString("traveltip");
                    items.add(stationInfo);
                }

                if(!StationJsonParser.isBlankValue(stationJson.getBuilding().optString("lookoutfor"))) {
                    FacilityListItem stationInfo = new FacilityListItem();
                    stationInfo.name = getString(R.string.facilities_lookout_for);
                    stationInfo.body = stationJson.getBuilding().optString("lookoutfor");
                    items.add(stationInfo);
                }

                if(!StationJsonParser.isBlankValue(stationJson.getBuilding().optString("fun_fact"))) {
                    FacilityListItem stationInfo = new FacilityListItem();
                    stationInfo.name = getString(R.string.facilities_fun_fact);
                    stationInfo.body = stationJson.getBuilding().optString("fun_fact");
                    items.add(stationInfo);
                }

                FacilityHeaderItem facilitiesHeader = new FacilityHeaderItem();
                facilitiesHeader.title = getString(R.string.station_facility_title);
                items.add(facilitiesHeader);

                FacilitySubHeaderItem generalHeader = new FacilitySubHeaderItem();
                generalHeader.title = getString(R.string.facilities_general);
                items.add(generalHeader);

                GeneralFacilitiesItem generalFacilities = new GeneralFacilitiesItem();

                Context context = getActivity();

                // Number of platforms, 0 when there is no platform array; the same variable is
                // reused below for the ticketing count.
                int counter = 0;
                if (stationJson.getPlatformArray() != null) {
                    counter = stationJson.getPlatformArray().length();
                }

                int wifiCounter = 0;
                int mobileCounter = 0;
                int waitingCounter = 0;

                for (int i = 0; i < counter; i++) {
                    StationJsonParser.LinePlatform linePlatform = stationJson.getPlatform(i);

                    // Per-platform flags are compared without case; for mobile signal both "yes"
                    // and "some" count as present.
                    if (linePlatform.json.optString("wifi_available").equalsIgnoreCase("yes")) {
                        wifiCounter++;
                    }

                    if (linePlatform.json.optString("mobile_signal").equalsIgnoreCase("yes")
                            || linePlatform.json.optString("mobile_signal").equalsIgnoreCase("some")) {
                        mobileCounter++;
                    }

                    if (linePlatform.json.optString("waiting_room").equalsIgnoreCase("yes")) {
                        waitingCounter++;
                    }
                }

                // Each count maps to no when 0, yes when every platform matches, and partial
                // otherwise. For example, wifi on 2 of 3 platforms gives partial. With no
                // platforms, counter is 0, so every field gives no.
                if (wifiCounter == 0) {
                    generalFacilities.wifi = context.getString(R.string.no);
                } else if (wifiCounter == counter) {
                    generalFacilities.wifi = context.getString(R.string.yes);
                } else {
                    generalFacilities.wifi = context.getString(R.string.partial);
                }

                if (mobileCounter == 0) {
                    generalFacilities.mobileSignal = context.getString(R.string.no);
                } else if (mobileCounter == counter) {
                    generalFacilities.mobileSignal = context.getString(R.string.yes);
                } else {
                    generalFacilities.mobileSignal = context.getString(R.string.partial);
                }

                if (waitingCounter == 0) {
                    generalFacilities.waitingRoom = context.getString(R.string.no);
                } else if (waitingCounter == counter) {
                    generalFacilities.waitingRoom = context.getString(R.string.yes);
                } else {
                    generalFacilities.waitingRoom = context.getString(R.string.partial);
                }

                // Building values are shown as stored with only the first letter capitalized; lift
                // and escalator counts are copied unchanged as strings.
                generalFacilities.bikeRack = StationJsonParser.capitalizeFirst(stationJson.getBuilding().optString("bike_rack"));
                generalFacilities.taxiRank = StationJsonParser.capitalizeFirst(stationJson.getBuilding().optString("taxi_rank"));
                generalFacilities.carPark = StationJsonParser.capitalizeFirst(stationJson.getBuilding().optString("car_park"));

                generalFacilities.liftCount = stationJson.getBuilding().optString("lift_count");
                generalFacilities.escalatorCount = stationJson.getBuilding().optString("escalator_count");

                String toiletsDetails = stationJson.getBuilding().optString("toilets_details");
                // Non-empty free-text toilet details take priority. Otherwise a yes or no flag
                // picks a localized default, and any other value, including a missing key, leaves
                // toilets empty.
                if (toiletsDetails.length() == 0) {
                    if (stationJson.getBuilding().optString("toilets").equalsIgnoreCase("yes")) {
                        generalFacilities.toilets = context.getString(R.string.facilities_toilets_default_yes);
                    } else if (stationJson.getBuilding().optString("toilets").equalsIgnoreCase("no")) {
                        generalFacilities.toilets = context.getString(R.string.facilities_toilets_default_no);
                    } else {
                        generalFacilities.toilets = "";
                    }
                } else {
                    generalFacilities.toilets = StationJsonParser.capitalizeFirst(toiletsDetails);
                }

                generalFacilities.shops = StationJsonParser.capitalizeFirst(stationJson.getBuilding().optString("shops_businesses"));

                String clickCollect = StationJsonParser.capitalizeFirst(stationJson.getBuilding().optString("click_collect"));
                generalFacilities.clickCollect = clickCollect;
                // A "no" click-and-collect value, in any case, is replaced by a localized default
                // string; other values are kept as capitalized.
                if (null != clickCollect && clickCollect.equalsIgnoreCase("no")) {
                    generalFacilities.clickCollect = context.getString(R.string.facilities_click_default_no);
                }

                items.add(generalFacilities);

                counter = 0;
                if (stationJson.getTicketingArray() != null) {
                    counter = stationJson.getTicketingArray().length();
                }

                // Each ticketing entry adds one subheader and one machines row. The subheader
                // title falls back to "Main Entrance" when the office name key is absent.
                for (int i = 0; i < counter; i++) {

                    FacilitySubHeaderItem ticketingHeader = new FacilitySubHeaderItem();
                    ticketingHeader.title = stationJson.getTicketingArray().optJSONObject(i).optString("ticket_office_name", "Main Entrance");
                    items.add(ticketingHeader);

                    TicketMachinesItem ticketMachine = new TicketMachinesItem();

                    JSONObject ticket = null;
                    ticket = stationJson.getTicketingArray().optJSONObject(i);

                    // Machine, gate, ATM and payphone counts are copied as raw strings, "" for any
                    // absent key.
                    ticketMachine.regularMachines = ticket.optString("regular_machines");
                    ticketMachine.miniMachines = ticket.optString("mini_machines");
                    ticketMachine.quickMachines = ticket.optString("quick_machines");
                    ticketMachine.paperMachines = ticket.optString("paper_machines");

                    ticketMachine.gatesRegularCount = ticket.optString("gates_regular_count");
                    ticketMachine.gatesWideCount = ticket.optString("gates_wide_count");
                    ticketMachine.gatesLuggageCount = ticket.optString("gates_luggage_count");
                    ticketMachine.gatesLuggageFlapsCount = ticket.optString("gates_luggage_flaps_count");

                    ticketMachine.atmCount = ticket.optString("atm_count");
                    ticketMachine.payphoneCount = ticket.optString("payphone_count");

                    items.add(ticketMachine);
                }
            }
        }

        // Notifies once after the normal build; the empty case below notifies again after adding
        // its placeholder rows.
        facilitiesAdapter.notifyDataSetChanged();

        // Items can only be empty here when the station data or the building object was missing,
        // since otherwise at least two headers and the general row are added.
        if(items.size() == 0){

            // Online picks the no-data message and offline picks the no-connection message; both
            // rows are transparent with an empty body and list dividers hidden.
            if ( (getContext() != null) && (Utils.isOnline(getContext())) ) {

                FacilityHeaderItem noFacilities = new FacilityHeaderItem();
                noFacilities.title = getString(R.string.station_facilities);
                items.add(noFacilities);

                listView.setDividerHeight(0);
                FacilityListItem noData = new FacilityListItem();
                noData.name = getString(R.string.no_facility_data);
                noData.body = "";
                noData.transparent = true;
                items.add(noData);

            }else{

                FacilityHeaderItem noFacilities = new FacilityHeaderItem();
                noFacilities.title = getString(R.string.station_facilities);
                items.add(noFacilities);

                listView.setDividerHeight(0);
                FacilityListItem noData = new FacilityListItem();
                noData.name = getString(R.string.no_facility_connection);
                noData.body = "";
                noData.transparent = true;
                items.add(noData);

            }

            facilitiesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStationMasterUpdated() {
        // Rebuilds the whole list from scratch whenever the holder fragment reports changed
        // station data.
        loadFacilities();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Disables the drawer and its toolbar indicator while this screen is created.
        getHomeActivity().setDrawerIndicatorEnabled(false);
        getHomeActivity().setDrawerEnabled(false);

        Bundle bundle =  getArguments();
        if(bundle != null) {
            stationId = bundle.getInt("station-id");
        }

        // Must exist before onCreateView builds the adapter over it.
        items = new ArrayList<FacilityListEntry>();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_station_facilities, container, false);

        // Top padding is set to the toolbar's current height so the list starts below it;
        // getHeight returns 0 if the toolbar has not been laid out yet.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        // Title comes from the planner for StationInfoFragment.activeMap, the static map id that
        // fragment keeps.
        if(getActivity() != null)
            getActivity().setTitle(RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));


        listView = (ListView)view.findViewById(R.id.station_facilities_list);

        facilitiesAdapter = new ListItemAdapter(getActivity(), items);
        listView.setAdapter(facilitiesAdapter);

        loadFacilities();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.setCurrentScreen(this, "Station - Information Screen");
    }

    @Override
    public void showMapFragment() {
        // Returns to the StationInfoHoldFragment screen through the home activity.
        getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
    }

    @Override
    public boolean shouldIndex() {
        // Navigates back to the holder as a side effect before reporting true.
        showMapFragment();
        return true;
    }
}
