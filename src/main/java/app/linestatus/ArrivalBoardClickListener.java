/*
 * Opens the arrival board for one line when its row in the arrival board selection list is tapped.
 * It reads the station data held by the fragment behind the adapter and hands it, along with the
 * line's codes, to the home activity as the new fragment's arguments.
 */
package app.linestatus;

import android.os.Bundle;
import android.view.View;

import app.data.ArrivalLine;
import app.ui.screens.ArrivalBoardSelectionFragment;

public final class ArrivalBoardClickListener implements View.OnClickListener {
    public final ArrivalBoardSelectAdapter arrivalBoardSelectAdapter;
    public final ArrivalLine line;

    public ArrivalBoardClickListener(ArrivalBoardSelectAdapter arrivalBoardSelectAdapter, ArrivalLine line) {
        this.arrivalBoardSelectAdapter = arrivalBoardSelectAdapter;
        this.line = line;
    }

    @Override
    public final void onClick(View view) {
        // The adapter's listener is cast straight to ArrivalBoardSelectionFragment, so any other
        // listener type throws ClassCastException on tap.
        ArrivalBoardSelectionFragment fragment = (ArrivalBoardSelectionFragment) arrivalBoardSelectAdapter.listener;
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", fragment.stationId);
        // Only the line's codes differ between rows; the station id and status response come from
        // the shared fragment.
        bundle.putString("mxd_station-id", line.codes);
        bundle.putSerializable("station-status-response", fragment.stationStatusResponse);
        fragment.getHomeActivity().showFragment("ArrivalBoardFragment", bundle, null);
    }
}
