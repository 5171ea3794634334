/*
 * Hosts the app's screens as fragments in one holder, each picked by a tag: drawer items and deep
 * links go through showSection to showFragment, which builds the screen with createFragment,
 * removes the screen on show and hides or shows the map fragment rather than removing it. Each
 * screen's last arguments are kept in screenArgs, so a later call without arguments reopens it as
 * before. The session listener, billing listener and advert hooks registered in onCreate are
 * dropped again in onDestroy. Interstitials come through finishNavigation and are gated by the ad
 * check and by interstitialRestricted, which onAdShown sets.
 */
package uk.co.teldera.isubway.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import com.mopub.mobileads.MoPubView;

import app.ads.AdConfig;
import app.ads.AdsManager;
import app.ads.InterstitialAd;
import app.ads.InterstitialCallback;
import app.config.AppPreferences;
import app.data.AdsReadyTask;
import app.data.UserSession;
import app.ixtevo.IxteVoHelper;
import app.map.route.StationMapFragment;
import app.navigation.DrawerEventListener;
import app.notify.LineStatusLoader;
import app.onboarding.OnboardingCallbackHandler;
import app.onboarding.OnboardingPrefs;
import app.onboarding.PurchaseUpdateListener;
import app.subscription.SubscriptionDialogFragment;
import app.ui.screens.AccessibilityFragment;
import app.ui.screens.AboutFragment;
import app.ui.screens.AdsVisibilityCheck;
import app.ui.screens.ArrivalBoardFragment;
import app.ui.screens.ArrivalBoardSelectionFragment;
import app.ui.screens.BaseDrawerActivity;
import app.ui.screens.BaseFragment;
import app.ui.screens.DepartureResultsFragment;
import app.ui.screens.DepartureSelectorFragment;
import app.ui.screens.EeAlertsFragment;
import app.ui.screens.FavouritesFragment;
import app.ui.screens.FirstLastFragment;
import app.ui.screens.HomeBillingListener;
import app.ui.screens.InterstitialTimer;
import app.ui.screens.LineSelectFragment;
import app.ui.screens.LineStatusFragment;
import app.ui.screens.MoreAppsFragment;
import app.ui.screens.NotificationCustomSettingsFragment;
import app.ui.screens.NotificationSettingsFragment;
import app.ui.screens.OysterWebViewFragment;
import app.ui.screens.RoutePlannerFragment;
import app.ui.screens.RoutePlannerResultBaseFragment;
import app.ui.screens.ServiceChangesFragment;
import app.ui.screens.StationFacilitiesFragment;
import app.ui.screens.StationInfoHoldFragment;
import app.ui.screens.StationLineSelectFragment;
import app.ui.screens.StationPdfFragment;
import app.ui.screens.TravelGuideFragment;
import app.ui.screens.TwitterStatusFragment;
import app.ui.screens.UserLoginFragment;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.AdvertManager;
import uk.co.teldera.isubway.ixtevo.IxteVoActivity;
import uk.co.teldera.isubway.utils.Utils;

/**
 * The app's one activity: the toolbar, the drawer and the screens it opens by tag over the map.
 */
public class HomeActivity extends BaseDrawerActivity implements DrawerEventListener, AdvertManager.AdvertListener, AdvertManager.HomeNavigator, InterstitialCallback {

    // whether the activity is in the foreground, so that screens time their analytics
    public static boolean screenTracking;
    public static boolean insetsReset;
    public static boolean routeMapShown;

    /**
     * The drawer item opened on a fresh start, copied from selectedItem in onCreate.
     */
    public int currentSectionId;
    /**
     * Made on the first showFragment("MXMapFragment") and from then on only hidden and shown,
     * because showFragment never removes it.
     */
    public StationMapFragment mapFragment;
    public int topInset;
    /**
     * Each handler gets topInset whenever applyTopInsets runs.
     */
    public final ArrayList<TopInsetHandler> topInsetHandlers = new ArrayList<>();
    /**
     * Run at most once by runPendingAction.
     */
    public Runnable pendingAction;
    // each screen's last arguments, for the back links that reopen a screen without them
    public final HashMap<String, Bundle> screenArgs = new HashMap<>();
    // the banner's place at the foot of the screen
    public ViewGroup adLayout;
    // true from an interstitial until its backoff has passed
    public boolean interstitialRestricted;
    /**
     * Registered with BillingHandler in onCreate and removed in onDestroy, so a destroyed activity
     * gets no billing callbacks.
     */
    public final HomeBillingListener billingListener = new HomeBillingListener(this);
    public View mainLayout;
    // the system bars' insets as the window last reported them, and whether the screens have applied them
    public final InsetHolder insetHolder = new InsetHolder();
    public boolean insetsApplied;

