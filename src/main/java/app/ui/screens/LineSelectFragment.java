/*
 * Lists the lines serving one station and opens the first and last trains screen for the tapped
 * line. onCreate reads the station id and fetches that station's line codes from the active map's
 * planner. onCreateView wraps those codes in a LineAdapter, which resolves each code to a Line for
 * its name and colour. onResume starts a timed analytics event that onPause ends under the same
 * name.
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

public class LineSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Loaded only when stationId is not -1, the default used when the argument bundle lacks
	 * "station-id".
	 */
	public short[] lineCodes;
	
	public int stationId;

	@Override
	public void onCreate(Bundle bundle) {
		
		getHomeActivity().setDrawerIndicatorEnabled( false );
		getHomeActivity().refreshMenu();
		setHasOptionsMenu( true );

		if ( getArguments() != null ) {

			stationId = getArguments().getInt("station-id",-1);
		}
		
		// -1 means the key was absent. With no argument bundle at all, stationId keeps its field
		// default of 0 and is still looked up.
		if ( stationId != -1 ) {
			lineCodes = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLineIndices(stationId, false);
		}
		
		super.onCreate( bundle );
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		View view = inflater.inflate( R.layout.fragment_station_line_select , container , false );
		view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

		if ( getActivity() != null ) {

			getActivity().setTitle( RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName(stationId) );
		}

		ListView lineList = view.findViewById( R.id.line_selection_list );
		LineAdapter lineAdapter = new LineAdapter( lineCodes );
		lineList.setAdapter( lineAdapter );
		lineList.setOnItemClickListener( this );
		
		return view;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		
		// position indexes lineCodes directly, matching the adapter, which reads the same array.
		Line line = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine( lineCodes[position] );

		HashMap<String,String> eventParams = new HashMap<>();
		eventParams.put("station-name", RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName( stationId ) );
		eventParams.put("line-name",line.name);

		Analytics.logFlurryEventWithParams( "First Last Line Selected", eventParams );
		
		// These are the "station-id" and "extra-line" keys that FirstLastFragment.onCreate reads
		// to pick the station and line.
		Bundle mapArgs = new Bundle();
		mapArgs.putInt( "station-id" , stationId );
		mapArgs.putParcelable( "extra-line" , line );
		getHomeActivity().showFragment("FirstLastFragment", mapArgs, null);
	}

	@Override
	public void onPause() {
		// Closes the timed event started in onResume; the name must match the one passed there.
		Analytics.endTimedEvent( "FirstLastLineFragment" );
		super.onPause();
	}

	@Override
	public void onResume() {

		HashMap<String,String> eventParams = new HashMap<>();
		eventParams.put("station-name", RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getStationName( stationId ) );
		// true marks this as a timed event, which onPause ends.
		Analytics.logFlurryEventWithParamsTimed("FirstLastLineFragment", eventParams, true );
		Analytics.setCurrentScreen( this, "Station - First & Last - Selection" );

		super.onResume();
	}

	@Override
	public boolean shouldIndex() {
		showMapFragment();
		return true;
	}

	@Override
	public void showMapFragment() {
		// Shows "StationInfoHoldFragment" with no arguments, so it receives no station id from
		// here.
		getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
	}
	
	/**
	 * Adapter over an array of line codes. Item ids are the codes themselves, and each item is the
	 * Line the active planner returns for that code.
	 */
	public class LineAdapter extends BaseAdapter {
		
		public final short[] lineCodes;

		public LineAdapter(short[] lineCodes) {
			this.lineCodes = lineCodes;
		}
		
		@Override
		public int getCount() {
			return lineCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine( lineCodes[position] );
		}

		@Override
		public long getItemId(int position) {
			return lineCodes[position];
		}

		/**
		 * Reuses a recycled row through the LineViewHolder stored in its tag, so findViewById runs
		 * only when a new row is inflated. Every row shows the line's colour block and hides the
		 * icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LineViewHolder holder;
			
			if ( convertView == null ) {
				
				LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
				convertView = inflater.inflate( R.layout.first_last_line_row , parent , false );
				
				holder = new LineViewHolder();
				holder.nameView = convertView.findViewById(R.id.row_name);
				holder.colourView = convertView.findViewById(R.id.line_colour);
				holder.iconView = convertView.findViewById(R.id.line_icon);
				convertView.setTag( holder );
				
			} else {
				
				holder = (LineViewHolder) convertView.getTag();
			}
			
			Line line = RoutePlannerHolder.getPlanner(StationInfoFragment.activeMap).getLine( lineCodes[position] );
			holder.nameView.setText( line.name );
			holder.colourView.setBackgroundColor( line.colour );
			holder.iconView.setVisibility( View.GONE );
			holder.colourView.setVisibility( View.VISIBLE );
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views and is stored as that row's tag.
		 */
		public class LineViewHolder {

			public TextView nameView;
			public View colourView;
			public ImageView iconView;

		}
	}
}
