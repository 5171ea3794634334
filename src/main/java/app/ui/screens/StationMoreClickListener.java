/*
 * Opens the tagged-places screen for the station shown in a StationInfoHoldFragment. It builds a
 * station search result from the fragment's station id and name, and passes it together with the
 * home and work favourite flags.
 */
package app.ui.screens;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.TaggedPlacesActivity;

/**
 * Listener that launches the Tagged Places activity.
 */
public final class StationMoreClickListener implements View.OnClickListener {
    public final StationInfoHoldFragment fragment;

    @Override
    public final void onClick(View v) {
        // The result is stored on the fragment as well as sent in the intent. The station id is
        // narrowed to short.
        fragment.selectedStation = new StationSearchResult(fragment.stationRepository.getStationName(fragment.stationId), (short) fragment.stationId, SearchableLocation.Type.STATION);

        if (fragment.getActivity() != null) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), TaggedPlacesActivity.class);
            intent.putExtra("stationSearchResult", (Parcelable) fragment.selectedStation);
            intent.putExtra("requestFragment", 1);
            intent.putExtra("home", fragment.isHomeFavourite);
            intent.putExtra("work", fragment.isWorkFavourite);
            // It starts for a result with the route-planner request code, so the answer comes back
            // to the host activity.
            fragment.getActivity().startActivityForResult(intent, fragment.getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER));
        }

        Analytics.logFirebaseEvent("MapView_StationInfo_More");
    }

    public StationMoreClickListener(StationInfoHoldFragment fragment) {
        this.fragment = fragment;
    }
}
