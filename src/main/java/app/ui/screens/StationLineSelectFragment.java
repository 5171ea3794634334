/*
 * Lists the lines serving one station and opens a train-time board for the chosen line. onCreate
 * reads the station id from its arguments and tries to open the timetable for a Line passed as
 * extra-line. It then fetches the station's line indices from the planner for
 * StationInfoFragment.activeMap. onCreateView binds those indices to a LineAdapter. A row tap
 * resolves its index back to a Line and goes through openLineTimetable, which logs analytics and
 * passes the station id and line code to TrainTimeBoardFragment. onResume and onPause start and
 * end a timed analytics event.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import app.analytics.Analytics;
import app.transit.data.RoutePlannerHolder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.utils.Utils;

public class StationLineSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * With no arguments this keeps its default 0, which is not -1, so lineIndices is still looked
     * up for station 0.
     */
    public int stationId;

    /**
     * Planner indices of the station's lines, shared with the adapter and with onItemClick; left
     * unset when stationId is -1.
     */
    public short[] lineIndices;
    /**
     * Resolves each line index to a Line through the active map's planner every time a row or item
     * is requested, without caching Line objects.
     */
    public class LineAdapter extends BaseAdapter {

        public final short[] lineIndices;
        /**
         * Row views found once and stored as the row's tag, so recycled rows skip findViewById.
         */
        public class LineViewHolder {
            public TextView nameView;
            public View colourView;
            public ImageView iconView;
        }

        public LineAdapter(short[] lineIndices) {
            this.lineIndices = lineIndices;
        }

        @Override
        public int getCount() {
            return lineIndices.length;
        }

        @Override
        public Object getItem(int position) {
            return RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine(lineIndices[position]);
        }

        @Override
        public long getItemId(int position) {
            // The planner index doubles as the row id.
            return lineIndices[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LineViewHolder holder;

            // A new row is inflated and tagged only when no recycled view is offered; otherwise
            // the holder comes back from the tag.
            if (convertView == null) {
                convertView = getHomeActivity().getLayoutInflater().inflate(R.layout.first_last_line_row, parent, false);

                holder = new LineViewHolder();
                holder.nameView = convertView.findViewById(R.id.row_name);
                holder.colourView = convertView.findViewById(R.id.line_colour);
                holder.iconView = convertView.findViewById(R.id.line_icon);
                convertView.setTag(holder);
            } else {
                holder = (LineViewHolder) convertView.getTag();
            }

            Line line = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine(lineIndices[position]);

            holder.nameView.setText(line.name);
            holder.iconView.setImageDrawable(Utils.getLineIcon(line));
            // The row layout has both an icon and a colour view; this screen always shows the icon
            // and hides the colour.
            holder.iconView.setVisibility(View.VISIBLE);
            holder.colourView.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Logs the station and line names, then opens TrainTimeBoardFragment keyed by station id and
     * the line's code rather than its planner index.
     */
    public void openLineTimetable(final int stationId, final Line line) {
        final HashMap<String, String> details = new HashMap<>();
        details.put("station-name", RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        details.put("line-name", line.name);
        Analytics.logFlurryEventWithParams("Train Time Line Selected", details);

        Bundle extras = new Bundle();
        extras.putInt("station-id", stationId);
        extras.putString("line-id", line.code);
        getHomeActivity().showFragment("TrainTimeBoardFragment", extras, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getHomeActivity().setDrawerEnabled(false);
        getHomeActivity().refreshMenu();
        setHasOptionsMenu(true);

        Bundle args = getArguments();

        if (args != null) {
            // -1 marks a missing station id and skips the line lookup below.
            stationId = args.getInt("station-id", -1);
            try {
                // getParcelable gives null when extra-line is absent; line.name then throws inside
                // openLineTimetable, the catch only prints the trace, and the list is still built.
                Line line = args.getParcelable("extra-line");
                openLineTimetable(stationId, line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (stationId != -1) {
            lineIndices = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLineIndices(stationId, false);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_line_select, container, false);
        // Top padding is set to the toolbar's height at this moment so the list starts below the
        // toolbar.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        }

        ListView listView = view.findViewById(R.id.line_selection_list);
        listView.setAdapter(new LineAdapter(lineIndices));
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same array the adapter was given, so it maps directly to the tapped
        // line.
        Line lineData = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine(lineIndices[position]);
        openLineTimetable(stationId, lineData);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before the base class handles it.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        HashMap<String, String> details = new HashMap<>();
        details.put("station-name", RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId));
        // Starts a timed event under the name that onPause passes to endTimedEvent, so each resume
        // is paired with the next pause.
        Analytics.logFlurryEventWithParamsTimed("TrainTimeLineFragment", details, true);

        super.onResume();
    }

    @Override
    public void onPause() {
        Analytics.endTimedEvent("TrainTimeLineFragment");
        super.onPause();
    }

    @Override
    public void showMapFragment() {
        getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
    }

    @Override
    public boolean shouldIndex() {
        // Navigates to StationInfoHoldFragment as a side effect before returning true.
        showMapFragment();
        return true;
    }
}
