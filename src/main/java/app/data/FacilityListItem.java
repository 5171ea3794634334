/*
 * Detail row of the facilities list with view type 2: createViewHolder caches the name, body and
 * row views in a holder set as the view's tag, and bind fills in a bold name, the body text and a
 * transparent or white row background.
 */
package app.data;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.teldera.barcelonametro.R;

public class FacilityListItem implements FacilityListEntry {

    public boolean transparent;
    public String name;
    public String body;

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.station_facilities_list_item;
    }

    @Override
    public FacilityViewHolder createViewHolder(View v) {
        final FacilityItemHolder holder = new FacilityItemHolder();
        holder.nameView = v.findViewById(R.id.facilities_name);
        holder.bodyView = v.findViewById(R.id.facilities_body);
        holder.rowView = v.findViewById(R.id.facilities_list_row);

        // The name starts in normal style when the holder is built; bind then applies bold on top
        // of whatever typeface the view has.
        holder.nameView.setTypeface(null, Typeface.NORMAL);

        v.setTag(holder);

        return holder;
    }

    @Override
    public void bind(FacilityViewHolder holder) {
        FacilityItemHolder itemHolder = (FacilityItemHolder) holder;
        itemHolder.nameView.setText(name);
        itemHolder.nameView.setTypeface(itemHolder.nameView.getTypeface(), Typeface.BOLD);
        itemHolder.bodyView.setText(body);

        int color;
        // Both branches set a background, so a row bound again never keeps the colour from its
        // earlier item.
        if (transparent) {
            color = itemHolder.rowView.getContext().getColor(R.color.transparent);
            itemHolder.rowView.setBackgroundColor(color);
        } else {
            color = itemHolder.rowView.getContext().getColor(R.color.white);
            itemHolder.rowView.setBackgroundColor(color);
        }
    }

    public static class FacilityItemHolder extends FacilityViewHolder {
        public TextView nameView;
        public TextView bodyView;
        public LinearLayout rowView;
    }
}
