/*
 * Shows an option sheet for one location and turns each tapped option into either a change of the
 * saved home or work place, or a result Intent for the caller. onCreate copies the Intent extras
 * into the public fields, then uses requestFragment to pick the rows: route, change and remove
 * rows in mode 0, or home and work toggle rows in mode 1. The click handlers read those same
 * fields. Every handler ends with finish(), so any tap closes the sheet. Handlers that need the
 * caller to act first set a result, either RESULT_OK with a "ShowAlertDialog" extra or a code read
 * from integer resources. Home and work edits go through HomeWorkStore, and also through
 * FavouritesManager when the user session is signed in.
 */
package uk.co.teldera.isubway.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import app.analytics.Analytics;
import app.data.FavouritesManager;
import app.data.UserSession;
import app.network.servertest.AppLog;
import app.network.servertest.GeofenceRegistry;
import app.common.HomeWorkStore;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;

public class TaggedPlacesActivity extends Activity {

    /**
     * The location the sheet acts on, read from the "stationSearchResult" extra; it stays null
     * when the Intent carries no extras.
     */
    public SearchableLocation searchResult;
    /**
     * Chooses the layout. 0 shows the plan-route, change and remove rows for a saved stop; 1 shows
     * the add/remove home and work rows. Any other value leaves the layout's own visibility except
     * for the alerts row.
     */
    public int requestFragment;
    /**
     * Whether the caller reports this location as already tagged home; in mode 1 it sets the home
     * label and, with selectedRowIsHomeStop, decides removal in homeButtonClicked.
     */
    public boolean isHome;
    /**
     * Whether the caller reports this location as already tagged work; workButtonClicked removes
     * the work place when this alone is true.
     */
    public boolean isWork;
    /**
     * True when the row acted on is the home stop, false for work; picks "home" or "work" in the
     * remove, alert and mode-0 label paths.
     */
    public boolean selectedRowIsHomeStop;

    /**
     * Logs the cancel, plus the station-info event only in mode 1, then closes without setting a
     * result, so the caller gets the default canceled result.
     */
    public void cancelButtonClicked(View v) {
        Analytics.logFlurryEvent("cancel pressed.");
        if (requestFragment == 1) {
            Analytics.logFirebaseEvent("MapView_StationInfo_More_Cancel");
        }

        finish();
    }

