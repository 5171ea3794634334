/*
 * Reacts to map tab changes on the station map fragment. Selecting a tab clears overlays, restyles
 * the tab, ends the timed analytics event for the map being left, and switches to the map at the
 * tab's position. Deselecting only restyles the tab.
 */
package app.map.route;

import com.google.android.material.tabs.TabLayout;

import app.ui.screens.StationInfoHoldFragment;
import app.analytics.Analytics;

public class MapTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final StationMapFragment fragment;

    public MapTabSelectedListener(StationMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        StationMapFragment fragment = this.fragment;
        fragment.clearOverlays();

        fragment.styleTab(tab, true);

        // activeMap still names the map being left at this point, because switchMap runs last.
        if (fragment.activeMap == 0) {
            Analytics.endTimedEvent("Map Standard");
        } else {
            Analytics.endTimedEvent("Map Secondary");
        }

        if (fragment.getHomeActivity() != null &&
                fragment.getHomeActivity().getCurrentFragment() instanceof StationInfoHoldFragment) {
            fragment.resetMapView();
        }

        fragment.switchMap(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        this.fragment.styleTab(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) { }
}
