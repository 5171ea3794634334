/*
 * Supplies the list entry for a station's general facilities. It names its layout and view type,
 * builds a RowsHolder around a row view, and binds each of its eleven string fields to a
 * label/value row pair by resource ids. Each value goes through RowsHolder.show, which tests it
 * with StationJsonParser.isBlankValue. The holder must come from createViewHolder before bind,
 * since bind casts it to RowsHolder.
 */
package app.data;

import android.view.View;
import android.widget.TextView;

import station.json.StationJsonParser;
import uk.co.teldera.barcelonametro.R;

// The station's general facilities (StationFacilitiesFragment): one row per facility that has a value
public class GeneralFacilitiesItem implements FacilityListEntry {

    public String wifi;
    public String mobileSignal;
    public String waitingRoom;
    public String bikeRack;
    public String taxiRank;
    public String carPark;
    public String liftCount;
    public String escalatorCount;
    public String toilets;
    public String shops;
    public String clickCollect;

    @Override
    public int getViewType() {
        // View type 3 differs from TicketMachinesItem's 4, although both entries use the same
        // holder class with different layouts.
        return 3;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.station_facilities_general_item;
    }

    @Override
    public FacilityViewHolder createViewHolder(View v) {
        RowsHolder holder = new RowsHolder(v);
        // Stores the holder as the view's tag, so it stays attached to that view.
        v.setTag(holder);
        return holder;
    }

    @Override
    public void bind(FacilityViewHolder holder) {
        // Throws ClassCastException if the holder is not a RowsHolder, such as one built
        // elsewhere.
        RowsHolder rows = (RowsHolder) holder;
        rows.show(R.id.facilities_wifi_row, R.id.facilities_wifi, wifi);
        rows.show(R.id.facilities_mobile_signal_row, R.id.facilities_mobile_signal, mobileSignal);
        rows.show(R.id.facilities_waiting_room_row, R.id.facilities_waiting_room, waitingRoom);
        rows.show(R.id.facilities_bike_rack_row, R.id.facilities_bike_rack, bikeRack);
        rows.show(R.id.facilities_taxi_rank_row, R.id.facilities_taxi_rank, taxiRank);
        rows.show(R.id.facilities_car_park_row, R.id.facilities_car_park, carPark);
        rows.show(R.id.facilities_lifts_row, R.id.facilities_lifts, liftCount);
        rows.show(R.id.facilities_escalators_row, R.id.facilities_escalators, escalatorCount);
        rows.show(R.id.facilities_toilets_row, R.id.facilities_toilets, toilets);
        rows.show(R.id.facilities_shops_row, R.id.facilities_shops, shops);
        rows.show(R.id.facilities_click_collect_row, R.id.facilities_click_collect, clickCollect);
    }

    // A layout of label/value rows; a row without a value is hidden
    public static class RowsHolder extends FacilityViewHolder {
        public final View view;

        public RowsHolder(View view) {
            this.view = view;
        }

        public void show(int rowId, int valueId, String value) {
            // Blank values also clear the text, so the hidden row keeps no value from an earlier
            // bind. Both views are looked up again with findViewById on every call.
            boolean blank = StationJsonParser.isBlankValue(value);
            view.findViewById(rowId).setVisibility(blank ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(valueId)).setText(blank ? "" : value);
        }
    }
}
