/*
 * Shows a selected route search result as tabs in a pager that the user can't swipe. The summary
 * tab is always present; the map and street-map tabs are added only when the result exists, has at
 * least one leg and is not dirty. The result is read from RouteState.selectedRoute on create and
 * again on start. If it is null on start, showMapFragment leaves this screen for the route
 * planner. Otherwise showMapFragment swaps this fragment for a RoutePlannerSelectFragment built
 * from the result's origin and destination.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.journey.results.RouteSearchState;
import app.map.route.RouteMapFragment;
import app.transit.data.RouteState;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.NonSwipeableViewPager;

public class RoutePlannerResultBaseFragment extends BaseFragment {
	public View rootView;
	public RouteSearchState routeResult;

	/**
	 * Keeps fragments and titles as parallel lists indexed by pager position, so each fragment
	 * must be added together with its title.
	 */
	public class ResultsPagerAdapter extends FragmentPagerAdapter {
		public final List<Fragment> fragments = new ArrayList<>();
		public final List<String> titles = new ArrayList<>();

		public ResultsPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.titles.get(position);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.routeResult = RouteState.selectedRoute;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_route_planner_result_base, container, false);
		this.rootView.setPadding(this.rootView.getPaddingStart(), getHomeActivity().toolbar.getHeight(), this.rootView.getPaddingEnd(), this.rootView.getPaddingBottom());
		getHomeActivity().setDrawerIndicatorEnabled(false);
		NonSwipeableViewPager viewPager = (NonSwipeableViewPager) this.rootView.findViewById(R.id.viewpager);
		// Uses the child fragment manager, so the tab fragments belong to this fragment rather
		// than to the activity.
		ResultsPagerAdapter viewPagerAdapter = new ResultsPagerAdapter(getChildFragmentManager());
		Fragment summaryFragment = new RoutePlannerResultFragment();
		RouteMapFragment routeMapFragment = new RouteMapFragment();
		// The route map tab reports back to this fragment through its listener field.
		routeMapFragment.listener = this;
		Fragment streetMapFragment = new StreetMapFragment();
		String summaryTitle = getString(R.string.route_tab_title_summary);
		viewPagerAdapter.fragments.add(summaryFragment);
		viewPagerAdapter.titles.add(summaryTitle);
		// the map tab is only offered for a clean result with legs
		if (!(this.routeResult == null || this.routeResult.legs.size() <= 0 || this.routeResult.dirty)) {
			String mapTitle = getString(R.string.route_tab_title_map);
			viewPagerAdapter.fragments.add(routeMapFragment);
			viewPagerAdapter.titles.add(mapTitle);
			viewPagerAdapter.fragments.add(streetMapFragment);
			viewPagerAdapter.titles.add(getString(R.string.route_tab_title_street_map));
		}
		viewPager.setAdapter(viewPagerAdapter);
		TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tab_layout);
		if (getContext() != null) {
			tabLayout.setBackgroundColor(getContext().getColor(R.color.primary_colour));
			tabLayout.setTabTextColors(getContext().getColor(R.color.route_result_unselected), getContext().getColor(R.color.route_result_selected));
		}
		tabLayout.setupWithViewPager(viewPager);
		// Runs once: on the toolbar's next layout the listener removes itself and then sets the
		// top padding to the toolbar's final height. That height may still be 0 when onCreateView
		// runs.
		getHomeActivity().toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (RoutePlannerResultBaseFragment.this.getHomeActivity() != null) {
					RoutePlannerResultBaseFragment.this.getHomeActivity().toolbar.removeOnLayoutChangeListener(this);
					RoutePlannerResultBaseFragment.this.rootView.setPadding(RoutePlannerResultBaseFragment.this.rootView.getPaddingStart(), RoutePlannerResultBaseFragment.this.getHomeActivity().toolbar.getHeight(), RoutePlannerResultBaseFragment.this.rootView.getPaddingEnd(), RoutePlannerResultBaseFragment.this.rootView.getPaddingBottom());
				}
			}
		});
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the action bar title with argument 0 each time the screen resumes.
		setActionBarTitle(0);
		getHomeActivity().hideRedDotBadge();
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The result is read again because RouteState.selectedRoute may have changed while the
		// fragment was stopped. For example, when it is null here, showMapFragment shows
		// RoutePlannerFragment.
		this.routeResult = RouteState.selectedRoute;
		if (this.routeResult == null) {
			showMapFragment();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean shouldIndex() {
		// Leaves this screen through showMapFragment before reporting true.
		showMapFragment();
		return true;
	}

	@Override
	public void showMapFragment() {
		if (this.routeResult != null) {
			if (getActivity() != null) {
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The remove and the add are committed in one transaction, so the select fragment
				// takes this fragment's place in the holder.
				transaction.remove(this);
				transaction.add(R.id.home_fragment_holder, RoutePlannerSelectFragment.newInstance(this.routeResult.origin, this.routeResult.destination, RouteState.selectedTimeZone, true, 3), "RoutePlannerSelectFragment");
				transaction.commit();
			}
			return;
		}
		// With no result, the planner screen is shown with no arguments.
		getHomeActivity().showFragment(RoutePlannerFragment.TAG, null, null);
	}
}
