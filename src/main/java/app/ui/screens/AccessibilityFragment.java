/*
 * Builds a station's accessibility screen: a ListView of per-platform rows placed between two
 * header views (title and access information) and two footer views (maps title and map rows).
 * Platform data comes from the static StationInfoHoldFragment.stationMasterData. loadStationData
 * turns it into merged StationDetails rows and shows or hides header and footer content; it runs
 * on resume and whenever the station master observer fires. refreshList repaints the adapter,
 * hides the progress bar and, when there are no rows, calls showEmptyMessage, which detaches the
 * adapter; the next load with data reattaches it. Tapping a row toggles its expanded flag, and
 * tapping a map row opens StationPdfFragment with the matching URL.
 */
package app.ui.screens;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.analytics.Analytics;
import app.data.StationDetails;
import app.linestatus.AccessibilityAdapter;
import app.transit.data.RoutePlannerHolder;
import station.json.StationJsonParser;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

public class AccessibilityFragment extends BaseFragment implements AdapterView.OnItemClickListener, StationInfoHoldFragment.StationMasterObserver, View.OnClickListener {
    public ListView listView;
    public AccessibilityAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so rows change by clearing and filling
     * this list and then calling notifyDataSetChanged; a new empty list is made in each onCreate.
     */
    public ArrayList<StationDetails> items;
    public View accessibilityHeader;
    public View subHeader;
    public View mapsItems;
    public TextView informationText;
    public View mapsHeader;
    /**
     * True only between an onCreate with saved state and the next onResume, which clears it.
     */
    public boolean restored;
    /**
     * Read from the "station-id" argument; stays 0 when the fragment has no arguments.
     */
    public int stationId;
    /**
     * Filled from the station's maps JSON in loadStationData; a blank value hides its row,
     * otherwise onClick passes it on as "pdfUrl".
     */
    public String threeDMapUrl;
    public String exitMapUrl;

