/*
 * Opens the onward travel screen from the station info screen: the fragment's station id and
 * looked-up station name are packed into a bundle and handed to the home activity.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import app.util.MessageBuilder;

public final class OnwardTravelClickListener implements View.OnClickListener {

    public final StationInfoFragment fragment;

    public OnwardTravelClickListener(StationInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Replacing the map discards extras left from earlier taps.
        fragment.extras = new HashMap<>();
        fragment.extras.put("station-name", fragment.stationCatalog.getStationName(fragment.stationId));
        Bundle bundle = MessageBuilder.createBundle("Station Information Onward Travel", fragment.extras);
        bundle.putInt("station-id", fragment.stationId);


        // When canClick refuses, the bundle is built but thrown away.
        if (fragment.canClick()) {
            fragment.getHomeActivity().showFragment("OnwardTravelFragment", bundle, null);
        }


    }
}
