/*
 * One facilities-list row: view type, layout, holder creation, binding.
 */
package app.data;

import android.view.View;

public interface FacilityListEntry {

    int getViewType();

    int getLayoutResId();

    FacilityViewHolder createViewHolder(View v);

    void bind(FacilityViewHolder holder);
}