    public final void loadStationData() {
        // Stays 0 when there is no station or no platform array, so the loop is skipped, items
        // ends empty and refreshList shows an empty message.
        int platformCount = 0;

        StationJsonParser station = StationInfoHoldFragment.stationMasterData;
        if (!(station == null || station.getPlatformArray() == null)) {
            platformCount = station.getPlatformArray().length();
        }

        // Rows are rebuilt from scratch on every load, so repeated observer updates do not
        // duplicate platforms.
        items.clear();

        for (int p = 0; p<platformCount; p++) {
            StationJsonParser.LinePlatform platform = station.getPlatform(p);
            StationDetails stationDet = new StationDetails();
            stationDet.platform = platform.json.optString("platform");
            stationDet.direction = platform.json.optString("direction");
            stationDet.lines = platform.json.optString("line");

            // Each rating falls back to 0 when its key is missing or not numeric.
            stationDet.footRating = platform.json.optInt("foot_rating", 0);
            stationDet.luggageRating = platform.json.optInt("luggage_rating", 0);
            stationDet.buggyRating = platform.json.optInt("buggy_rating", 0);

            stationDet.wheelchairRating = platform.json.optInt("wheelchair_rating", 0);
            stationDet.accessException = platform.json.optString("les_exception");
            stationDet.stairsInfo = platform.json.optString("accessibility_stairs_info");
            stationDet.platformsWithoutEscalators = StationJsonParser.capitalizeFirst(platform.json.optString("accessibility_platforms_without_escalators"));
            stationDet.gapUp = platform.json.optString("gap_up");
            stationDet.gap = platform.json.optString("the_gap");
            stationDet.groundLevel = StationJsonParser.capitalizeFirst(platform.json.optString("ground_level"));
            stationDet.stairsCount = platform.json.optString("accessibility_stairs_count");
            stationDet.timeToPlatform = platform.json.optString("time_to_platform");

            String repeatLine = station.getPlatform(p).json.optString("line");
            boolean addToList = true;

            // Platforms with the same direction and platform are merged into one row listing all lines
            for (StationDetails detail : this.items) {
                // Example: two entries both with direction "North" and platform "1" and lines "L1"
                // and "L3" give one row whose lines read "L1, L3"; the second StationDetails built
                // above is dropped.
                if (detail.direction.equals(station.getPlatform(p).json.optString("direction"))
                        && detail.platform.equals(station.getPlatform(p).json.optString("platform"))) {

                    detail.lines = detail.lines + ", " + repeatLine;

                    addToList = false;
                }
            }
            if (addToList) {
                this.items.add(stationDet);
            }
        }
        if (station != null) {
            // Once header or footer views exist, ListView wraps any adapter, even null, in a
            // HeaderViewListAdapter, so this cast depends on onCreateView having added them; a
            // null wrapped adapter means showEmptyMessage ran last.
            if (((HeaderViewListAdapter) this.listView.getAdapter()).getWrappedAdapter() == null) {
                // data after the empty message: the list and what the message changed come back
                this.listView.setAdapter(this.adapter);
                TextView name = accessibilityHeader.findViewById(R.id.accessibility_name);
                name.setText(R.string.accessibility);
                TextView mapsHeaderName = mapsHeader.findViewById(R.id.accessibility_name);
                mapsHeaderName.setText(R.string.maps);
                // Size 18 and bold undo the size 14, normal style that showEmptyMessage gives this
                // same title view.
                mapsHeaderName.setTextSize(18);
                mapsHeaderName.setTypeface(null, Typeface.BOLD);
                subHeader.findViewById(R.id.accessibility_information_title).setVisibility(View.VISIBLE);
                subHeader.findViewById(R.id.station_information_text).setVisibility(View.VISIBLE);
                mapsItems.findViewById(R.id.station_plan_row).setVisibility(View.VISIBLE);
                mapsItems.findViewById(R.id.exit_map_row).setVisibility(View.VISIBLE);
                mapsItems.findViewById(R.id.maps_divider_row1).setVisibility(View.VISIBLE);
                mapsItems.findViewById(R.id.maps_divider_row2).setVisibility(View.VISIBLE);
            }
            // The blank checks below only ever hide views; making them visible again happens only
            // in the restore block above.
            String infomationMsg = station.getBuilding().optString("access_into_station", "");
            threeDMapUrl = station.getMaps().optString("three_dimensional_map_url", "");
            exitMapUrl = station.getMaps().optString("exit_map_url", "");

            informationText.setText(infomationMsg);

            if (StationJsonParser.isBlankValue(infomationMsg)) {
                subHeader.findViewById(R.id.accessibility_information_title).setVisibility(View.GONE);
                subHeader.findViewById(R.id.station_information_text).setVisibility(View.GONE);
            }

            if (StationJsonParser.isBlankValue(threeDMapUrl)) {
                mapsItems.findViewById(R.id.station_plan_row).setVisibility(View.GONE);
            }

            if (StationJsonParser.isBlankValue(exitMapUrl)) {
                mapsItems.findViewById(R.id.exit_map_row).setVisibility(View.GONE);
            }

            // With both URLs blank the maps title is hidden too, so the footer shows no heading.
            if (StationJsonParser.isBlankValue(threeDMapUrl) && StationJsonParser.isBlankValue(exitMapUrl)) {
                mapsHeader.findViewById(R.id.accessibility_name).setVisibility(View.GONE);
            }
        }
        // -1 means no scroll target; refreshList also hides the progress bar that onResume showed.
        this.refreshList(-1);
    }

    /**
     * Looks the indicator up in the activity's view hierarchy, not this fragment's; does nothing
     * when detached or when the activity has no such view.
     */
    public final void showProgress(boolean show) {
        if (getActivity() != null) {
            ProgressBar progress = this.getActivity().findViewById(R.id.accessibility_request_indicator);

            if (progress != null) {
                int vis = ProgressBar.VISIBLE;
                if (!show) {
                    vis = ProgressBar.GONE;
                }
                progress.setVisibility(vis);
            }
        }
    }

