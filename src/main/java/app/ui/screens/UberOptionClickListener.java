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
    public final void onClick(DialogInterface dialogInterface, int i) {
        RoutePlannerSelectFragment.UberPriceListDialog dialog = this.uberOptions;
        Analytics.logFlurryEvent("Open Uber From Dialog");
        UberManager.UberPrice uberPrice = dialog.uberPrices.get(i);
        LatLng latLng = HomeWorkStore.toLatLng(RoutePlannerSelectFragment.startLocation);
        LatLng latLng2 = HomeWorkStore.toLatLng(RoutePlannerSelectFragment.endLocation);
        UberManager.getInstance().onRouteClicked(uberPrice, latLng, RoutePlannerSelectFragment.startLocation.getName(), latLng2, RoutePlannerSelectFragment.endLocation.getName());
    }
}
