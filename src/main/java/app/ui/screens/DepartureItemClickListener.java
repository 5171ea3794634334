/*
 * Handles a tap on a departure row. It bundles the fragment's station id, the tapped line taken
 * from the fragment's adapter at that position, the stored status response and the active map. It
 * then asks the home activity to open the departure results screen with that bundle.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public final class DepartureItemClickListener implements AdapterView.OnItemClickListener {
    public final DepartureSelectorFragment fragment;

    public DepartureItemClickListener(DepartureSelectorFragment departureSelectorFragment) {
        this.fragment = departureSelectorFragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("station-id", fragment.stationId);
        bundle.putParcelable("extra-line", fragment.adapter.getItem(position));
        bundle.putString("extra-status_response", fragment.statusResponse);
        bundle.putInt("active-map", fragment.activeMap);
        fragment.getHomeActivity().showFragment("DepartureResultsFragment", bundle, null);
    }
}
