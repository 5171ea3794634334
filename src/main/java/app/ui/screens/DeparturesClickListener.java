/*
 * Opens the station departures screen on tap. Each click rebuilds the fragment's extras map with
 * the current station name, logs an analytics event with it, and builds a bundle from the same
 * extras. It then adds the station id, the active map and the fragment's stored status JSON, and
 * asks the home activity to show the departures fragment.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import app.analytics.Analytics;
import app.util.MessageBuilder;

public final class DeparturesClickListener implements View.OnClickListener {
    public final StationInfoFragment fragment;

    public DeparturesClickListener(StationInfoFragment stationInfoFragment) {
        this.fragment = stationInfoFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.extras = new HashMap<>();
        this.fragment.extras.put("station-name", this.fragment.stationCatalog.getStationName(this.fragment.stationId));
        Analytics.logFlurryEventWithParams("Station Information Status & Departures", this.fragment.extras);
        Bundle bundle = MessageBuilder.createBundle("Station Information Departure", this.fragment.extras);
        bundle.putInt("station-id", this.fragment.stationId);
        bundle.putInt("active-map", StationInfoFragment.activeMap);
        bundle.putString("station-status-response", this.fragment.statusJson);
        // The analytics event is logged before this check, so it is recorded even when canClick()
        // blocks navigation.
        if (this.fragment.canClick()) {
            this.fragment.getHomeActivity().showFragment("StatusDeparturesFragment", bundle, null);
        }
    }
}
