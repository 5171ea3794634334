/*
 * Builds the About screen: a list of info and link rows whose taps are routed through one click
 * handler, plus version, contact and config text filled in when the view is created. Repeated long
 * presses on the header image reveal the hidden diagnostic rows. One more long press then builds a
 * debug pane of purchase details and test buttons at runtime. The public fields hold diagnostic
 * values gathered during view creation, and the counter field carries the long-press progress
 * across presses. A static helper posts a local notification whose tap opens a given deeplink,
 * which lets deeplink handling be tested without a server push.
 */
package app.ui.screens;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.List;

import app.analytics.Analytics;
import app.config.AppPreferences;
import app.data.ConfigManager;
import app.data.FeatureFlags;
import app.network.servertest.AppLog;
import app.util.MessageBuilder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.ui.GenericWebViewActivity;
import uk.co.teldera.isubway.utils.Utils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Counts long presses on the image pane for this fragment instance. It starts at DEFAULT_COUNT
     * (0) and is incremented after every press, so the hidden rows appear on the fourth press and
     * the debug pane on the fifth.
     */
    public int longPressCount = DEFAULT_COUNT;
    /**
     * Filled from a string resource in onCreateView and shown in the hidden proxy row.
     */
    public String proxyCid;
    /**
     * Read from the package info in onCreateView and shown in parentheses after the version name,
     * for example "2.3.1 (231)".
     */
    public int appVersionCode;
    public String appVersionName;
    /**
     * Starts empty and is replaced by the messaging token during view creation. It keeps the empty
     * value if the lookup is skipped or an earlier step in the same try block throws.
     */
    public String fcmToken = "";
    /**
     * Written from a background thread after the advertising-id lookup finishes, so it can still
     * be empty when read soon after the view is created. It becomes null if the lookup returns no
     * info object.
     */
    public String advertisingId = "";

    /**
     * Starting value for longPressCount; the reveal thresholds of 3 and 4 are counted from here.
     */
    public static final int DEFAULT_COUNT = 0;

    // Posts a test notification that opens the given deeplink path
    public static void sendTestDeeplinkNotification(AboutFragment fragment, String path) {
        // The same text is used for the collapsed body, the expanded big-text style and the
        // "mxd_body" extra, so all three match.
        String message = "Test deeplink message " + path;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fragment.getString(R.string.primary_scheme) + "://" + path));
        intent.putExtra("mxd_title", "Test deeplink title");
        intent.putExtra("mxd_body", message);

        // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once. A tap
        // after the first use will not fire it again.
        PendingIntent pendingIntent = PendingIntent.getActivity(fragment.getActivity(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        String channelId = fragment.getString(R.string.main_notification_channel);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Everything from here on needs an attached activity for the builder context and
        // resources. A detached fragment posts nothing.
        if (fragment.getActivity() != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(fragment.getActivity(), channelId);
            builder.setContentTitle("Test deeplink title");
            builder.setContentText(message);
            builder.setAutoCancel(true);
            builder.setSound(soundUri);
            builder.setContentIntent(pendingIntent);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);

            // This overrides the channel passed to the builder constructor with the literal id, so
            // the notification goes to that channel whatever the resource string holds.
            builder.setChannelId("main_notification_channel");
            builder.setSmallIcon(R.drawable.ic_notification_logo);
            builder.setColor(fragment.getResources().getColor(R.color.accent_colour));

            // The notification service is taken from the home activity rather than the builder's
            // context. Both come from the same attached fragment.
            NotificationManager notificationManager = (NotificationManager) fragment.getHomeActivity().getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                // A fixed notification id means each new test notification replaces the previous
                // one instead of stacking.
                notificationManager.notify(1903, builder.build());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The support and website rows are handled in this first chain. The second chain below
        // tests the other ids independently, and since a view has one id, at most one branch in
        // total runs per click.
        if (v.getId() == R.id.about_row_support) {
            Analytics.logFlurryEvent("About Support Email");

            // The support email is built by a runnable on the preferences' async runner, so the
            // work stays off the click path. The runnable gets this fragment so it can start the
            // mail intent.
            AppPreferences.getInstance().runAsync(new SupportEmailSender(this));
        } else if (v.getId() == R.id.about_row_mx_web) {
            Analytics.logFlurryEvent("About Brightline Site");
            openUrl(getString(R.string.about_item_info_website_mapway));
        }

        if (v.getId() == R.id.about_row_version) {
            Analytics.logFlurryEvent("About App Version");
            // The version row and the rate row both open the same app-info action.
            Utils.showAppInfo(getActivity());
        } else if (v.getId() == R.id.about_row_acknowledgements) {
            Analytics.logFlurryEvent("About Acknowledgements");

            String link = getString(R.string.acknowledgements_link);
            String title = getString(R.string.acknowledgements);

            // The acknowledgements page opens in the in-app web view activity. Its extras set the
            // page title and analytics name, turn JavaScript on and turn zoom and zoom controls
            // off. The row is hidden in onCreateView, so this branch only runs if the row is shown
            // again elsewhere.
            Intent acknowledgement = new Intent(getActivity(), GenericWebViewActivity.class);

            acknowledgement.putExtra("analytics", title);
            acknowledgement.putExtra("title", title);
            acknowledgement.putExtra("js_enabled", true);
            acknowledgement.putExtra("zoom_enabled", false);
            acknowledgement.putExtra("zoom_controls", false);
            acknowledgement.putExtra("url", link);

            startActivity(acknowledgement);
        } else if (v.getId() == R.id.about_row_app_facebook) {
            Analytics.logFlurryEvent("About App Facebook");
            openUrl(getString(R.string.facebook_app_link));
        } else if (v.getId() == R.id.about_row_company_facebook) {
            Analytics.logFlurryEvent("About Company Facebook");
            openUrl(getString(R.string.facebook_company_link));
        } else if (v.getId() == R.id.about_row_app_twitter) {
            Analytics.logFlurryEvent("About App Twitter");
            openUrl(getString(R.string.twitter_app_link));
        } else if (v.getId() == R.id.about_row_company_twitter) {
            Analytics.logFlurryEvent("About Company Twitter");
            openUrl(getString(R.string.twitter_company_link));
        } else if (v.getId() == R.id.about_row_company_privacy) {
            Analytics.logFlurryEvent("About Privacy");
            openUrl(getString(R.string.privacy_link));
        } else if (v.getId() == R.id.about_row_terms) {
            Analytics.logFlurryEvent("About Terms");
            openUrl(getString(R.string.terms_link));
        } else if (v.getId() == R.id.about_row_rate) {
            Analytics.logFlurryEvent("About Rate");
            Utils.showAppInfo(getActivity());
        } else if (v.getId() == R.id.about_row_share) {
            Analytics.logFlurryEvent("About Share");

            try {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text is the share template with the app name substituted. The store
                // URL prefix plus the package name is then appended below it after a blank line.
                String message = String.format(getString(R.string.about_share_message), getString(R.string.app_name));

                // Without an attached activity the intent is still sent, but with no text extra
                // because the package name cannot be read.
                if (getActivity() != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + getString(R.string.market_url_http) + getActivity().getPackageName());
                }

                // The chooser lets the user pick the target app. If no activity can handle it, the
                // exception is logged and the click does nothing.
                startActivity(Intent.createChooser(intent, getString(R.string.about_item_share)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.about_row_hidden_push_token) {
            // The literal "null" is what gets shared when the messaging app check fails. Otherwise
            // the token is wrapped in a labelled, newline-padded block.
            String firebaseToken = "null";

            if (FirebaseApp.getInstance() != null) {
                String token = FirebaseInstanceId.getInstance().getToken();
                firebaseToken = String.format("\nfirebaseToken:\n%s\n", token);

                // The token is also written to the app log, which the first long press on the
                // image pane turns on.
                AppLog.log("AboutFragment", "FCM firebaseToken: " + token);
            }

            if (getActivity() != null) {
                // Shares the token text through the system chooser so it can be copied off the
                // device.
                ShareCompat.IntentBuilder.from(getActivity()).setType("text/plain").setText(firebaseToken).startChooser();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment_layout, container, false);

        // Top padding is set to the toolbar's current height so the content starts below the
        // toolbar. If the toolbar has not been laid out yet, its height and this padding are 0.
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.about_title));
        }

        // Options-menu callbacks are enabled so that onCreateOptionsMenu runs and can clear the
        // menu for this screen.
        setHasOptionsMenu(true);
        getHomeActivity().setDrawerEnabled(false);

        RelativeLayout supportRow = view.findViewById(R.id.about_row_support);
        RelativeLayout webRow = view.findViewById(R.id.about_row_mx_web);

        RelativeLayout versionRow = view.findViewById(R.id.about_row_version);

        final RelativeLayout appFacebookRow = view.findViewById(R.id.about_row_app_facebook);
        RelativeLayout companyFacebookRow = view.findViewById(R.id.about_row_company_facebook);

        final RelativeLayout appTwitterRow = view.findViewById(R.id.about_row_app_twitter);
        RelativeLayout companyTwitterRow = view.findViewById(R.id.about_row_company_twitter);

        RelativeLayout termsRow = view.findViewById(R.id.about_row_terms);
        RelativeLayout privacyRow = view.findViewById(R.id.about_row_company_privacy);

        RelativeLayout rateRow = view.findViewById(R.id.about_row_rate);
        RelativeLayout shareRow = view.findViewById(R.id.about_row_share);

        // Hidden option to reset the notification prompt state
        RelativeLayout tooltipsRow = view.findViewById(R.id.about_row_tooltips);
        // The row is hidden from the start. The listener attached to it further down only runs if
        // something makes it visible.
        tooltipsRow.setVisibility(View.GONE);

        final RelativeLayout acknowledgementsRow = view.findViewById(R.id.about_row_acknowledgements);

        TextView headerPreferences = view.findViewById(R.id.about_header_preferences);
        final RelativeLayout preferencesUberRow = view.findViewById(R.id.about_row_preferences_uber);
        final Switch preferencesUberSwitch = view.findViewById(R.id.preferencesUberSwitch);

        // The preferences header and its row are hidden here. The switch inside the row is also
        // hidden near the end of onCreateView, yet it still gets its checked state and listener.
        headerPreferences.setVisibility(View.GONE);
        preferencesUberRow.setVisibility(View.GONE);

        BillingHandler.getInstance().hasPurchases();

        RelativeLayout hiddenPushRow = view.findViewById(R.id.about_row_hidden_push_token);
        RelativeLayout hiddenSplitTestRow = view.findViewById(R.id.about_row_hidden_split_test);
        RelativeLayout hiddenProxyRow = view.findViewById(R.id.about_row_hidden_proxy);
        RelativeLayout hiddenSgIdRow = view.findViewById(R.id.about_row_hidden_sg_id);
        RelativeLayout hiddenRolloutNumberRow = view.findViewById(R.id.about_row_hidden_rollout_number);
        RelativeLayout hiddenSingleModalRow = view.findViewById(R.id.about_row_hidden_feature_rollout_number_single_modal);
        RelativeLayout hiddenMultiModalRow = view.findViewById(R.id.about_row_hidden_feature_rollout_number_multi_modal);
        RelativeLayout hiddenRemoteConfigRow = view.findViewById(R.id.about_row_hidden_feature_remote_config);

        // Rows for the debug section are added to this pane at runtime. Nothing is ever removed,
        // which is why the section is built only once.
        final LinearLayout detailPane = view.findViewById(R.id.about_detail_pane);

        // Each diagnostic row starts hidden and is shown by the fourth long press on the image
        // pane.
        hiddenPushRow.setVisibility(View.GONE);
        hiddenSplitTestRow.setVisibility(View.GONE);
        hiddenProxyRow.setVisibility(View.GONE);
        hiddenSgIdRow.setVisibility(View.GONE);
        hiddenRolloutNumberRow.setVisibility(View.GONE);
        hiddenSingleModalRow.setVisibility(View.GONE);
        hiddenMultiModalRow.setVisibility(View.GONE);
        hiddenRemoteConfigRow.setVisibility(View.GONE);

        // Repeated long presses reveal the hidden rows, then the debug section
        final ViewGroup imagePane = view.findViewById(R.id.about_image_pane);
        imagePane.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Every long press turns app logging on, including the first three, which
                // otherwise change nothing visible.
                AppLog.enabled = true;

                // Trace from a fresh fragment: presses 1 to 3 see counts 0, 1 and 2 and only
                // advance the counter. Press 4 sees 3 and reveals the rows. Press 5 sees 4 and
                // builds the debug pane. Press 6 and later see 5 or more, match neither branch and
                // add nothing, so the pane is never duplicated.
                if (longPressCount == 3) {
                    vibrate(200);
                    hiddenPushRow.setVisibility(View.VISIBLE);
                    hiddenSplitTestRow.setVisibility(View.VISIBLE);
                    hiddenProxyRow.setVisibility(View.VISIBLE);
                    hiddenSgIdRow.setVisibility(View.VISIBLE);
                    hiddenRolloutNumberRow.setVisibility(View.VISIBLE);
                    hiddenSingleModalRow.setVisibility(View.VISIBLE);
                    hiddenMultiModalRow.setVisibility(View.VISIBLE);
                    hiddenRemoteConfigRow.setVisibility(View.VISIBLE);
                } else if (longPressCount == 4) {
                    vibrate(200);

                    TextView dragons = new TextView(getActivity());
                    dragons.setText("\uD83D\uDC32 Here be dragons \uD83D\uDC32");
                    dragons.setTextSize(20.0f);
                    dragons.setGravity(Gravity.CENTER_HORIZONTAL);

                    detailPane.addView(dragons);

                    // The debug pane is built top to bottom in the order of the addView calls
                    // below, so moving a call moves its row on screen.
                    detailPane.addView(addTextRow("Ad Library Version: release"));

                    detailPane.addView(addTextView("Third Party Versions", false));

                    String thirdPartyBuildInfo =
                            "Mopub [5.15.0]\n" +
                                    "Google Consent [1.0.8]\n" +
                                    "Third Parties\n" +
                                    "Facebook FAN [6.2.1]\n" +
                                    "App Lovin [9.15.2]\n" +
                                    "Google Play Ads [19.6.0]\n" +
                                    "Presage [5.+]\n" +
                                    "Fyber SDK [7.8.1]\n" +
                                    "Adapters" + "\n" +
                                    "Facebook FAN Adapter [6.2.1.0]\n" +
                                    "App Lovin Adapter [9.15.2.0]\n" +
                                    "Google Play Adapter [19.6.0.2]\n" +
                                    "Presage Adapter [5.+]\n" +
                                    "Fyber Adapter [7.8.1]\n";

                    // Splitting on newlines gives one indented row per line of the build-info
                    // block. The trailing newline yields no empty final row because split drops
                    // trailing empty strings.
                    String[] parts = thirdPartyBuildInfo.split("\\n");

                    for (String part : parts) {
                        if (part != null) {
                            detailPane.addView(addTextRow("\t\t\t\t" + part));
                        }
                    }

                    // The nested status calls are evaluated innermost first, so the first product
                    // id given (just before the starting label) comes first in the text and the
                    // outermost product id comes last. The starting label names the innermost
                    // product, and each call's label string is the heading for the next outer
                    // call's product. The last label is followed directly by the free-trial check
                    // appended below.
                    String isPurchased = MessageBuilder.status("v2_annual",
                            MessageBuilder.status("v2_monthly",
                            MessageBuilder.status("standard_annually",
                            MessageBuilder.status("standard_quarterly",
                            MessageBuilder.status("standard_monthly",
                            MessageBuilder.status("lifetime_subscription",
                            MessageBuilder.status("discount_lifetime_saver",
                            MessageBuilder.status("lifetime_saver",
                            MessageBuilder.status("first_last",
                            MessageBuilder.status("tube_exits",
                            MessageBuilder.status("remove_ads", MessageBuilder.startBuilder("remove ads purchased: "), AboutFragment.this,
                            "carriage exits purchased: "), AboutFragment.this, "first last purchased: "), AboutFragment.this, "bulk saver purchased: "),
                            AboutFragment.this, "bulk saver discount purchased: "), AboutFragment.this, "lifetime sub purchased: "), AboutFragment.this,
                            "v1 monthly sub purchased: "), AboutFragment.this, "v1 quarterly sub purchased: "), AboutFragment.this,
                            "v1 annual sub purchased: "), AboutFragment.this, "v2 monthly sub purchased: "), AboutFragment.this,
                            "v2 annual sub purchased: "), AboutFragment.this, "v2 annual trial sub purchased: ")
                            .append(BillingHandler.getInstance().isPurchased("v2_free_trial")).toString();

                    detailPane.addView(addTextRow(isPurchased));

                    // The purchase and manage buttons get listener objects tied to this fragment.
                    // The consume buttons below use shared listener instances.
                    addButton(detailPane, "Open Subscription Purchase", new OpenSubscriptionClickListener(AboutFragment.this));
                    addButton(detailPane, "Open Subscription Manage", new BillingButtonListener(AboutFragment.this));

                    detailPane.addView(addTextView("legacy purchase buttons (may require app restart after purchase):", false));
                    detailPane.addView(addTextView("purchase consume buttons for legacy IAPs  (may require app restart after consume):", false));

                    // purchases
                    addButton(detailPane, "Consume Remove Ads (Non Reversible)", RemoveAdsClickListener.instance);
                    addButton(detailPane, "Consume First Last (Non Reversible)", FirstLastPurchaseListener.instance);
                    addButton(detailPane, "Consume Carriage Exits (Non Reversible)", TubeExitsClickListener.instance);
                    addButton(detailPane, "Consume Bulk Saver (Non Reversible)", LifetimeSaverClickListener.INSTANCE);
                    addButton(detailPane, "Consume Bulk Saver Discount (Non Reversible)", DiscountPurchaseListener.INSTANCE);
                    addButton(detailPane, "Consume Lifetime sub (Non Reversible)", LifetimeSubscriptionClickListener.instance);

                    detailPane.addView(addTextView("Purchases:", true));

                    // Reads the billing handler's cached purchase list as it is at the moment of
                    // the press. A null list skips the loop, and later purchases are not shown
                    // until the fragment is recreated.
                    List<Purchase> purchases = BillingHandler.getInstance().purchases;

                    if (purchases != null) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);

                            // Each purchase gets a bold heading numbered from 1, followed by its
                            // id, order, token and time rows and its own consume button.
                            detailPane.addView(addTextView((i + 1) + ":", true));
                            detailPane.addView(addTextRow("sku: " + purchase.getSku()));
                            detailPane.addView(addTextRow("order Id: " + purchase.getOrderId()));
                            detailPane.addView(addTextRow("purchase token: " + purchase.getPurchaseToken()));

                            Calendar c = Calendar.getInstance();
                            // The purchase time in epoch milliseconds is placed in a Calendar and
                            // printed as a GMT string.
                            c.setTimeInMillis(purchase.getPurchaseTime());
                            detailPane.addView(addTextRow("purchase time: " + c.getTime().toGMTString()));

                            addButton(detailPane, "Consume", new ConsumePurchaseClickListener(purchase));
                        }
                    }

                    Button interstitialButton = new Button(getActivity());
                    interstitialButton.setText("Show Interstitial");

                    if (getActivity() != null) {
                        // Only this button checks for an attached activity before setting its
                        // color. The buttons below call the activity directly, but all of them run
                        // inside the same long-press handler on a view that is already showing.
                        interstitialButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    }

                    interstitialButton.setOnClickListener(new AboutInterstitialListener(AboutFragment.this));
                    detailPane.addView(interstitialButton);

                    final Button adLogsButton = new Button(getActivity());
                    adLogsButton.setText("Ad Logs Enabled");
                    adLogsButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    adLogsButton.setOnClickListener(new EnableAdLogsListener(AboutFragment.this));
                    detailPane.addView(adLogsButton);

                    final Button adTestButton = new Button(getActivity());
                    adTestButton.setText("Ad Test Mode");
                    adTestButton.setTextColor(getActivity().getColor(R.color.black));
                    adTestButton.setOnClickListener(AdTestModeClickListener.INSTANCE);
                    detailPane.addView(adTestButton);

                    final Button notificationsButton = new Button(getActivity());
                    notificationsButton.setText("Show Notification Page");
                    notificationsButton.setTextColor(getActivity().getColor(R.color.black));
                    notificationsButton.setOnClickListener(new NotificationClickListener(AboutFragment.this));
                    detailPane.addView(notificationsButton);

                    final Button lineStatusButton = new Button(getActivity());
                    lineStatusButton.setText("Test Line Status Notification");
                    lineStatusButton.setTextColor(getActivity().getColor(R.color.black));
                    lineStatusButton.setOnClickListener(new LineStatusNotificationClickListener(AboutFragment.this));
                    detailPane.addView(lineStatusButton);

                    Button crashButton = new Button(getActivity());
                    crashButton.setText("\uD83D\uDCA5 CRASH THE APP \uD83D\uDCA5");
                    crashButton.setTextColor(getActivity().getColor(R.color.black));
                    crashButton.setOnClickListener(CrashTestClickListener.instance);
                    detailPane.addView(crashButton);

                    // The test-notification toggle reads its state from the "firebasecounters"
                    // preferences file of the application context, not the activity, so the
                    // setting is app-wide.
                    final SharedPreferences fcmPrefs = SubwayApplication.getAppContext().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);

                    final Button testNotificationToggle = new Button(getActivity());
                    testNotificationToggle.setTextColor(getActivity().getColor(R.color.black));

                    // The flag is stored as a string. "f", the default when the key is missing,
                    // means off; any other value means on. The comparison ignores case, so "F"
                    // also reads as off.
                    String enabled = fcmPrefs.getString("notification_test_enabled", "f");

                    if (enabled.equalsIgnoreCase("f")) {
                        testNotificationToggle.setText("Enable Test Notifications");
                    } else {
                        testNotificationToggle.setText("Disable Test Notifications");
                    }

                    // The listener receives the preferences and the button, so it can flip the
                    // stored flag and relabel this same button.
                    testNotificationToggle.setOnClickListener(new TestNotificationToggleListener(AboutFragment.this, fcmPrefs, testNotificationToggle));
                    detailPane.addView(testNotificationToggle);

                    Button sendHealthcheck = new Button(getActivity());
                    sendHealthcheck.setTextColor(getActivity().getColor(R.color.black));
                    sendHealthcheck.setText("Send Healthcheck Request");
                    sendHealthcheck.setOnClickListener(new HealthcheckClickListener(AboutFragment.this));
                    detailPane.addView(sendHealthcheck);

                    Button deeplinkLineStatus = new Button(getActivity());
                    deeplinkLineStatus.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkLineStatus.setText("deeplinkLineStatus");
                    deeplinkLineStatus.setOnClickListener(new LineStatusClickListener(AboutFragment.this));
                    detailPane.addView(deeplinkLineStatus);

                    Button deeplinkLineStatusWeekend = new Button(getActivity());
                    deeplinkLineStatusWeekend.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkLineStatusWeekend.setText("deeplinkLineStatusWeekend");
                    deeplinkLineStatusWeekend.setOnClickListener(new WeekendLineStatusListener(AboutFragment.this));
                    detailPane.addView(deeplinkLineStatusWeekend);

                    Button deeplinkLineStatusPlanned = new Button(getActivity());
                    deeplinkLineStatusPlanned.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkLineStatusPlanned.setText("deeplinkLineStatusPlanned");
                    deeplinkLineStatusPlanned.setOnClickListener(new PlannedLineStatusListener(AboutFragment.this));
                    detailPane.addView(deeplinkLineStatusPlanned);

                    Button deeplinkRoutePlanner = new Button(getActivity());
                    deeplinkRoutePlanner.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkRoutePlanner.setText("deeplinkRoutePlanner");
                    deeplinkRoutePlanner.setOnClickListener(new RoutePlannerDeeplinkListener(AboutFragment.this));
                    detailPane.addView(deeplinkRoutePlanner);

                    Button deeplinkUnlock = new Button(getActivity());
                    deeplinkUnlock.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkUnlock.setText("deeplinkUnlock");
                    deeplinkUnlock.setOnClickListener(new RoutePlannerUnlockClickListener(AboutFragment.this));
                    detailPane.addView(deeplinkUnlock);

                    Button deeplinkPlannedServiceChanges = new Button(getActivity());
                    deeplinkPlannedServiceChanges.setTextColor(getActivity().getColor(R.color.black));

                    deeplinkPlannedServiceChanges.setText("deeplinkPlannedService");
                    deeplinkPlannedServiceChanges.setOnClickListener(new PlannedServiceChangesClickListener(AboutFragment.this));
                    detailPane.addView(deeplinkPlannedServiceChanges);

                    // live, staging, dev server buttons
                    LinearLayout deeplinkEnvServerButtons = new LinearLayout(getActivity());
                    deeplinkEnvServerButtons.setOrientation(LinearLayout.HORIZONTAL);
                    deeplinkEnvServerButtons.setGravity(Gravity.CENTER_HORIZONTAL);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    deeplinkEnvServerButtons.setLayoutParams(params);

                    Button deeplinkProdButton = new Button(getActivity());
                    deeplinkProdButton.setText("Prd");
                    deeplinkProdButton.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkProdButton.setOnClickListener(new ProductionServerClickListener(AboutFragment.this));

                    Button deeplinkStagingButton = new Button(getActivity());
                    deeplinkStagingButton.setText("Stg");
                    deeplinkStagingButton.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkStagingButton.setOnClickListener(new StagingServerClickListener(AboutFragment.this));

                    Button deeplinkDevButton = new Button(getActivity());
                    deeplinkDevButton.setText("Dev");
                    deeplinkDevButton.setTextColor(getActivity().getColor(R.color.black));
                    deeplinkDevButton.setOnClickListener(new DevServerClickListener(AboutFragment.this));

                    deeplinkEnvServerButtons.addView(deeplinkProdButton);
                    deeplinkEnvServerButtons.addView(deeplinkStagingButton);
                    deeplinkEnvServerButtons.addView(deeplinkDevButton);

                    detailPane.addView(deeplinkEnvServerButtons);

                    Button asyncTest = new Button(getActivity());
                    asyncTest.setText("Test Async");
                    asyncTest.setTextColor(getActivity().getColor(R.color.black));
                    asyncTest.setOnClickListener(new AsyncTestClickListener(AboutFragment.this));
                    detailPane.addView(asyncTest);

                    Button testAdWarning = new Button(getActivity());
                    testAdWarning.setText("Test Ad Warning Analytic");
                    testAdWarning.setTextColor(getActivity().getColor(R.color.black));
                    testAdWarning.setOnClickListener(WarningTestClickListener.INSTANCE);
                    detailPane.addView(testAdWarning);

                    TextView popupTest = new TextView(getActivity());
                    popupTest.setText("Simulate Popups");
                    popupTest.setTextSize(20.0f);
                    popupTest.setGravity(Gravity.CENTER_HORIZONTAL);

                    detailPane.addView(popupTest);

                    Button showRating = new Button(getActivity());
                    showRating.setText("Show Rating");
                    showRating.setTextColor(getActivity().getColor(R.color.black));
                    showRating.setOnClickListener(new RateAppListener(AboutFragment.this));
                    detailPane.addView(showRating);

                    // Logged only on the press that builds the debug pane, so each fragment
                    // instance logs it at most once.
                    Analytics.logFlurryEvent("AboutHiddenSectionShown");
                }

                // The counter is incremented after the checks, which is why the comparisons use
                // one less than the press number.
                longPressCount++;

                // Returning true consumes the long press, so no normal click follows it on the
                // image pane.
                return true;
            }
        });

        supportRow.setOnClickListener(this);
        webRow.setOnClickListener(this);
        versionRow.setOnClickListener(this);
        appFacebookRow.setOnClickListener(this);
        companyFacebookRow.setOnClickListener(this);
        appTwitterRow.setOnClickListener(this);
        companyTwitterRow.setOnClickListener(this);
        termsRow.setOnClickListener(this);
        privacyRow.setOnClickListener(this);
        rateRow.setOnClickListener(this);
        shareRow.setOnClickListener(this);
        acknowledgementsRow.setOnClickListener(this);
        // Only the push-token row among the hidden rows is routed to onClick. The other diagnostic
        // rows just show text.
        hiddenPushRow.setOnClickListener(this);

        // Resets the stored notification prompt state
        tooltipsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    // These three keys in the "IxteVoPreferences" file are set back to their
                    // starting values. apply writes asynchronously and does not block the click.
                    SharedPreferences.Editor edit = getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).edit();
                    edit.putInt("UserHasNotSetNotifications", 0);
                    edit.putInt("UserSetNotifications", 0);
                    edit.putBoolean("HasUserViewedNotificationSettings", false);
                    edit.apply();
                }
            }
        });

        TextView version = view.findViewById(R.id.about_version);
        TextView copyright = view.findViewById(R.id.copyright);

        TextView splitTest = view.findViewById(R.id.about_split_test);
        TextView proxy = view.findViewById(R.id.about_proxy_number);
        TextView singleModal = view.findViewById(R.id.about_feature_rollout_number_single_modal);
        // Each feature-flag value is appended after a single space. If the built string is null,
        // the row shows "none" instead.
        String singleModalString = MessageBuilder
                .startBuilder(" ")
                .append(FeatureFlags.getInstance().isEnabled("route_planner_single_mode"))
                .toString();
        singleModal.setText((singleModalString == null) ? "none" : singleModalString);

        TextView multiModal = view.findViewById(R.id.about_feature_rollout_number_multi_modal);
        String multiModalString = MessageBuilder
                .startBuilder(" ")
                .append(FeatureFlags.getInstance().isEnabled("route_planner_multi_mode"))
                .toString();
        multiModal.setText((multiModalString == null) ? "none" : multiModalString);

        TextView remoteConfig = view.findViewById(R.id.about_feature_remote_config);
        // The text is two lines built from config values, for example "Interstitials enabled:
        // true" then "Refresh rate: 30 secs".
        remoteConfig.setText(MessageBuilder
                .startBuilder("Interstitials enabled: ")
                .append((AppPreferences.getInstance().config.getBoolean("ad_interstitial_refresh_enabled")))
                .append("\nRefresh rate: ")
                .append((AppPreferences.getInstance().config.getLong("ad_interstitial_refresh_seconds")))
                .append(" secs")
                .toString());

        TextView readMore = view.findViewById(R.id.read_more);
        // Makes links in the read-more text tappable.
        readMore.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView emailText = view.findViewById(R.id.about_app_email);
        // The config lookup runs on the async runner, while the text is set through
        // emailText.post, because view changes must happen on the main thread.
        AppPreferences.getInstance().runAsync(new Runnable() {
            @Override
            public void run() {
                String supportEmail = AppPreferences.getInstance().config.getString("support_email");

                // A missing or empty config value falls back to the default support email from
                // resources.
                if (supportEmail == null || supportEmail.length() == 0) {
                    supportEmail = emailText.getContext().getString(R.string.support_email_default);
                }

                final String finalEmail = supportEmail;

                emailText.post(new Runnable() {
                    @Override
                    public void run() {
                        emailText.setText(finalEmail);
                    }
                });
            }
        });

        copyright.setText(getString(R.string.about_copyright));

        // The app's own social rows are hidden when either their label or link string is empty, so
        // a build without those resources shows no dead rows.
        if (getString(R.string.facebook_app).length() == 0 || getString(R.string.facebook_app_link).length() == 0) {
            appFacebookRow.setVisibility(View.GONE);
        }

        if (getString(R.string.twitter_app).length() == 0 || getString(R.string.twitter_app_link).length() == 0) {
            appTwitterRow.setVisibility(View.GONE);
        }

        ConfigManager.getInstance();
        // The acknowledgements row is always hidden here, even though onClick keeps a branch for
        // it.
        acknowledgementsRow.setVisibility(View.GONE);

        // All the diagnostic lookups share one try block, so a failure in one of them skips the
        // rest. For example, if the package lookup throws, the proxy text, version text, token and
        // advertising-id task are all skipped.
        try {
            if (getActivity() != null) {
                // The package info is fetched twice, once for the name and once for the code. Both
                // need an attached activity, or the fields keep their defaults.
                appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                appVersionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            }

            proxyCid = getString(R.string.proxy_cid);

            if (proxyCid != null) {
                proxy.setText(proxyCid);
            }

            // Version text is set only when a name was found. Otherwise the layout keeps its
            // default text.
            if (appVersionName != null) {
                version.setText(appVersionName + " (" + appVersionCode + ")");
            }

            if (FirebaseApp.getInstance() != null) {
                fcmToken = FirebaseInstanceId.getInstance().getToken();
            }

            if (SubwayApplication.getAppContext() != null) {
                // The advertising-id lookup runs on the AsyncTask pool because it cannot run on
                // the main thread. Its failures are caught and logged inside the task, so they
                // never reach the outer catch.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SubwayApplication.getAppContext());
                            advertisingId = (adInfo != null ? adInfo.getId() : null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The split-test row always shows "N/A".
        splitTest.setText("N/A");

        Switch analyticsAndDataSwitch = view.findViewById(R.id.analytics_and_data_switch);
        // The switch starts from the stored analytics setting. Turning it on calls the enable
        // routine and turning it off stores false; both log the change through FlurryAgent
        // directly.
        analyticsAndDataSwitch.setChecked(Analytics.loadAnalyticsEnabled(getActivity()));
        analyticsAndDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Analytics.enableAnalytics(getActivity());
                    FlurryAgent.logEvent("About Analytics On");
                } else {
                    Analytics.setAnalyticsEnabled(getActivity(), false);
                    FlurryAgent.logEvent("About Analytics Off");
                }
            }
        });

        ConfigManager.getInstance();
        // The initial state comes from the "AboutPreferences" file, and a missing key reads as
        // true. Changes are written through ConfigManager instead of through this file.
        boolean uberPreferenceSupported = SubwayApplication.getAppContext().getSharedPreferences("AboutPreferences", Context.MODE_PRIVATE)
                .getBoolean("UberPreferenceSupported", true);

        preferencesUberSwitch.setChecked(uberPreferenceSupported);
        preferencesUberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ConfigManager.getInstance().setUberPreferenceSupported(true);
                } else {
                    ConfigManager.getInstance().setUberPreferenceSupported(false);
                }
            }
        });

        // The switch is hidden, but it keeps its listener and checked state.
        preferencesUberSwitch.setVisibility(View.GONE);

        return view;
    }

    /**
     * Adds a Material button with the given label and listener to the end of the pane. The caller
     * chooses the order by the order of its calls.
     */
    public final void addButton(LinearLayout detailPane, String message, View.OnClickListener onClickListener) {
        Button button = new MaterialButton(getContext());
        button.setText(message);
        button.setOnClickListener(onClickListener);
        detailPane.addView(button);
    }

    @NonNull
    public final TextView addTextRow(String text) {
        return addTextView(text, false);
    }

    /**
     * Header rows get bold, medium-size text and 8dp top and bottom margins, converted to pixels,
     * so they stand apart from the plain rows. Non-header rows keep the default style and no
     * layout params.
     */
    public final TextView addTextView(String text, boolean header) {
        TextView textView = new TextView(getContext());
        textView.setText(text);

        if (header) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextAppearance(android.R.style.TextAppearance_Medium);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) Utils.convertDpToPixel(8.0f);
            params.bottomMargin = (int) Utils.convertDpToPixel(8.0f);
            textView.setLayoutParams(params);
        }

        return textView;
    }

    @Override
    public void onPause() {
        // Ends the timed "About Screen" event started in onResume, so each visible stretch of the
        // screen is timed as one event.
        Analytics.endTimedEvent("About Screen");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timed event starts after super.onResume. The current-screen name is set on every
        // resume, including when the user returns from a link opened elsewhere.
        Analytics.logFlurryEventTimed("About Screen", true);
        Analytics.setCurrentScreen(this, "Menu - About");
    }

    public final void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items added by the activity or other fragments, so the About screen shows no
        // menu items. setHasOptionsMenu in onCreateView makes this run.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);
    }

    public final void vibrate(long millis) {
        // Does nothing when the fragment is detached. Both long-press reveals use it for a short
        // buzz.
        if (getActivity() != null) {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(millis);
        }
    }
}
