package app.linestatus;

import android.os.Bundle;
import android.view.View;

import app.data.RouteLink;
import app.ui.screens.ArrivalBoardSelectionFragment;

public final class ArrivalBoardClickListener implements View.OnClickListener {
    public final ArrivalBoardSelectAdapter arrivalBoardSelectAdapter;
    public final RouteLink stationInfo;

    public ArrivalBoardClickListener(ArrivalBoardSelectAdapter arrivalBoardSelectAdapter, RouteLink stationInfo) {
        this.arrivalBoardSelectAdapter = arrivalBoardSelectAdapter;
        this.stationInfo = stationInfo;
    }

    @Override
    public final void onClick(View view) {
        ArrivalBoardSelectionFragment fragment = (ArrivalBoardSelectionFragment) arrivalBoardSelectAdapter.listener;
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", fragment.stationId);
        bundle.putString("mxd_station-id", stationInfo.title);
        bundle.putSerializable("station-status-response", fragment.stationStatusResponse);
        fragment.getHomeActivity().showFragment("ArrivalBoardFragment", bundle, null);
    }
}
