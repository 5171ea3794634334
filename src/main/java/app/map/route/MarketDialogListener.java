/*
 * Handles the store prompt dialog. The positive button opens a view intent whose URI is the market
 * URL string followed by the package string; any other button does nothing here.
 */
package app.map.route;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import uk.co.teldera.barcelonametro.R;

public class MarketDialogListener implements DialogInterface.OnClickListener {
    public final StationMapFragment fragment;

    public MarketDialogListener(StationMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StationMapFragment mapFragment = fragment;

        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(
                mapFragment.getString(R.string.market_url) + mapFragment.getString(R.string.my_trains_package)));
            mapFragment.startActivity(intent);
        }
    }
}
