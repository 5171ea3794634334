package app.ui.screens;

import android.widget.Adapter;

/**
 * What a tap on a facilities list row is handed to (FacilityItemClickListener).
 */
public interface FacilityListController {
    void onListItemClicked(Adapter adapter, int position);
}