    /**
     * Checks prerequisites in order. Without location permission it returns RESULT_OK with
     * ShowAlertDialog "location"; without enabled notifications it returns "notifications". Only
     * when both hold does it toggle a geofence.
     */
    public void nearbyAlertsButtonClicked(View v) {
        if (!GeofenceRegistry.hasLocationPermission(this)) {
            Intent result = new Intent();
            result.putExtra("ShowAlertDialog", "location");
            setResult(Activity.RESULT_OK, result);
            finish();
        } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Intent result = new Intent();
            result.putExtra("ShowAlertDialog", "notifications");
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            // The unbraced outer if owns the else-if below, because the inner if already has its
            // own else. A geofence already registered for this id is removed; otherwise one is
            // added, tagged "home" or "work" by selectedRowIsHomeStop.
            if (GeofenceRegistry.isRegistered(this, searchResult.getId()))
                if (selectedRowIsHomeStop) {
                    GeofenceRegistry.removeGeofence(this, searchResult.getId(), "home");
                } else {
                    GeofenceRegistry.removeGeofence(this, searchResult.getId(), "work");
                }
            else if (selectedRowIsHomeStop) {
                GeofenceRegistry.addGeofence(this, searchResult, "home");
            } else {
                GeofenceRegistry.addGeofence(this, searchResult, "work");
            }
            finish();
        }
    }

    /**
     * Returns the location under "SEARCH_RESULT_PARCELABLE" with the result code taken from
     * R.integer.ACTIVITY_RESULT_ROUTE_PLANNER rather than RESULT_OK.
     */
    public void routeButtonClicked(View v) {
        Intent result = new Intent();
        result.putExtra("SEARCH_RESULT_PARCELABLE", (Parcelable) searchResult);
        setResult(getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER), result);
        finish();
    }

    /**
     * Removes the home or work place chosen by selectedRowIsHomeStop from HomeWorkStore only, with
     * no FavouritesManager call, logs it and closes without a result.
     */
    public void removeButtonClicked(View v) {
        if (selectedRowIsHomeStop) {
            HomeWorkStore.removePlace("home");
            Analytics.logFirebaseEvent("Favourites_HomeStop_Removed");
        } else {
            HomeWorkStore.removePlace("work");
            Analytics.logFirebaseEvent("Favourites_WorkStop_Removed");
        }
        finish();
    }

    /**
     * Edits nothing here: the isHome and isWork flags go back to the caller with the change-stop
     * result code.
     */
    public void changeButtonClicked(View v) {
        Intent result = new Intent();
        result.putExtra("home", isHome);
        result.putExtra("work", isWork);
        setResult(getResources().getInteger(R.integer.ACTIVITY_RESULT_CHANGE_HOME_WORK_STOP), result);
        finish();
    }

    /**
     * In mode 1 a saved home location forces selectedRowIsHomeStop to true. For example, with a
     * saved home and isHome true the tap removes home; with isHome false it makes this location
     * the new home.
     */
    public void homeButtonClicked(View v) {
        if (requestFragment == 1) {
            if (HomeWorkStore.getHomeLocation() != null)
                selectedRowIsHomeStop = true;
        }

        Bundle bundle = new Bundle();
        // Signed-in users also update FavouritesManager, and the logged bundle records "remove" or
        // "add/change". Signed-out users change only HomeWorkStore, log separate events and leave
        // "interaction" unset.
        if (UserSession.getInstance().isSignedIn()) {
            if (isHome && selectedRowIsHomeStop) {
                HomeWorkStore.removePlace("home");
                FavouritesManager.getInstance().removeTaggedPlace("home");
                bundle.putString("interaction", "remove");
            } else {
                // The tag is set before savePlace so the saved location already carries "home".
                searchResult.setLocationTag("home");
                HomeWorkStore.savePlace(searchResult);
                FavouritesManager.getInstance().addTaggedPlace(searchResult);
                bundle.putString("interaction", "add/change");
            }
        } else {
            if (isHome && selectedRowIsHomeStop) {
                HomeWorkStore.removePlace("home");
                Analytics.logFirebaseEvent("Favourites_HomeStop_Removed");
                Analytics.logFirebaseEvent("MapView_StationInfo_More_RemoveHome");
            } else {
                searchResult.setLocationTag("home");
                Analytics.logFirebaseEvent("MapView_StationInfo_More_AddHome");
                // Checked before savePlace, so it tells changing an existing home apart from a
                // first set-up.
                if (HomeWorkStore.getHomeLocation() != null)
                    Analytics.logFirebaseEvent("Favourites_HomeStop_Changed");
                else
                    Analytics.logFirebaseEvent("Favourites_HomeStop_SetUp");
                HomeWorkStore.savePlace(searchResult);

                // Keeps the field in step with the new home tag before the activity finishes.
                selectedRowIsHomeStop = true;
            }
        }
        // Both branches end in the same "Favourite_place_edited" event carrying place and source.
        bundle.putString("place", "home");
        bundle.putString("source", "stationpopup");
        Analytics.logFirebaseEventLogged("Favourite_place_edited", bundle);

        finish();
    }

    /**
     * Unlike the home handler, removal here depends only on isWork; selectedRowIsHomeStop is
     * neither read nor forced before the choice.
     */
    public void workButtonClicked(View v) {
        Bundle bundle = new Bundle();
        if (UserSession.getInstance().isSignedIn()) {
            if (isWork) {
                HomeWorkStore.removePlace("work");
                FavouritesManager.getInstance().removeTaggedPlace("work");
                bundle.putString("interaction", "remove");
            } else {
                searchResult.setLocationTag("work");
                HomeWorkStore.savePlace(searchResult);
                FavouritesManager.getInstance().addTaggedPlace(searchResult);
                bundle.putString("interaction", "add/change");
            }
        } else {
            if (isWork) {
                HomeWorkStore.removePlace("work");
                Analytics.logFirebaseEvent("Favourites_WorkStop_Removed");
                Analytics.logFirebaseEvent("MapView_StationInfo_More_RemoveWork");
            } else {
                searchResult.setLocationTag("work");
                Analytics.logFirebaseEvent("MapView_StationInfo_More_AddWork");
                // Read before savePlace so an existing work place counts as a change rather than a
                // set-up.
                if (HomeWorkStore.getWorkLocation() != null)
                    Analytics.logFirebaseEvent("Favourites_WorkStop_Changed");
                else
                    Analytics.logFirebaseEvent("Favourites_WorkStop_SetUp");
                HomeWorkStore.savePlace(searchResult);

                // Marks the row as the work stop now that this location is saved as work.
                selectedRowIsHomeStop = false;
            }
        }
        bundle.putString("place", "work");
        bundle.putString("source", "stationpopup");
        Analytics.logFirebaseEventLogged("Favourite_place_edited", bundle);

        finish();
    }

    /**
     * The extras are read before anything else because the switch and all handlers depend on them.
     * With no extras the fields keep their defaults: mode 0, the work row and a null location.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagged_places_layout);

        Bundle carriedData = getIntent().getExtras();
        if (carriedData != null) {
            searchResult = (SearchableLocation) carriedData.getParcelable("stationSearchResult");
            requestFragment = carriedData.getInt("requestFragment");
            isHome = carriedData.getBoolean("home");
            isWork = carriedData.getBoolean("work");
            selectedRowIsHomeStop = carriedData.getBoolean("selectedRowIsHomeStop");
        }

        TextView routeText = findViewById(R.id.route_text);
        LinearLayout planRouteLayout = findViewById(R.id.plan_route_layout);

        LinearLayout changeHomeWorkLayout =  findViewById(R.id.change_layout);
        ImageView changeHomeWorkImage =  findViewById(R.id.change_image);
        TextView changeHomeWorkText =  findViewById(R.id.change_text);

        LinearLayout removeHomeWorkLayout =  findViewById(R.id.remove_home_work_layout);
        ImageView removeHomeWorkImage =  findViewById(R.id.remove_home_work_image);
        TextView removeHomeWorkText =  findViewById(R.id.remove_home_work_text);

        LinearLayout homeLayout = findViewById(R.id.home_layout);
        TextView homeText = findViewById(R.id.home_text);
        LinearLayout workLayout = findViewById(R.id.work_layout);
        TextView workText = findViewById(R.id.work_text);

        LinearLayout alertLayout = findViewById(R.id.alerts_layout);
        TextView alertText = findViewById(R.id.alerts_text);

        switch (requestFragment) {
            case 0:
                routeText.setVisibility(View.VISIBLE);
                changeHomeWorkLayout.setVisibility(View.VISIBLE);
                removeHomeWorkLayout.setVisibility(View.VISIBLE);
                homeLayout.setVisibility(View.GONE);
                workLayout.setVisibility(View.GONE);

                // In mode 0 the route label, icons and red remove text follow
                // selectedRowIsHomeStop; false, for example, gives the work icon with work_change
                // and work_remove.
                if (selectedRowIsHomeStop) {
                    routeText.setText(R.string.home_get_me);

                    Drawable homeDrawableChange = getDrawable(R.drawable.home);
                    changeHomeWorkImage.setImageDrawable(homeDrawableChange);
                    changeHomeWorkText.setText(R.string.home_change);
                    removeHomeWorkText.setText(R.string.home_remove);
                    removeHomeWorkText.setTextColor(getColor(R.color.delete_red));
                    Drawable homeDrawableRemove = getDrawable(R.drawable.home);
                    removeHomeWorkImage.setImageDrawable(homeDrawableRemove);
                } else {
                    routeText.setText(R.string.work_get_me);

                    Drawable workDrawableChange = getDrawable(R.drawable.work);
                    changeHomeWorkImage.setImageDrawable(workDrawableChange);
                    changeHomeWorkText.setText(R.string.work_change);
                    removeHomeWorkText.setText(R.string.work_remove);
                    removeHomeWorkText.setTextColor(getColor(R.color.delete_red));
                    Drawable workDrawableRemove = getDrawable(R.drawable.work);
                    removeHomeWorkImage.setImageDrawable(workDrawableRemove);
                }
                break;
            case 1:
                planRouteLayout.setVisibility(View.GONE);
                changeHomeWorkLayout.setVisibility(View.GONE);
                removeHomeWorkLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                workLayout.setVisibility(View.VISIBLE);

                routeText.setText(R.string.route);

                // Each row reads as remove in red when the location already holds that tag, and as
                // add-as in the normal text colour otherwise.
                if (isHome) {
                    homeText.setText(R.string.home_remove);
                    homeText.setTextColor(getColor(R.color.delete_red));
                } else {
                    homeText.setText(R.string.home_add_as);
                    homeText.setTextColor(getColor(R.color.text_on_background_colour));
                }

                if (isWork) {
                    workText.setText(R.string.work_remove);
                    workText.setTextColor(getColor(R.color.delete_red));
                } else {
                    workText.setText(R.string.work_add_as);
                    workText.setTextColor(getColor(R.color.text_on_background_colour));
                }
                break;
        }

        // The alerts row is hidden after the switch, whatever the mode.
        alertLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the sheet whenever the orientation in the resources' current configuration is not
     * portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!isPortrait) {
            finish();
        }
    }

    /**
     * Logs a Flurry event and a debug line on every resume, not just the first.
     */
    @Override
    public void onResume() {
        super.onResume();
        Analytics.logFlurryEvent("TaggedPlacesActivity");
        AppLog.debug("TaggedPlacesActivity", "onResume");
    }
}
