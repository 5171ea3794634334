package app.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

public final class DepartureItemClickListener implements AdapterView.OnItemClickListener {
    public final DepartureSelectorFragment fragment;

    public DepartureItemClickListener(DepartureSelectorFragment departureSelectorFragment) {
        this.fragment = departureSelectorFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        DepartureSelectorFragment departureSelectorFragment = this.fragment;
        Objects.requireNonNull(departureSelectorFragment);
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", departureSelectorFragment.stationId);
        bundle.putParcelable("extra-line", departureSelectorFragment.adapter.getItem(i));
        bundle.putString("extra-status_response", departureSelectorFragment.statusResponse);
        bundle.putInt("active-map", departureSelectorFragment.activeMap);
        departureSelectorFragment.getHomeActivity().showFragment("DepartureResultsFragment", bundle, null);
    }
}
