/*
 * Opens SearchActivity in tagged-place mode when tapped, starting it from the login fragment with
 * request code 3463 so the result is delivered to that fragment.
 */
package app.ui.screens;

import android.content.Intent;
import android.view.View;

import java.util.Objects;

import uk.co.teldera.isubway.ui.SearchActivity;

public final class HomePlaceSearchListener implements View.OnClickListener {
  public final UserLoginFragment fragment;

  public final void onClick(View view) {
    // Fails at once with NullPointerException if no fragment was supplied.
    Objects.requireNonNull(fragment);
    Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
    intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_TAGGED_PLACE);
    fragment.startActivityForResult(intent, 3463);
  }

  public HomePlaceSearchListener(UserLoginFragment fragment) {
    this.fragment = fragment;
  }
}
