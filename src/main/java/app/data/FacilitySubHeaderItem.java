/*
 * Second-level heading row of the facilities list: it reports view type 1 and its own layout,
 * builds a holder caching the name text view as the view's tag, and binds the title into it.
 */
package app.data;

import android.view.View;
import android.widget.TextView;

import uk.co.teldera.barcelonametro.R;

public class FacilitySubHeaderItem implements FacilityListEntry {

    public String title;

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.station_facilities_list_sub_header;
    }

    @Override
    public FacilityViewHolder createViewHolder(View v) {
        FacilitySubHeaderHolder holder = new FacilitySubHeaderHolder();
        holder.nameView = v.findViewById(R.id.facilities_name);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void bind(FacilityViewHolder holder) {
        // The cast needs a holder made by this class's createViewHolder; a holder from another
        // entry type throws ClassCastException.
        FacilitySubHeaderHolder subHeaderHolder = (FacilitySubHeaderHolder) holder;
        subHeaderHolder.nameView.setText(title);
    }

    public static class FacilitySubHeaderHolder extends FacilityViewHolder {
        public TextView nameView;
    }
}
