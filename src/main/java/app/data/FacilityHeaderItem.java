/*
 * Top-level heading row of the facilities list: it reports view type 0 and its layout, builds a
 * holder that caches the name text view and sets it as the view's tag, then binds the title into
 * that holder.
 */
package app.data;

import android.view.View;
import android.widget.TextView;

import uk.co.teldera.barcelonametro.R;

public class FacilityHeaderItem implements FacilityListEntry {

    public String title;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.station_facilities_list_header;
    }

    @Override
    public FacilityViewHolder createViewHolder(View v) {
        FacilityHeaderHolder holder = new FacilityHeaderHolder();
        holder.nameView = v.findViewById(R.id.facilities_name);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void bind(FacilityViewHolder holder) {
        // The cast needs a holder made by this class's createViewHolder; any other holder type
        // throws ClassCastException.
        FacilityHeaderHolder headerHolder = (FacilityHeaderHolder) holder;
        headerHolder.nameView.setText(title);
    }

    public static class FacilityHeaderHolder extends FacilityViewHolder {
        public TextView nameView;
    }
}
