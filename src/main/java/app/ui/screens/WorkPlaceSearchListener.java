/*
 * Click handler that opens SearchActivity for a tagged-place search, so the result comes back to
 * the login fragment under request code 5984.
 */
package app.ui.screens;

import android.content.Intent;
import android.view.View;

import uk.co.teldera.isubway.ui.SearchActivity;

public final class WorkPlaceSearchListener implements View.OnClickListener {
    public final UserLoginFragment fragment;

    public WorkPlaceSearchListener(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), SearchActivity.class);
        intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_TAGGED_PLACE);
        this.fragment.startActivityForResult(intent, 5984);
    }
}
