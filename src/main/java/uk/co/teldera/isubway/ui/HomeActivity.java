package uk.co.teldera.isubway.ui;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.navigation.DrawerEventListener;
import app.ui.screens.BaseDrawerActivity;
import uk.co.teldera.barcelonametro.R;

/**
 * The app's one activity: the toolbar, the drawer and the screens it opens by tag.
 */
public class HomeActivity extends BaseDrawerActivity implements DrawerEventListener {

    public int currentSectionId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(R.layout.activity_home);
        setTitle(getString(R.string.app_name));
        drawerMenu.setOnDrawerItemClickListener(this);
        if (bundle == null) {
            showSection(currentSectionId = selectedItem, null);
        }
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "Home";
    }

    /** Hides the keyboard a screen may have left open. */
    public void prepareForNavigation() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Opens the screen of a drawer item. */
    public void showSection(int id, Bundle bundle) {
        setSelectedItem(id);
        String tag = null;
        if (id == R.id.drawer_map) {
            tag = "MXMapFragment";
        } else if (id == R.id.drawer_line_status) {
            tag = "LineStatusFragment";
        } else if (id == R.id.drawer_planned_service_changes) {
            tag = "ServiceChangesFragment";
        } else if (id == R.id.drawer_plan_route) {
            tag = "RoutePlannerFragment";
        } else if (id == R.id.drawer_favourites) {
            tag = "FavouritesFragment";
        } else if (id == R.id.drawer_twitter) {
            tag = "TwitterStatusFragment";
        } else if (id == R.id.drawer_balance) {
            tag = "OysterWebViewFragment";
        } else if (id == R.id.drawer_in_app_billing) {
            tag = "SubscriptionDialogFragment";
        } else if (id == R.id.drawer_travel_guides) {
            tag = "TravelGuideFragment";
        } else if (id == R.id.drawer_mapway_apps) {
            tag = "MoreAppsFragment";
        } else if (id == R.id.drawer_about) {
            tag = "AboutFragment";
        }
        if (tag != null) {
            showFragment(tag, bundle, null);
        }
    }

    public void finishNavigation() {
        closeDrawer();
    }

    /** Shows the screen with this tag in the content frame. */
    public void showFragment(String tag, Bundle args, Object[] data) {
        Fragment fragment = createFragment(tag);
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.home_fragment_holder, fragment, tag).commit();
        attachedTag = tag;
    }

    /** The screen for a tag; null while that screen is not part of the app. */
    public Fragment createFragment(String tag) {
        switch (tag) {
            default:
                return null;
        }
    }
}
