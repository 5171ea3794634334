/*
 * Robolectric tests drive HomeActivity's drawer screens against a local MapwayServer, with
 * onboarding marked and remote-config values cleared so each screen falls back to its in-app
 * defaults. The web-page screens are checked through the WebView shadow's last loaded URL. The
 * tests fake load errors by calling the screen's own WebViewClient, and fake a pull by firing the
 * SwipeRefreshLayout listener through reflection. The Twitter screen is driven by waiting for its
 * adapter and by synthetic touch swipes, and More apps by registering an installed package with
 * the shadow package manager. The values are cleared again after each test so a value put in one
 * test does not reach the next.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.open;
import static app.ui.screens.Screens.openDrawerItem;
import static app.ui.screens.Screens.rows;
import static app.ui.screens.Screens.startApp;
import static app.ui.screens.Screens.text;
import static app.ui.screens.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import app.onboarding.Onboarded;

/** The drawer's web pages, the Twitter feed and More apps. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The URL a web screen switches to after a main-frame load error; checkPage compares against
     * it.
     */
    static final String OFFLINE_PAGE = "file:///android_asset/NoInternetConnection.html";

    /**
     * JUnit makes a new instance per test method, so start and stop always act on this same server
     * object.
     */
    MapwayServer server = new MapwayServer();
    HomeActivity activity;

    @Before
    public void start() throws Exception {
        // Started before startApp, so the server is listening by the time the activity is created.
        server.start(MapwayServer.DEFAULT_PORT);
        Onboarded.mark();
        // With the map empty the app reads its in-app defaults, which the travel-guide URL
        // assertion relies on.
        FirebaseRemoteConfig.getInstance().values.clear();
        activity = startApp();
    }

    @After
    public void stop() {
        server.stop();
        FirebaseRemoteConfig.getInstance().values.clear();
    }

    /**
     * Defaults mainFrame to true: an error of the page itself.
     */
    static void fail(WebView webView, int code) {
        fail(webView, code, true);
    }

    /** A load error of the page itself (main frame) or of one of its images or scripts. */
    static void fail(WebView webView, int code, boolean mainFrame) {
        // A dynamic proxy stands in for the request, and its handler answers mainFrame to every
        // call, so isForMainFrame() returns mainFrame; only boolean-returning methods can be
        // called on it without a ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
        // Goes through the client the screen installed on the WebView, the same callback a real
        // failed load reaches; the anonymous error supplies the given code and a fixed
        // description.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "failed";
            }
        });
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh, so the
     * screen's refresh handler runs without a drag gesture; this depends on that field name.
     */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Loads the page, shows the offline page on a load error and reloads the page on a pull. */
    static void checkPage(WebView webView, SwipeRefreshLayout refresh, String url) throws Exception {
        // The page loads first; a host-lookup error on the main frame swaps in OFFLINE_PAGE; a
        // pull then loads the original URL again rather than reloading the offline page.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        fail(webView, WebViewClient.ERROR_HOST_LOOKUP);
        assertEquals(OFFLINE_PAGE, shadowOf(webView).getLastLoadedUrl());
        pullToRefresh(refresh);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webPagesLoadTheirPagesShowTheOfflinePageOnErrorAndReloadOnPull() throws Exception {
        ServiceChangesFragment changes = openDrawerItem(activity, "Planned changes", "ServiceChangesFragment");
        // The activity title follows the drawer label of the screen shown.
        assertEquals("Planned changes", activity.getTitle().toString());
        checkPage(changes.webView, changes.refreshLayout, "https://www.tmb.cat/en/barcelona/metro/service-changes");

        // the travel guide's title and link are the remote settings' in-app defaults
        TravelGuideFragment guide = openDrawerItem(activity, "Travel guides", "TravelGuideFragment");
        assertEquals("Travel guides", activity.getTitle().toString());
        checkPage(guide.webView, guide.swipeRefresh, "https://www.barcelonaturisme.com/wv3/en/");

        OysterWebViewFragment balance = openDrawerItem(activity, "Card balance", "OysterWebViewFragment");
        assertEquals("Card balance", activity.getTitle().toString());
        checkPage(balance.webView, balance.swipeRefresh, "https://www.tmb.cat/en/t-mobilitat");
    }

    @Test
    public void webPageRulesConfiguredUrlUnknownErrorsAndThePushAlert() throws Exception {
        // a configured planned-changes URL replaces the bundled one; the push's title and body show after a second
        FirebaseRemoteConfig.getInstance().values.put("planned_services_changes_url_key", "https://example.org/changes");
        Bundle push = new Bundle();
        push.putString("mxd_title", "Line L3 closed");
        push.putString("mxd_body", "No L3 trains on Sunday.");
        // The push bundle is passed as the fragment's arguments, as a notification tap would pass
        // it.
        ServiceChangesFragment changes = open(activity, "ServiceChangesFragment", push);
        assertEquals("https://example.org/changes", shadowOf(changes.webView).getLastLoadedUrl());
        assertNotNull(changes.arguments);
        // The alert is only shown after a delay, so a second of idle time comes before the dialog
        // is looked up.
        idle(1000);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The dialog's text ends with its button label, which the regex strips so only title and
        // body are compared.
        assertEquals("Line L3 closed No L3 trains on Sunday.", text(alert.getWindow().getDecorView()).replaceAll(" OK$", ""));
        // The arguments are null once the alert has shown: the push message is consumed by showing
        // it.
        assertEquals(null, changes.arguments);
        // an image or script that fails to load keeps the page
        fail(changes.webView, WebViewClient.ERROR_HOST_LOOKUP, false);
        // A non-main-frame error leaves the configured URL as the last loaded one, with no switch
        // to OFFLINE_PAGE.
        assertEquals("https://example.org/changes", shadowOf(changes.webView).getLastLoadedUrl());

        // an unknown error (-1) on the travel guide or balance page, or an image's on the guide, keeps the page
        TravelGuideFragment guide = openDrawerItem(activity, "Travel guides", "TravelGuideFragment");
        fail(guide.webView, WebViewClient.ERROR_UNKNOWN);
        assertEquals("https://www.barcelonaturisme.com/wv3/en/", shadowOf(guide.webView).getLastLoadedUrl());
        fail(guide.webView, WebViewClient.ERROR_HOST_LOOKUP, false);
        assertEquals("https://www.barcelonaturisme.com/wv3/en/", shadowOf(guide.webView).getLastLoadedUrl());
        // The balance page gets the same checks as the guide, with its own URL.
        OysterWebViewFragment balance = openDrawerItem(activity, "Card balance", "OysterWebViewFragment");
        fail(balance.webView, WebViewClient.ERROR_UNKNOWN);
        assertEquals("https://www.tmb.cat/en/t-mobilitat", shadowOf(balance.webView).getLastLoadedUrl());
        // a failed image or script of the balance page keeps the page
        fail(balance.webView, WebViewClient.ERROR_HOST_LOOKUP, false);
        assertEquals("https://www.tmb.cat/en/t-mobilitat", shadowOf(balance.webView).getLastLoadedUrl());
    }

    /**
     * Sends a touch gesture along y = 10: down at x = 10, moves to toX/2 and toX, up at toX, 50 ms
     * apart; e.g. toX = 30 gives 10, 15, 30, a 20-pixel drag. The idle second lets any dismiss
     * animation finish.
     */
    void swipe(View view, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, 10, 0));
        idle(1000);
    }

    @Test
    public void twitterShowsTheFeedFollowsTheAccountAndTheCardStaysDismissed() throws Exception {
        TwitterStatusFragment twitter = openDrawerItem(activity, "Twitter", "TwitterStatusFragment");
        // The feed comes from the server asynchronously, so the rows are read only once the
        // adapter holds items.
        waitFor(() -> twitter.tweetAdapter.getItemCount() > 0);
        // the stand-in's two tweets and one for L3's delays, newest first
        assertEquals(List.of(
                "TMB_Barcelona 12m L3: Delays. Trains are running up to 3 minutes late after an earlier signal fault at Liceu.",
                "TMB_Barcelona 20m Welcome aboard! Plan your trip at tmb.cat #metro",
                "TMB_Barcelona 3h Metro runs all night on Saturdays. @TMB_Barcelona"), rows(twitter.tweetList));
        assertEquals(View.GONE, twitter.emptyText.getVisibility());

        twitter.getView().findViewById(R.id.follow_mapway_button).performClick();
        // The follow button starts an activity whose data is the account's URL; no browser runs
        // under Robolectric.
        assertEquals("http://www.twitter.com/TMB_Barcelona", shadowOf(activity).getNextStartedActivity().getDataString());

        // a short swipe leaves the card; a long one dismisses it, also the next time the screen opens
        swipe(twitter.twitterCard, 30);
        assertEquals(View.VISIBLE, twitter.twitterCard.getVisibility());
        // A drag the card's full width is long enough to dismiss it, where 30 pixels was not.
        swipe(twitter.twitterCard, twitter.twitterCard.getWidth());
        assertEquals(View.GONE, twitter.twitterCard.getVisibility());
        // Showing another screen and reopening Twitter builds a new fragment, so its hidden card
        // proves the dismissal was stored, not just kept in the view.
        activity.showFragment("MXMapFragment", null, null);
        idle(200);
        TwitterStatusFragment again = openDrawerItem(activity, "Twitter", "TwitterStatusFragment");
        assertEquals(View.GONE, again.twitterCard.getVisibility());
    }

    @Test
    public void twitterShowsTheEmptyTextWhenTheFeedFailsOrIsEmpty() throws Exception {
        // With the server down before the screen opens, the feed request fails; the wait ends when
        // the refresh spinner stops.
        server.stop();
        TwitterStatusFragment twitter = openDrawerItem(activity, "Twitter", "TwitterStatusFragment");
        waitFor(() -> !twitter.swipeRefresh.isRefreshing());
        assertEquals(View.VISIBLE, twitter.emptyText.getVisibility());
        assertEquals("No tweets to show", twitter.emptyText.getText().toString());
        assertEquals(View.GONE, twitter.tweetList.getVisibility());
    }

    @Test
    public void moreAppsListsTheConfiguredAppsAndOpensThemOrTheirStorePage() throws Exception {
        // London is installed: no subtitle, its tap launches it; Madrid's tap opens its store page
        PackageInfo london = new PackageInfo();
        // Registering the package with the shadow package manager makes it count as installed.
        london.packageName = "uk.co.teldera.londontube";
        shadowOf(activity.getPackageManager()).installPackage(london);
        // A launcher intent for the package resolves to an activity named Main, so launching the
        // installed app can find a component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(london.packageName);
        // Double-brace initialisation: an anonymous ResolveInfo subclass whose initialiser fills
        // activityInfo.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = london.packageName;
            activityInfo.name = "Main";
        }});

        MoreAppsFragment apps = openDrawerItem(activity, "More apps", "MoreAppsFragment");
        assertEquals("More apps", activity.getTitle().toString());
        LinearLayout list = apps.linkList;
        // Two entries from the in-app default list: the uninstalled one first with its subtitle,
        // the installed one with its title only.
        assertEquals(2, list.getChildCount());
        assertEquals("Madrid Metro The Madrid metro map and route planner", text(list.getChildAt(0)));
        assertEquals("London Tube", text(list.getChildAt(1)));
        // Each row gets its app's icon loaded.
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.mapway_icon)).getDrawable());

        list.getChildAt(0).performClick();
        assertEquals("market://details?id=uk.co.teldera.madridmetro", shadowOf(activity).getNextStartedActivity().getDataString());
        list.getChildAt(1).performClick();
        // The installed app's tap starts an intent aimed at its own package.
        assertEquals(london.packageName, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // no promoted apps configured: an empty list
        FirebaseRemoteConfig.getInstance().values.put("apps_promotion_menu", "");
        apps = openDrawerItem(activity, "More apps", "MoreAppsFragment");
        assertEquals(0, apps.linkList.getChildCount());
        assertFalse(apps.linkList.getVisibility() == View.VISIBLE);
    }
}
