/*
 * Tests the About screen: its values, the rows that start intents, the analytics switch and the
 * hidden panel opened by long-pressing the image. Each test starts a local HTTP server, resets
 * remote config, billing purchases and the server URL type, opens About through the drawer and
 * reads the shadow's started intents one click at a time. Remote config, billing, the URL type and
 * the health-check result are shared across tests, so start() and stop() reset them on both sides.
 * The panel test then taps its buttons and checks notifications, toasts, static fields and the
 * store's recorded purchases.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.openDrawerItem;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.startApp;
import static app.ui.screens.Screens.text;
import static app.ui.screens.Screens.waitFor;
import static app.ui.screens.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.healthcheck.HealthCheck;
import app.onboarding.Onboarded;
import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.RateAppActivity;
import uk.co.teldera.isubway.utils.BaseUrlHelper;

/** About: its values, rows and switch, and the hidden panel its long-presses open. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The local server answers the app's requests, including the health check, on its default
     * port; stop() shuts it after each test.
     */
    MapwayServer server = new MapwayServer();
    HomeActivity activity;

    @Before
    public void start() throws Exception {
        server.start(MapwayServer.DEFAULT_PORT);
        Onboarded.mark();
        // Remote config values are shared, so they are cleared before and after each test; a value
        // put by one test must not reach another.
        FirebaseRemoteConfig.getInstance().values.clear();
        BaseUrlHelper.urlType = BaseUrlHelper.BaseUrlType.PRODUCTION;
        // the handler outlives a test's app: it starts again with no purchase cached
        BillingHandler.getInstance().purchases = new ArrayList<>();
    }

    @After
    public void stop() {
        // Stopping the server and undoing every shared change, including the URL type the panel
        // test switches, keeps the next test independent.
        server.stop();
        FirebaseRemoteConfig.getInstance().values.clear();
        BillingClient.recordedPurchases.clear();
        BillingHandler.getInstance().purchases = new ArrayList<>();
        BaseUrlHelper.urlType = BaseUrlHelper.BaseUrlType.PRODUCTION;
    }

    /** Starts the app and opens About from the drawer. */
    AboutFragment openAbout() {
        activity = startApp();
        // After the drawer opens About, the empty loop that follows drains every activity started
        // during start-up, so click() later sees only the intent its own row started.
        AboutFragment about = openDrawerItem(activity, "About", "AboutFragment");
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return about;
    }

    Intent click(AboutFragment about, int row) {
        about.getView().findViewById(row).performClick();
        // Answers the next started intent, or null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsItsValuesRowsOpenTheirIntentsAndTheSwitchFlipsAnalytics() throws Exception {
        AboutFragment about = openAbout();
        View view = about.getView();
        assertEquals("About", activity.getTitle().toString());
        // The version text is the version name, then the version code in brackets.
        assertEquals(about.appVersionName + " (" + about.appVersionCode + ")", ((TextView) view.findViewById(R.id.about_version)).getText().toString());
        assertNotNull(about.appVersionName);
        assertEquals("© 2026 Teldera Ltd. All rights reserved.", ((TextView) view.findViewById(R.id.copyright)).getText().toString());
        // The e-mail address is filled in later, so the test waits for non-empty text before
        // reading it.
        waitFor(() -> ((TextView) view.findViewById(R.id.about_app_email)).getText().length() > 0);
        assertEquals("support@teldera.co.uk", ((TextView) view.findViewById(R.id.about_app_email)).getText().toString());

        // Support: the diagnostics e-mail, built on the background executor
        view.findViewById(R.id.about_row_support).performClick();
        // peek leaves the intent queued so the get that follows can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@teldera.co.uk", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Barcelona Metro support", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries a diagnostics line with the app name and the same version text as the
        // screen, plus the proxy line.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("- Barcelona Metro v" + about.appVersionName + " (" + about.appVersionCode + ")"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("- Proxy: BCN-0001"));

        assertEquals("http://www.teldera.co.uk", click(about, R.id.about_row_mx_web).getDataString());
        assertEquals("http://www.facebook.com/BarcelonaMetroApp", click(about, R.id.about_row_app_facebook).getDataString());
        assertEquals("http://www.facebook.com/Teldera", click(about, R.id.about_row_company_facebook).getDataString());
        assertEquals("http://twitter.com/BarcelonaMetroApp", click(about, R.id.about_row_app_twitter).getDataString());
        assertEquals("http://twitter.com/Teldera", click(about, R.id.about_row_company_twitter).getDataString());
        assertEquals("http://www.teldera.co.uk/privacy", click(about, R.id.about_row_company_privacy).getDataString());
        assertEquals("http://www.teldera.co.uk/terms", click(about, R.id.about_row_terms).getDataString());
        // The share row starts a chooser; the text to share sits on the inner intent in
        // EXTRA_INTENT.
        Intent share = click(about, R.id.about_row_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("I use Barcelona Metro to get around Barcelona. Get it here:\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(about, R.id.about_row_rate).getAction());
        // The version row opens a URI of the form package: plus the app's package name.
        assertEquals("package:" + activity.getPackageName(), click(about, R.id.about_row_version).getDataString());

        // the analytics switch: prefs Analytics/AnalyticsEnabled, and Crashlytics follows
        Switch analytics = view.findViewById(R.id.analytics_and_data_switch);
        assertTrue(analytics.isChecked());
        analytics.performClick();
        // The default of true means a missing key would fail: turning the switch off must write
        // false, and Crashlytics collection follows.
        assertFalse(activity.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("AnalyticsEnabled", true));
        assertFalse(FirebaseCrashlytics.getInstance().collectionEnabled);
        analytics.performClick();
        // Here the default is false, so only a written true passes.
        assertTrue(activity.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("AnalyticsEnabled", false));
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled);
    }

    @Test
    public void aboutRulesConfiguredEmailAndTheVipSubject() throws Exception {
        // the configured address replaces the default; a purchase makes the subject the VIP one
        FirebaseRemoteConfig.getInstance().values.put("support_email", "help@example.org");
        // Both settings are made before openAbout so the screen reads them as it builds; the
        // in-app remove_ads purchase is enough for the VIP subject.
        BillingClient.recordedPurchases.add(new Purchase("remove_ads", BillingClient.SkuType.INAPP, "token-1"));
        AboutFragment about = openAbout();
        TextView emailText = about.getView().findViewById(R.id.about_app_email);
        waitFor(() -> emailText.getText().length() > 0);
        assertEquals("help@example.org", emailText.getText().toString());
        about.getView().findViewById(R.id.about_row_support).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("help@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Barcelona Metro VIP support", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Answers the posted notification with this id from the shadow manager, or null if none was
     * posted.
     */
    Notification notification(int id) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void theHiddenPanelOpensOnTheFifthLongPressAndItsButtonsAct() throws Exception {
        BillingClient.recordedPurchases.add(new Purchase("remove_ads", BillingClient.SkuType.INAPP, "token-1"));
        AboutFragment about = openAbout();
        View view = about.getView();
        ViewGroup pane = view.findViewById(R.id.about_detail_pane);
        View image = view.findViewById(R.id.about_image_pane);
        // Three long presses leave the hidden rows gone; the fourth reveals them and the fifth
        // fills the pane.
        for (int i = 0; i < 3; i++) image.performLongClick();
        assertEquals(View.GONE, view.findViewById(R.id.about_row_hidden_push_token).getVisibility());
        image.performLongClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.about_row_hidden_push_token).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.about_row_hidden_proxy).getVisibility());
        // After four presses the rows are shown but the pane is still empty.
        assertEquals(0, pane.getChildCount());
        image.performLongClick();
        String shown = text(pane);
        assertTrue(shown.startsWith("\uD83D\uDC32 Here be dragons \uD83D\uDC32"));
        // the purchase status and the purchases list (S37: built, now added)
        assertTrue(shown.contains("remove ads purchased: true\ncarriage exits purchased: false"));
        assertTrue(shown.contains("v2 annual trial sub purchased: false"));
        // The purchases list is numbered and shows the recorded remove_ads SKU.
        assertTrue(shown.contains("Purchases: 1: sku: remove_ads order Id: "));

        // push token row: shares the token
        view.findViewById(R.id.about_row_hidden_push_token).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // test notifications: the line status one and the deep links
        withText(pane, "Test Line Status Notification").performClick();
        // The line status test notification is posted with id 0.
        assertEquals("TEST Line Status", notification(0).extras.getString(Notification.EXTRA_TITLE));
        withText(pane, "deeplinkPlannedService").performClick();
        // Both deep-link buttons post under id 1903, so the second replaces the first and is read
        // back by the same id.
        assertEquals("barcelonametro://plannedservicechanges", shadowOf(notification(1903).contentIntent).getSavedIntent().getDataString());
        assertEquals("Test deeplink message plannedservicechanges", shadowOf(notification(1903).contentIntent).getSavedIntent().getStringExtra("mxd_body"));
        withText(pane, "deeplinkLineStatusWeekend").performClick();
        assertEquals("barcelonametro://linestatus/weekend", shadowOf(notification(1903).contentIntent).getSavedIntent().getDataString());

        // server switch: one field
        withText(pane, "Stg").performClick();
        // Each server button sets the single static urlType; Prd puts it back to the value stop()
        // expects.
        assertEquals(BaseUrlHelper.BaseUrlType.STAGING, BaseUrlHelper.urlType);
        withText(pane, "Dev").performClick();
        assertEquals(BaseUrlHelper.BaseUrlType.DEVELOPMENT, BaseUrlHelper.urlType);
        withText(pane, "Prd").performClick();
        assertEquals(BaseUrlHelper.BaseUrlType.PRODUCTION, BaseUrlHelper.urlType);

        // health check: a GET to the stand-in
        HealthCheck.getInstance().lastResult = null;
        withText(pane, "Send Healthcheck Request").performClick();
        waitFor(() -> HealthCheck.getInstance().lastResult != null);
        // The result is the raw body from the local server, which must hold the ok status.
        assertTrue(HealthCheck.getInstance().lastResult.contains("\"status\":\"ok\""));

        // rating prompt, crash button
        withText(pane, "Show Rating").performClick();
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(RateAppActivity.class.getName(), rating.getComponent().getClassName());
        // The rating screen is told it was opened from About.
        assertEquals("AboutFragment", rating.getStringExtra("eventLocation"));
        // The crash button's exception comes straight out of performClick, so assertThrows catches
        // it inside the test.
        assertThrows(RuntimeException.class, () -> withText(pane, "\uD83D\uDCA5 CRASH THE APP \uD83D\uDCA5").performClick());

        // consume: the store no longer lists the purchase; a second tap has nothing to consume
        View consume = withText(pane, "Consume Remove Ads (Non Reversible)");
        consume.performClick();
        idle(200);
        // The first consume succeeds and empties the store's recorded purchases.
        assertEquals("Consumed [true]", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingClient.recordedPurchases.isEmpty());
        consume.performClick();
        idle(100);
        // With nothing left, the second consume reports false.
        assertEquals("Consumed [false]", ShadowToast.getTextOfLatestToast());

        // the notification page, then the upsell
        withText(pane, "Show Notification Page").performClick();
        NotificationFragment page = shown(activity, NotificationFragment.TAG, 200);
        assertEquals("Notification Title https://www.metroapp.example", text(page.getView()));
        withText(pane, "Open Subscription Purchase").performClick();
        idle(500);
        // The tag is written out as a string here, matching the subscription dialog's tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialogFragment"));
    }
}