    /**
     * Clears the list and shows the given message in the maps header,
     * hiding the information text and map rows.
     */
    public final void showEmptyMessage(int resource) {
        // Detaching the adapter is the marker loadStationData checks to decide whether the headers
        // need restoring.
        this.listView.setAdapter(null);
        TextView name = accessibilityHeader.findViewById(R.id.accessibility_name);
        // The top title switches to the combined accessibility_maps string, while the maps title
        // carries the message in smaller, normal type.
        name.setText(R.string.accessibility_maps);
        TextView mapsHeaderName = mapsHeader.findViewById(R.id.accessibility_name);
        mapsHeaderName.setText(resource);
        mapsHeaderName.setTextSize(14);
        mapsHeaderName.setTypeface(null, Typeface.NORMAL);
        subHeader.findViewById(R.id.accessibility_information_title).setVisibility(View.GONE);
        subHeader.findViewById(R.id.station_information_text).setVisibility(View.GONE);
        mapsItems.findViewById(R.id.station_plan_row).setVisibility(View.GONE);
        mapsItems.findViewById(R.id.exit_map_row).setVisibility(View.GONE);
        mapsItems.findViewById(R.id.maps_divider_row1).setVisibility(View.GONE);
        mapsItems.findViewById(R.id.maps_divider_row2).setVisibility(View.GONE);
    }

    /**
     * clickNumber is a ListView position that counts the headers and is used only for the scroll;
     * pass -1 to skip scrolling.
     */
    public final void refreshList(int clickNumber) {
        this.adapter.notifyDataSetChanged();
        if (clickNumber > -1) {
            this.listView.smoothScrollToPosition(clickNumber);
        }
        this.showProgress(false);
        // Example: a station with no platform entries ends here with no_connection while offline,
        // or with no_data while online.
        if (this.items.size() == 0) {
            if (getContext() != null && Utils.isOnline(getContext())) {
                this.showEmptyMessage(R.string.no_data);
            } else {
                this.showEmptyMessage(R.string.no_connection);
            }
        }
    }