    /**
     * A mutable int box, so the screens can share one inset object and see later updates.
     */
    public static class Inset {
        public int inset;

        public void setInset(int inset) {
            this.inset = inset;
        }
    }

    public static class InsetHolder {
        public final Inset top = new Inset();
        public final Inset bottom = new Inset();

        public Inset topInsets() {
            return top;
        }

        public Inset bottomInsets() {
            return bottom;
        }
    }

    public void setInsetsApplied(boolean applied) {
        insetsApplied = applied;
    }

    /** A screen that lays itself out below the system bars. */
    public interface TopInsetHandler {
        /**
         * Called with the current topInset each time applyTopInsets runs.
         */
        void onTopInsetChanged(int topInset);

        void onTopInsetCleared(int topInset);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be in place before the findViewById calls below and before drawerMenu is
        // used.
        initLayout(R.layout.activity_home);
        setTitle(getString(R.string.app_name));
        drawerMenu.setOnDrawerItemClickListener(this);
        // Paired with the removal in onDestroy, so the session does not keep a destroyed drawer.
        UserSession.getInstance().listeners.add(drawerMenu);
        adLayout = findViewById(R.id.ad_layout);
        mainLayout = findViewById(R.id.home_main_layout);
        BillingHandler.getInstance().addListener(billingListener);
        // These static hooks are cleared in onDestroy only while they still point here, so a newer
        // activity's registration survives this one's destruction.
        AdvertManager.homeNavigator = this;
        AdvertManager.advertListener = this;
        AppPreferences.getInstance().post(new AdsReadyTask(getApplicationContext()));
        // Only on a fresh start: after a restore, the fragment manager brings back the screens,
        // and showing a section again would add a second copy.
        if (bundle == null) {
            showSection(currentSectionId = selectedItem, null);
            openDeepLink(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link delivered to the running activity takes the same route as one that starts it.
        openDeepLink(intent);
    }

    /** A <primary_scheme>://<screen>[/<view>] link (a push message's tap, the app index): that screen, with the link's extras. */
    public void openDeepLink(Intent intent) {
        Uri link = intent.getData();
        // Anything but a VIEW intent whose data uses the app's own scheme is ignored, including an
        // intent with no data.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || link == null || !getString(R.string.primary_scheme).equals(link.getScheme())) {
            return;
        }
        // Both spellings of the host open the line status screen.
        if ("linestatus".equals(link.getHost()) || "line-status".equals(link.getHost())) {
            // linestatus/planned and linestatus/weekend: the planned works, or those of the weekend
            final LineStatusLoader loader = LineStatusLoader.getInstance();
            final String view = link.getLastPathSegment();
            // For example, linestatus/weekend sets showPlanned true now, and after the post below
            // it sets showPlannedIssues false and showWeekendIssues true; a bare linestatus link
            // sets all three false.
            loader.showPlanned = "planned".equals(view) || "weekend".equals(view);
            showSection(R.id.drawer_line_status, intent.getExtras());
            // once the line status screen it may replace has gone, as it resets the views as it goes
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loader.showPlannedIssues = "planned".equals(view);
                    loader.showWeekendIssues = "weekend".equals(view);
                }
            });
        } else if ("route".equals(link.getHost())) {
            // The route link carries no view part; only the intent's extras reach the planner.
            showSection(R.id.drawer_plan_route, intent.getExtras());
        } else if ("URL".equalsIgnoreCase(link.getHost())) {
            // a URL push message's page
            startActivity(new Intent(this, GenericWebViewActivity.class).putExtra("title", intent.getStringExtra("mxd_title")).putExtra("url", intent.getStringExtra("mxd_doc_url")));
        }
    }

    /** Once the map has read the onboarding prefs, billing's report of the purchases decides on the onboarding. */
    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        if (bundle == null) {
            // The old onboarding listener is removed before its replacement is made, so repeated
            // fresh starts never leave more than one registered.
            BillingHandler.getInstance().removeListener(OnboardingPrefs.listener);
            OnboardingPrefs.listener = new PurchaseUpdateListener(OnboardingPrefs.getInstance(), new OnboardingCallbackHandler(this));
            BillingHandler.getInstance().addListener(OnboardingPrefs.listener);
            // Billing starts only after both listeners are added, so they are in place when
            // purchases are first reported.
            BillingHandler.init(this, Utils.getProductIds(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume and cleared before super.onPause, so it is true only while the
        // activity is resumed.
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
        BillingHandler.getInstance().removeListener(billingListener);
        // An equality check, not an unconditional null: another HomeActivity may already have
        // taken these hooks.
        if (AdvertManager.homeNavigator == this) {
            AdvertManager.homeNavigator = null;
        }
        if (AdvertManager.advertListener == this) {
            AdvertManager.advertListener = null;
        }
        super.onDestroy();
    }

    /** Back goes where the screen's back link goes (shouldIndex), else leaves. */
    @Override
    public void onBackPressed() {
        // Three cases: an open drawer is closed, a BaseFragment whose shouldIndex returns true has
        // handled back itself and nothing else happens, and anything else gets the default back.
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
        // With null arguments, showFragment reuses the login screen's last arguments from
        // screenArgs.
        showFragment("UserLoginFragment", null, null);
    }

    /** A screen without the drawer shows the back arrow instead of the drawer's. */
    public void setDrawerEnabled(boolean enabled) {
        // The flag is stored before the null check so that it holds even when no layout exists
        // yet.
        drawerEnabled = enabled;
        if (drawerLayout == null) {
            // a screen restored before the layout is made: the layout starts with the drawer
            return;
        }
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer from being swiped open on screens that disable
        // it.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        setDrawerIndicatorEnabled(enabled);
    }

    public void setFragmentAnimations(FragmentTransaction transaction) {
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
    }

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void reloadFavourites() {
        // Any other current screen is left alone.
        if (getCurrentFragment() instanceof FavouritesFragment) {
            ((FavouritesFragment) getCurrentFragment()).refreshFavourites();
        }
    }

    /** After the ads-free purchase: the drawer's billing row changes. */
    public void onAdsRemoved() {
        updateAdState(true);
        drawerMenu.rebuildMenu();
    }

    /** The banner, for users who see ads, once the ad SDK is ready (AdsReadyTask). */
    public void loadAdverts(final ViewGroup layout) {
        // Users who should not see ads get no SDK initialisation and no banner.
        if (!AdsVisibilityCheck.instance.shouldShowAds()) {
            return;
        }
        // The banner is built only in the SDK's ready callback; removeAllViews keeps a repeated
        // call from stacking banners, and updateAdState(false) then shows the layout because it
        // now has a child.
        AdsManager.initMopub(getApplicationContext(), () -> {
            MoPubView banner = new MoPubView(this);
            banner.setAdUnitId(AdConfig.bannerId);
            layout.removeAllViews();
            layout.addView(banner);
            banner.loadAd();
            updateAdState(false);
        });
    }

    /** Hides and drops the banner once the ads are removed by a purchase, else shows it. */
    public void updateAdState(boolean adsRemoved) {
        if (adsRemoved) {
            adLayout.removeAllViews();
        }
        // For example, with adsRemoved false and a banner added, the layout is VISIBLE; with
        // adsRemoved false and no child yet, it is GONE; with adsRemoved true, it is always GONE.
        adLayout.setVisibility(adsRemoved || adLayout.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /** An interstitial between screens for users who see ads, then none until the backoff has passed. */
    public void showInterstitial() {
        if (!interstitialRestricted && AdsVisibilityCheck.instance.shouldShowAds()) {
            AdvertManager.getAdManager().showInterstitial(this, this);
        }
    }

    /**
     * A failed interstitial leaves interstitialRestricted as it was, so the next navigation may
     * try again.
     */
    @Override
    public void onAdFailed(Activity activity, InterstitialAd ad) {
    }

    @Override
    public void onAdShown(Activity activity) {
        interstitialRestricted = true;
        // The timer is given the backoff in milliseconds and ticks once a second; for example, a
        // 30 s backoff gives 30000 ms, or 30 ticks.
        new InterstitialTimer(this, AdConfig.interstitialBackoffSeconds * 1000L, 1000L).start();
    }

    @Override
    public void onAdDismissed(Activity activity) {
    }

    public void refreshAccount() {
        UserSession.getInstance().notifyListeners();
    }

    public void runPendingAction() {
        if (pendingAction != null) {
            // The field is cleared before the action runs, so an action that sets a new
            // pendingAction keeps it, and an action that throws is not run a second time.
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    /** Hides the keyboard a screen may have left open. */
    public void prepareForNavigation() {
        View focus = getCurrentFocus();
        // With no focused view, there is no window token to pass, so nothing is hidden.
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Opens the screen of a drawer item. */
    public void showSection(int id, Bundle bundle) {
        // The drawer selection changes even for an id with no screen; such an id leaves tag null
        // and opens nothing.
        setSelectedItem(id);
        String tag = null;
        if (id == R.id.drawer_map) {
            // The map tag is not in createFragment; showFragment handles it through mapFragment.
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
        // The drawer closes first, then an interstitial may follow.
        showInterstitial();
    }

    /**
     * Shows the screen with this tag. The map stays underneath the other screens: the station
     * popup is shown over it, the others hide it.
     */
    public void showFragment(String tag, Bundle args, Object[] data) {
        boolean map = "MXMapFragment".equals(tag);
        // For the map, fragment is null until the first map request creates it.
        Fragment fragment = map ? mapFragment : createFragment(tag);
        // An unknown tag returns before any state changes: no transaction, no saved arguments and
        // no prefs write.
        if (!map && fragment == null) {
            return;
        }
        // Dialogs go on top of the current screen and return early, so they touch neither
        // screenArgs, the nudge prefs nor attachedTag; their arguments are set only when given.
        if (fragment instanceof DialogFragment) {
            if (args != null) {
                fragment.setArguments(args);
            }
            ((DialogFragment) fragment).show(getSupportFragmentManager(), tag);
            return;
        }
        // leaving the screen added last: the nudge its counters call for
        SharedPreferences ixteVoPrefs = getSharedPreferences("IxteVoPreferences", MODE_PRIVATE);
        // This check runs on every non-dialog navigation, the map's included, before the new tag
        // is recorded.
        if (IxteVoHelper.isNotPaused(this) && IxteVoHelper.shouldShowLineStatusNudge(ixteVoPrefs)) {
            startActivity(new Intent(this, IxteVoActivity.class).putExtra("eventLocation", "IxteVoLineStatusLocationBasedNudgeSeen"));
        }
        ixteVoPrefs.edit().putString("LastAddedFragment", tag).apply();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getCurrentFragment();
        // The map is never removed here; a non-map target hides it further down instead.
        if (current != null && current != mapFragment) {
            transaction.remove(current);
        }
        if (!map) {
            // For example, opening DepartureResultsFragment with bundle B and later with null
            // reuses B; a tag never opened before stores null.
            if (args == null) {
                args = screenArgs.get(tag);
            }
            screenArgs.put(tag, args);
            // The instance made by createFragment is thrown away, because this fragment's preset
            // must be given when it is made.
            if (fragment instanceof NotificationSettingsFragment) {
                // it takes its preset from its arguments as it is made
                fragment = NotificationSettingsFragment.newInstance(args);
            }
            fragment.setArguments(args);
            // The station popup is the one screen drawn over a visible map.
            if (mapFragment != null && !"StationInfoHoldFragment".equals(tag)) {
                transaction.hide(mapFragment);
            }
            transaction.add(R.id.home_fragment_holder, fragment, tag);
        } else if (mapFragment == null) {
            // The first map request creates the map fragment and keeps it in mapFragment.
            transaction.add(R.id.home_fragment_holder, mapFragment = new StationMapFragment(), tag);
        } else {
            transaction.show(mapFragment);
        }
        if (map) {
            // the map is where the drawer is: screens without it have locked it
            setDrawerEnabled(true);
        }
        // Unlike commit, this also succeeds after the state is saved, at the cost of the change
        // being lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        // attachedTag is set even though the transaction runs later, so it names the requested
        // screen at once.
        attachedTag = tag;
    }

    /** A new screen for a tag; null while that screen is not part of the app. */
    public Fragment createFragment(String tag) {
        // Each call makes a new instance, and several tags differ from the class they make; for
        // example, "TrainTimeLineFragment" gives a StationLineSelectFragment and
        // "NotificationSettings" gives a NotificationSettingsFragment.
        switch (tag) {
            case "StatusDeparturesFragment":
                return new DepartureSelectorFragment();
            case "DepartureResultsFragment":
                return new DepartureResultsFragment();
            case "StationInfoHoldFragment":
                return new StationInfoHoldFragment();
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
            case "AccessibilityFragment":
                return new AccessibilityFragment();
            case "StationPdfFragment":
                return new StationPdfFragment();
            case "StationFacilitiesFragment":
                return new StationFacilitiesFragment();
            case "EeAlertsFragment":
                return new EeAlertsFragment();
            case "FavouritesFragment":
                return new FavouritesFragment();
            case "UserLoginFragment":
                return new UserLoginFragment();
            case "SubscriptionDialogFragment":
                return SubscriptionDialogFragment.newInstance(new Bundle());
            case "LineStatusFragment":
                return new LineStatusFragment();
            case "NotificationSettings":
                return NotificationSettingsFragment.newInstance(null);
            case "NotificationCustomSettingsFragment":
                return NotificationCustomSettingsFragment.newInstance(null);
            case "RoutePlannerFragment":
                return new RoutePlannerFragment();
            case "RoutePlannerResultBaseFragment":
                return new RoutePlannerResultBaseFragment();
            case "ServiceChangesFragment":
                return new ServiceChangesFragment();
            case "TravelGuideFragment":
                return new TravelGuideFragment();
            case "OysterWebViewFragment":
                return new OysterWebViewFragment();
            case "TwitterStatusFragment":
                return new TwitterStatusFragment();
            case "MoreAppsFragment":
                return new MoreAppsFragment();
            case "AboutFragment":
                return new AboutFragment();
            default:
                return null;
        }
    }
}
