/*
 * Handles a click on a station in the route view. If the companion app is installed, it opens that
 * station there; if not, it offers to get the app from the store. It first tries a custom-scheme
 * details URI built from the station code. If that does not resolve, it tries a launch-station
 * action whose data carries the station's name and code. The store dialog uses one
 * MarketDialogListener for both buttons.
 */
package app.map.route;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

import app.transit.data.RoutePlannerHolder;
import app.transit.data.StationInfo;
import app.util.MessageBuilder;

public final class RouteStationClickListener implements View.OnClickListener {
    public final StationMapFragment fragment;

    public final StationInfo station;

    public final int stationId;

    @Override
    public final void onClick(View view) {
        StationMapFragment mapFragment = this.fragment;
        StationInfo station = this.station;
        int stationId = this.stationId;
        // Installation is judged by the package name from resources, and each intent below is
        // started only if resolveActivity finds a handler.
        if(Utils.isAppInstalled(mapFragment.getString(R.string.my_trains_package))) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                    MessageBuilder.startBuilder("mytrains://details?station=").append(station.code).toString()));
            if(intent.resolveActivity(mapFragment.getActivity().getPackageManager()) != null) {
                mapFragment.startActivity(intent);
            } else {
                Intent intent2 = new Intent("com.teldera.railplanner.LAUNCH_STATION");
                // The data here is details:name,code, with the name taken from the planner for the
                // fragment's active map. If neither intent resolves, the click does nothing.
                intent2.setData(Uri.parse(String.format("details:%s,%s", new Object[] { RoutePlannerHolder.getPlanner(mapFragment.activeMap)
                        .getStationName(stationId), station.code })));
                if(intent2.resolveActivity(mapFragment.getActivity().getPackageManager()) != null) {
                    mapFragment.startActivity(intent2);
                }
            }
        } else {
            MarketDialogListener marketDialogListener = new MarketDialogListener(mapFragment);
            // The dialog needs an activity, so it is not shown while the fragment is detached.
            if(mapFragment.getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(mapFragment.getActivity(), R.style.DialogTheme)
                        .setMessage(mapFragment.getString(R.string.launch_market_query))
                        .setPositiveButton(mapFragment.getString(R.string.yes), marketDialogListener)
                        .setNegativeButton(mapFragment.getString(R.string.no), marketDialogListener)
                        .create();
                // AlertDialog buttons exist only after show, so their text colours are set
                // afterwards, and only when a context is available.
                alertDialog.show();
                Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if(mapFragment.getContext() != null) {
                    Context context = mapFragment.getContext();
                    button.setTextColor(context.getColor(R.color.black));
                    button2.setTextColor(mapFragment.getContext().getColor(R.color.black));
                }
            }
        }
    }

    public RouteStationClickListener(StationMapFragment fragment, StationInfo station,
            int stationId) {
        this.fragment = fragment;
        this.station = station;
        this.stationId = stationId;
    }
}
