package app.data;

import android.view.View;

public interface FacilityListEntry {

    int getViewType();

    int getLayoutResId();

    ModelBase createViewHolder(View v);

    void bind(ModelBase holder);
}