    @Override
    public void onStationMasterUpdated() {
        // Fires when the shared station data changes, so the list refills without any user action.
        loadStationData();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        HashMap<String, String> extras = new HashMap<>();
        // The station name comes from the route planner for the active map and is sent with
        // whichever analytics event follows.
        extras.put("station-name", RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(this.stationId));
        // Both checks run, but a view matches at most one id, so at most one fragment is opened
        // per click.
        if (v.getId() == R.id.station_plan_row) {
            Analytics.logFlurryEventWithParams("3D map selected", extras);
            bundle = new Bundle();
            bundle.putString("pdfUrl", this.threeDMapUrl);
            bundle.putInt("station-id", this.stationId);
            getHomeActivity().showFragment("StationPdfFragment", bundle, null);
        }
        if (v.getId() == R.id.exit_map_row) {
            Analytics.logFlurryEventWithParams("Exit map selected", extras);
            bundle = new Bundle();
            bundle.putString("pdfUrl", this.exitMapUrl);
            bundle.putInt("station-id", this.stationId);
            getHomeActivity().showFragment("StationPdfFragment", bundle, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceArguments) {
        this.getHomeActivity().setDrawerEnabled(false);
        this.getHomeActivity().refreshMenu();

        setHasOptionsMenu(true);

        if (savedInstanceArguments != null) {
            this.restored = true;
        }

        // Created before onCreateView so the adapter can take the list by reference.
        this.items = new ArrayList<StationDetails>();

        super.onCreate(savedInstanceArguments);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        // Removes every item already in the menu before the super call.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceArguments) {
        final View rootView = inflater.inflate(R.layout.fragment_accessibility, container, false);
        // Top padding equals the toolbar's current height so the list starts below it; a toolbar
        // not yet measured gives 0.
        rootView.setPadding(rootView.getPaddingStart(),
                this.getHomeActivity().toolbar.getHeight(),
                rootView.getPaddingEnd(),
                rootView.getPaddingBottom());

        SwipeRefreshLayout swipeContainer = rootView.findViewById(R.id.acc_swipe_container_only);

        // Disabled so the pull-to-refresh gesture never fires on this screen.
        swipeContainer.setEnabled(false);

        this.listView = rootView.findViewById(R.id.accessibility_list);
        this.listView.setOnItemClickListener(this);

        // setAdapter is deferred to the end of this method, so the ListView wraps the adapter with
        // the headers and footers already in place.
        this.adapter = new AccessibilityAdapter(this.getActivity(), R.layout.accessibility_list_item, this.items);

        if (this.getActivity() != null) {

            LayoutInflater headerInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.accessibilityHeader = headerInflater.inflate(R.layout.accessibility_header, null, false);
            // Passing false for isSelectable keeps header clicks out of onItemClick, so the
            // positions it receives for rows start at 2.
            this.listView.addHeaderView(this.accessibilityHeader, "", false);
            TextView name = this.accessibilityHeader.findViewById(R.id.accessibility_name);
            name.setText(R.string.accessibility);

            LayoutInflater subHeaderInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.subHeader = subHeaderInflater.inflate(R.layout.accessibility_sub_header, null, false);
            this.listView.addHeaderView(this.subHeader, "", false);

            LayoutInflater mapsHeaderInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The maps title reuses the header layout, which is why both titles are found by
            // accessibility_name.
            this.mapsHeader = mapsHeaderInflater.inflate(R.layout.accessibility_header, null, false);
            // Footers follow the platform rows, so the maps section comes last in the scroll.
            this.listView.addFooterView(this.mapsHeader, "", false);
            TextView mapsName = this.mapsHeader.findViewById(R.id.accessibility_name);
            mapsName.setText(R.string.maps);

            LayoutInflater mapsItemsInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mapsItems = mapsItemsInflater.inflate(R.layout.accessibility_maps_items, null, false);
            this.listView.addFooterView(this.mapsItems, "", false);
        }

        // mapsItems is assigned only inside the block above, so these lookups need an attached
        // activity.
        LinearLayout stationPlanRow = mapsItems.findViewById(R.id.station_plan_row);
        LinearLayout exitMapRow = mapsItems.findViewById(R.id.exit_map_row);

        stationPlanRow.setOnClickListener(this);
        exitMapRow.setOnClickListener(this);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.stationId = arguments.getInt("station-id");
        }

        if (this.getActivity() != null) {
            String stationName = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(this.stationId);
            this.getActivity().setTitle(stationName);
        }

        // Points into the sub-header so loadStationData can set the access text directly.
        this.informationText = subHeader.findViewById(R.id.station_information_text);

        this.listView.setAdapter(this.adapter);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int clickNumber, long id) {
        // Two header views precede the adapter's items
        StationDetails detail = this.adapter.getItem(clickNumber - 2);
        // Example: a tap on list position 4 reads adapter item 2, flips its expanded flag, then
        // refreshList repaints and scrolls to position 4.
        if (detail != null) {
            detail.expanded = !detail.expanded;
        }

        this.refreshList(clickNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.setCurrentScreen(this, "Station - Accessibility");

        // Loads on a fresh start or when there are no rows; onCreate always makes a new empty
        // list, so a restored instance also loads on its first resume.
        if (!restored || this.items.isEmpty()) {
            showProgress(true);
            loadStationData();
        }
        // Cleared so later resumes reload the station data.
        restored = false;
    }

    @Override
    public boolean shouldIndex() {
        // Navigates to StationInfoHoldFragment as a side effect before returning true.
        this.showMapFragment();
        return true;
    }

    @Override
    public void showMapFragment() {
        getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
    }
}
