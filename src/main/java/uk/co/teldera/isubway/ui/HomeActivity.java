package uk.co.teldera.isubway.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import app.data.UserSession;
import app.map.route.StationMapFragment;
import app.navigation.DrawerEventListener;
import app.ui.screens.ArrivalBoardFragment;
import app.ui.screens.ArrivalBoardSelectionFragment;
import app.ui.screens.BaseDrawerActivity;
import app.ui.screens.BaseFragment;
import app.ui.screens.DepartureResultsFragment;
import app.ui.screens.DepartureSelectorFragment;
import app.ui.screens.FavouritesFragment;
import app.ui.screens.FirstLastFragment;
import app.ui.screens.LineSelectFragment;
import app.ui.screens.StationInfoFragment2;
import app.ui.screens.StationLineSelectFragment;
import uk.co.teldera.barcelonametro.R;

/**
 * The app's one activity: the toolbar, the drawer and the screens it opens by tag over the map.
 */
public class HomeActivity extends BaseDrawerActivity implements DrawerEventListener {

    // whether the activity is in the foreground, so that screens time their analytics
    public static boolean screenTracking;
    public static boolean insetsReset;

    public int currentSectionId;
    public StationMapFragment mapFragment;
    public int topInset;
    public final ArrayList<TopInsetHandler> topInsetHandlers = new ArrayList<>();
    public Runnable pendingAction;
    // each screen's last arguments, for the back links that reopen a screen without them
    public final HashMap<String, Bundle> screenArgs = new HashMap<>();

    /** A screen that lays itself out below the system bars. */
    public interface TopInsetHandler {
        void onTopInsetChanged(int topInset);

        void onTopInsetCleared(int topInset);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(R.layout.activity_home);
        setTitle(getString(R.string.app_name));
        drawerMenu.setOnDrawerItemClickListener(this);
        UserSession.getInstance().listeners.add(drawerMenu);
        if (bundle == null) {
            showSection(currentSectionId = selectedItem, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        screenTracking = true;
    }

    @Override
    public void onPause() {
        screenTracking = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        UserSession.getInstance().listeners.remove(drawerMenu);
        super.onDestroy();
    }

    /** Back goes where the screen's back link goes (shouldIndex), else leaves. */
    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (!(current instanceof BaseFragment && ((BaseFragment) current).shouldIndex())) {
            super.onBackPressed();
        }
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "Home";
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void applyTopInsets() {
        for (TopInsetHandler handler : topInsetHandlers) {
            handler.onTopInsetChanged(topInset);
        }
    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    public void showLogin() {
        showFragment("UserLoginFragment", null, null);
    }

    /** A screen without the drawer shows the back arrow instead of the drawer's. */
    public void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        setDrawerIndicatorEnabled(enabled);
    }

    public void setFragmentAnimations(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
    }

    public void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void reloadFavourites() {
        if (getCurrentFragment() instanceof FavouritesFragment) {
            ((FavouritesFragment) getCurrentFragment()).refreshFavourites();
        }
    }

    /** After the ads-free purchase: the drawer's billing row changes. */
    public void onAdsRemoved() {
        drawerMenu.rebuildMenu();
    }

    public void refreshAccount() {
        UserSession.getInstance().notifyListeners();
    }

    public void runPendingAction() {
        if (pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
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

    /**
     * Shows the screen with this tag. The map stays underneath the other screens: the station
     * popup is shown over it, the others hide it.
     */
    public void showFragment(String tag, Bundle args, Object[] data) {
        boolean map = "MXMapFragment".equals(tag);
        Fragment fragment = map ? mapFragment : createFragment(tag);
        if (!map && fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getCurrentFragment();
        if (current != null && current != mapFragment) {
            transaction.remove(current);
        }
        if (!map) {
            if (args == null) {
                args = screenArgs.get(tag);
            }
            screenArgs.put(tag, args);
            fragment.setArguments(args);
            if (mapFragment != null && !"StationInfoHoldFragment".equals(tag)) {
                transaction.hide(mapFragment);
            }
            transaction.add(R.id.home_fragment_holder, fragment, tag);
        } else if (mapFragment == null) {
            transaction.add(R.id.home_fragment_holder, mapFragment = new StationMapFragment(), tag);
        } else {
            transaction.show(mapFragment);
        }
        if (map) {
            // the map is where the drawer is: screens without it have locked it
            setDrawerEnabled(true);
        }
        transaction.commitAllowingStateLoss();
        attachedTag = tag;
    }

    /** A new screen for a tag; null while that screen is not part of the app. */
    public Fragment createFragment(String tag) {
        switch (tag) {
            case "StatusDeparturesFragment":
                return new DepartureSelectorFragment();
            case "DepartureResultsFragment":
                return new DepartureResultsFragment();
            case "StationInfoHoldFragment":
                return new StationInfoFragment2();
            case "ArrivalBoardSelectionFragment":
                return new ArrivalBoardSelectionFragment();
            case "ArrivalBoardFragment":
                return new ArrivalBoardFragment();
            case "TrainTimeLineFragment":
                return new StationLineSelectFragment();
            case "TrainTimeBoardFragment":
                return new TrainTimeBoardFragment();
            case "FirstLastLineFragment":
                return new LineSelectFragment();
            case "FirstLastFragment":
                return new FirstLastFragment();
            default:
                return null;
        }
    }
}
