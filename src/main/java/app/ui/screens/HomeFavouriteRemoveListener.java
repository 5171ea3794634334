/*
 * Handles a tap on the home place's remove button. It deletes the "home" place from both
 * HomeWorkStore and FavouritesManager, then refreshes the holder fragment's home label and remove
 * button, and logs a "remove" edit from the profile screen as an analytics event.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;
import app.data.FavouritesManager;
import app.common.HomeWorkStore;
import uk.co.teldera.barcelonametro.R;

public final class HomeFavouriteRemoveListener implements View.OnClickListener {
    public final UserLoginFragment holder;

    public HomeFavouriteRemoveListener(UserLoginFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        HomeWorkStore.removePlace("home");
        FavouritesManager.getInstance().removeTaggedPlace("home");
        // The name is read back after removal rather than assumed gone. A non-null name is shown
        // with the button kept visible, while null restores the set-home prompt and hides the
        // button.
        String placeName = HomeWorkStore.getPlaceName("home");
        if (placeName != null) {
            holder.homeStopView.setText(placeName);
            holder.homeRemoveButton.setVisibility(View.VISIBLE);
        } else {
            holder.homeStopView.setText(R.string.set_home_place);
            holder.homeRemoveButton.setVisibility(View.GONE);
        }

        Bundle params = new Bundle();
        params.putString("interaction", "remove");
        params.putString("place", "home");
        params.putString("source", "profile");
        Analytics.logFirebaseEventLogged("Favourite_place_edited", params);
    }
}
