/*
 * Handles a tap on one row of the Uber price dialog. It logs an analytics event and takes the
 * price at the tapped index. It then passes that price, with the planner's start and end locations
 * as coordinates and names, to UberManager.
 */
package app.ui.screens;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

import app.analytics.Analytics;
import app.common.HomeWorkStore;
import uk.co.teldera.isubway.model.UberManager;

public final class UberOptionClickListener implements DialogInterface.OnClickListener {
    public final RoutePlannerSelectFragment.UberPriceListDialog uberOptions;

    public UberOptionClickListener(RoutePlannerSelectFragment.UberPriceListDialog uberOptions) {
        this.uberOptions = uberOptions;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        RoutePlannerSelectFragment.UberPriceListDialog dialog = this.uberOptions;
        Analytics.logFlurryEvent("Open Uber From Dialog");
        // which is the tapped row's index, so the dialog rows must be in the same order as
        // uberPrices.
        UberManager.UberPrice uberPrice = dialog.uberPrices.get(which);
        // Reads RoutePlannerSelectFragment's static start and end locations, so both must be set
        // whenever this dialog can be tapped; a null location fails at getName below.
        LatLng origin = HomeWorkStore.toLatLng(RoutePlannerSelectFragment.startLocation);
        LatLng destination = HomeWorkStore.toLatLng(RoutePlannerSelectFragment.endLocation);
        UberManager.getInstance().onRouteClicked(uberPrice, origin, RoutePlannerSelectFragment.startLocation.getName(), destination, RoutePlannerSelectFragment.endLocation.getName());
    }
}
