package app.ui.screens;

import android.view.View;

import uk.co.teldera.barcelonametro.R;

/**
 * The station popup's route button: plans a route from the station, as the station's
 * "plan a route" result does.
 */
public final class RouteFabClickListener implements View.OnClickListener {
    public final StationInfoHoldFragment fragment;

    public RouteFabClickListener(StationInfoHoldFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Feeds the fragment's own result handler the route-planner result code with null data.
        // Request code 0 is not read there.
        fragment.onActivityResult(0, fragment.getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER), null);
    }
}
