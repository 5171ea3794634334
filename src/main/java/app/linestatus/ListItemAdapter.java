/*
 * Shows a list of FacilityListEntry objects, each choosing its own layout, view holder and
 * binding. A row is inflated from the entry's layout on first use, and a recycled row reuses the
 * holder stored in its tag before the entry binds into it.
 */
package app.linestatus;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.data.FacilityListEntry;
import app.data.FacilityViewHolder;

public class ListItemAdapter extends ArrayAdapter<FacilityListEntry> {
    public ListItemAdapter(Context context, ArrayList<FacilityListEntry> objects) {
        super(context, 0, objects);
    }

    @Override
    public int getItemViewType(int position) {
        // ListView requires each type to be below getViewTypeCount, so entries must return 0 to 4.
        return getItem(position).getViewType();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        FacilityListEntry entry = getItem(position);

        // A null entry returns convertView unchanged, which may itself be null.
        if (entry != null) {
            FacilityViewHolder holder;
            if (convertView == null) {
                // The context passed to the constructor must be an Activity for this cast.
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                convertView = inflater.inflate(entry.getLayoutResId(), parent, false);
                holder = entry.createViewHolder(convertView);
            } else {
                // Reuse depends on the entry's holder having been stored as convertView's tag.
                holder = (FacilityViewHolder) convertView.getTag();
            }
            entry.bind(holder);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Room for five row layouts, matching the type range above.
        return 5;
    }


}
