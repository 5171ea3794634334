/*
 * Clears the saved "work" place from both HomeWorkStore and the favourites manager when tapped. It
 * then refreshes the login fragment's work row and logs a "Favourite_place_edited" event with
 * interaction, place and source fields.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;
import app.data.FavouritesManager;
import app.common.HomeWorkStore;
import uk.co.teldera.barcelonametro.R;

public final class FavouriteWorkListener implements View.OnClickListener {
  public final UserLoginFragment fragment;

  public final void onClick(View view) {
    HomeWorkStore.removePlace("work");
    FavouritesManager.getInstance().removeTaggedPlace("work");
    // The name is read back after the removal. The row keeps a name and the remove button only if
    // one is still returned; otherwise it shows the set-work prompt and hides the button.
    String placeName = HomeWorkStore.getPlaceName("work");
    if (placeName != null) {
      fragment.workStopView.setText(placeName);
      fragment.workRemoveButton.setVisibility(View.VISIBLE);
    } else {
      fragment.workStopView.setText(R.string.set_work_place);
      fragment.workRemoveButton.setVisibility(View.GONE);
    }
    Bundle message = new Bundle();
    message.putString("interaction", "remove");
    message.putString("place", "work");
    message.putString("source", "profile");
    Analytics.logFirebaseEventLogged("Favourite_place_edited", message);
  }

  public FavouriteWorkListener(UserLoginFragment fragment) {
    this.fragment = fragment;
  }
}
