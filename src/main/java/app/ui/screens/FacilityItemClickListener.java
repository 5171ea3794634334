/*
 * Forwards each tap on a facility list row to FacilityListController.onListItemClicked with the
 * list's adapter and the tapped position. Any exception is printed and swallowed so a failed tap
 * never propagates.
 */
package app.ui.screens;

import android.view.View;
import android.widget.AdapterView;

public final class FacilityItemClickListener implements AdapterView.OnItemClickListener {
    public final FacilityListController controller;

    public FacilityItemClickListener(FacilityListController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The adapter comes from the parent view, so the controller gets whichever adapter the
            // list holds at the moment of the tap.
            this.controller.onListItemClicked(parent.getAdapter(), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
