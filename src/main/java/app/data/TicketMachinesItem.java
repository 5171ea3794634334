/*
 * Supplies the list entry for one ticket office's machines, gates, ATMs and payphones. It reuses
 * GeneralFacilitiesItem.RowsHolder, so each of its ten string counts becomes a label/value row,
 * hidden when StationJsonParser.isBlankValue judges it blank. createViewHolder must build the
 * holder before bind, which casts to that class.
 */
package app.data;

import android.view.View;

import uk.co.teldera.barcelonametro.R;

// One ticket office's machines and gates (StationFacilitiesFragment)
public class TicketMachinesItem implements FacilityListEntry {

    public String regularMachines;
    public String miniMachines;
    public String quickMachines;
    public String paperMachines;
    public String gatesRegularCount;
    public String gatesWideCount;
    public String gatesLuggageCount;
    public String gatesLuggageFlapsCount;
    public String atmCount;
    public String payphoneCount;

    @Override
    public int getViewType() {
        // View type 4 keeps this entry apart from GeneralFacilitiesItem's 3, although both share
        // one holder class.
        return 4;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.station_facilities_ticket_machines_item;
    }

    @Override
    public FacilityViewHolder createViewHolder(View v) {
        // Reuses the general facilities holder, which only needs the row and value ids passed at
        // bind time.
        GeneralFacilitiesItem.RowsHolder holder = new GeneralFacilitiesItem.RowsHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void bind(FacilityViewHolder holder) {
        // Throws ClassCastException if the holder did not come from a RowsHolder-building
        // createViewHolder.
        GeneralFacilitiesItem.RowsHolder rows = (GeneralFacilitiesItem.RowsHolder) holder;
        rows.show(R.id.facilities_regular_machines_row, R.id.facilities_regular_machines, regularMachines);
        rows.show(R.id.facilities_mini_machines_row, R.id.facilities_mini_machines, miniMachines);
        rows.show(R.id.facilities_quick_machines_row, R.id.facilities_quick_machines, quickMachines);
        rows.show(R.id.facilities_paper_machines_row, R.id.facilities_paper_machines, paperMachines);
        rows.show(R.id.facilities_gates_regular_row, R.id.facilities_gates_regular, gatesRegularCount);
        rows.show(R.id.facilities_gates_wide_row, R.id.facilities_gates_wide, gatesWideCount);
        rows.show(R.id.facilities_gates_luggage_row, R.id.facilities_gates_luggage, gatesLuggageCount);
        rows.show(R.id.facilities_gates_luggage_flaps_row, R.id.facilities_gates_luggage_flaps, gatesLuggageFlapsCount);
        rows.show(R.id.facilities_atms_row, R.id.facilities_atms, atmCount);
        rows.show(R.id.facilities_payphones_row, R.id.facilities_payphones, payphoneCount);
    }
}
