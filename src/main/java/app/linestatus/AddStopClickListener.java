/*
 * Handles a tap on an add-stop row in the favourites list by opening the search screen so a home
 * or work stop can be picked. The row's label is compared against the localized home-add and
 * work-add strings, and each match starts the search with its own request code, so the fragment's
 * result handling can tell which slot to fill. A label matching neither string does nothing.
 */
package app.linestatus;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.search.model.IconLabel;
import app.ui.screens.FavouritesFragment;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.SearchActivity;

public final class AddStopClickListener implements View.OnClickListener {
    public final FavouritesAdapter favouritesAdapter;
    public final IconLabel addStopData;

    public AddStopClickListener(FavouritesAdapter favouritesAdapter, IconLabel addStopData) {
        this.favouritesAdapter = favouritesAdapter;
        this.addStopData = addStopData;
    }

    @Override
    public final void onClick(View v) {
        // The adapter's listener must be a FavouritesFragment, or this cast throws
        // ClassCastException.
        Fragment fragment = (FavouritesFragment) favouritesAdapter.listener;
        SearchActivity.SearchType type = SearchActivity.SearchType.TYPE_FIND;
        if (addStopData.label.equals(fragment.getString(R.string.home_add))) {
            Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_RESULT_TYPE", type);
            // Both branches send the same extras; only the request code passed below differs.
            intent.putExtra("HIDE_FAV_HOME_WORK", true);
            fragment.startActivityForResult(intent, fragment.getResources().getInteger(R.integer.ACTIVITY_RESULT_HOME_STOP));
        } else if (addStopData.label.equals(fragment.getString(R.string.work_add))) {
            Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
            intent.putExtra("SEARCH_RESULT_TYPE", type);
            intent.putExtra("HIDE_FAV_HOME_WORK", true);
            fragment.startActivityForResult(intent, fragment.getResources().getInteger(R.integer.ACTIVITY_RESULT_WORK_STOP));
        }
    }
}
