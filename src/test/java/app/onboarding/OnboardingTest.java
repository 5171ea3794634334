/*
 * Tests the first-start onboarding under Robolectric. start() builds the home screen, checks the
 * map is visible and returns the activity intent it started; onboarding() turns that intent into a
 * running OnboardingActivity; link() finds the clickable span behind a piece of message text.
 * Billing and the static OnboardingPrefs.dismissed flag outlive each test, so fresh() resets both
 * first. Within a test, preferences written while onboarding completes decide what the next
 * start() opens, so those steps must run in the order written.
 */
package app.onboarding;

import static app.ui.screens.Screens.freshBilling;
import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.started;
import static app.ui.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.ads.ConsentManager;
import app.config.AppPreferences;
import app.subscription.FreeTrialDialog;
import app.subscription.SubscriptionDialogFragment;
import app.subscription.UpsellDialog;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.onboarding.OnboardingActivity;
import uk.co.teldera.isubway.onboarding.updates.OnboardingUpdatesActivity;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The first start: onboarding before the map, its links, continuing as free; the start after it. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The application context, used to read the expected string resources, the onboarding
     * preferences, consent and the analytics events.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        freshBilling();
        // dismissed is static and the free-trial decline sets it true, so without this reset a
        // later test would start with onboarding already dismissed.
        OnboardingPrefs.dismissed = false;
    }

    /** Starts the app; answers the app's activity it starts on top of the map, if any. */
    static Intent start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work the home screen posted during setup run before the map is checked and the
        // started intent is read.
        idle(100);
        assertTrue(home.mapFragment.isVisible());
        // The predicate accepts any component, so the intent returned is whichever activity the
        // home screen started, if it started one.
        return started(home, component -> true);
    }

    static OnboardingActivity onboarding(Intent intent) {
        // Building an activity from an intent does not check the intent's target, so this
        // assertion is what proves the start asked for onboarding; a null intent fails here too.
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    static ClickableSpan link(TextView message, String text) {
        Spanned spanned = (Spanned) message.getText();
        // Takes the first occurrence of the text; the span must cover that text's first character,
        // because getSpans is asked only for the range at to at + 1.
        int at = spanned.toString().indexOf(text);
        return spanned.getSpans(at, at + 1, ClickableSpan.class)[0];
    }

    @Test
    public void firstStartShowsOnboardingAndContinuingAsFreeLandsOnTheMap() {
        // Passing start() straight into onboarding() asserts that a first start, with no
        // onboarding preference set, opens onboarding on top of the map.
        OnboardingActivity activity = onboarding(start());
        OnboardingPrivacyFragment privacy = (OnboardingPrivacyFragment) activity.getSupportFragmentManager().findFragmentByTag(OnboardingPrivacyFragment.TAG);
        assertEquals("Free or VIP?", privacy.choiceTitle.getText().toString());
        assertEquals(View.VISIBLE, privacy.freeButton.getVisibility());
        assertEquals(View.VISIBLE, privacy.vipButton.getVisibility());
        assertEquals(View.GONE, privacy.progress.getVisibility());
        assertTrue(privacy.freeButtonMessage.getText().toString().startsWith("Free"));

        // each link opens its page; back closes it
        TextView message = activity.findViewById(R.id.message);
        // Each pair is the visible link text and the URL resource its page is expected to load.
        String[][] links = {{"Terms of Use", context.getString(R.string.onboarding_terms_link)},
                {"Privacy Policy", context.getString(R.string.onboarding_privacy_link)}};
        for (String[] page : links) {
            link(message, page[0]).onClick(message);
            idle(500);
            // The terms page replaces the privacy fragment in the container, so the container's
            // current fragment is the one opened by the link.
            OnboardingTermsFragment terms = (OnboardingTermsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(page[0], terms.toolbar.getTitle().toString());
            // The WebView shadow records the last URL passed to it, so this proves which page the
            // fragment loaded without any network.
            assertEquals(page[1], shadowOf((WebView) terms.getView().findViewById(R.id.about_url_webview)).getLastLoadedUrl());
            activity.onBackPressed();
            idle(500);
            // The same privacy instance must come back, so back pops the terms off the back stack
            // rather than recreating the choice screen.
            assertEquals(privacy, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        }

        // the VIP card opens the upsell; closing it unpaid leaves onboarding open
        privacy.vipButton.performClick();
        idle(500);
        // Both the upsell and the trial are shown under the same tag, so only the instanceof
        // checks tell which dialog opened.
        DialogFragment upsell = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG);
        assertTrue(upsell instanceof UpsellDialog);
        upsell.dismiss();
        idle(500);
        // Closing the upsell unpaid must leave onboarding running; a finishing activity here would
        // mean the VIP card completed onboarding.
        assertFalse(activity.isFinishing());

        // the free card offers the free trial to a user never subscribed; declining it completes onboarding as free
        privacy.freeButton.performClick();
        idle(500);
        DialogFragment trial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG);
        assertTrue(trial.getDialog().isShowing());
        assertTrue(trial instanceof FreeTrialDialog);
        // the trial's length and price
        assertEquals("Try free for 7 days then €19.99 per year", text(trial.getView().findViewById(R.id.trial_upgrade_button)));
        // The dismissed flag is checked before any idling, so the decline sets it synchronously in
        // the click.
        trial.getDialog().findViewById(R.id.trial_decline_button).performClick();
        assertTrue(OnboardingPrefs.dismissed);
        // Three seconds of looper time let the delayed close run; before it, the dialog may still
        // be attached and the activity not yet finishing.
        idle(3000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG));
        assertTrue(activity.isFinishing());
        assertTrue(OnboardingPrefs.checkSeenOnboarding(context));
        assertTrue(ConsentManager.getInstance().hasConsent(context));
        // The events list is read off the analytics instance, so this checks that completion was
        // logged under that exact event name.
        assertTrue(FirebaseAnalytics.getInstance(context).events.contains("Welcome_Completed"));

        // the next start goes straight to the map (with this version's "what's new")
        Intent next = start();
        assertEquals(OnboardingUpdatesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void billingNotReadyShowsTheSpinnerThenOnlyContinue() {
        // billing never reported: the spinner, for at most 10 s, then only the continue button
        BillingHandler.getInstance().initialisationState = BillingHandler.InitialisationState.STATE_REQUESTED;
        // Built without an intent, so the map and the start check are skipped and only the
        // fragment's waiting behaviour is tested.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        OnboardingPrivacyFragment privacy = (OnboardingPrivacyFragment) activity.getSupportFragmentManager().findFragmentByTag(OnboardingPrivacyFragment.TAG);
        assertEquals(View.VISIBLE, privacy.progress.getVisibility());
        assertEquals(View.GONE, privacy.freeButton.getVisibility());
        // 10,500 ms is just past the 10 s limit, so the spinner's timeout has fired: the spinner
        // hides and only the existing-subscriber button appears.
        idle(10500);
        assertEquals(View.GONE, privacy.progress.getVisibility());
        assertEquals(View.GONE, privacy.freeButton.getVisibility());
        assertEquals(View.VISIBLE, privacy.existingSubscriberButton.getVisibility());

        // continuing marks onboarding seen and lets the map ask for location again
        privacy.existingSubscriberButton.performClick();
        assertTrue(activity.isFinishing());
        assertTrue(OnboardingPrefs.checkSeenOnboarding(context));
        // purchaseChecked stays false, since continuing this way never got an answer from billing.
        assertFalse(OnboardingPrefs.purchaseChecked);
    }

    @Test
    public void aFormerSubscriberSeesOnboardingAgainAndTheFreeOptionClosesIt() {
        // Mode 0 is MODE_PRIVATE; the three flags describe a user who finished onboarding while
        // subscribed and has since been a subscriber.
        context.getSharedPreferences(OnboardingPrefs.getPrefsPath(), 0).edit()
                .putBoolean("seen_with_gdpr_barcelona", true).putBoolean("seen_as_sub", true).putBoolean("has_been_sub", true).apply();
        // the remote setting puts the free option on the right-hand card
        AppPreferences.getInstance().config.values.put("welcome_privacy_free_on_right", "true");
        OnboardingActivity activity = onboarding(start());
        AppPreferences.getInstance().config.values.remove("welcome_privacy_free_on_right");
        OnboardingPrivacyFragment privacy = (OnboardingPrivacyFragment) activity.getSupportFragmentManager().findFragmentByTag(OnboardingPrivacyFragment.TAG);
        // With the swap, the card named vipButton carries the free message and the card named
        // freeButton carries the VIP one.
        assertTrue(privacy.vipButtonMessage.getText().toString().startsWith("Free"));
        assertTrue(privacy.freeButtonMessage.getText().toString().startsWith("Go VIP"));
        // Tapping the card that now offers the free option must close onboarding at once, with no
        // trial or upsell dialog.
        privacy.vipButton.performClick();
        idle(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG));
        assertTrue(activity.isFinishing());
        // The default of true means a missing key would fail; the flag must have been written as
        // false.
        assertFalse(context.getSharedPreferences(OnboardingPrefs.getPrefsPath(), 0).getBoolean("seen_as_sub", true));
    }

    @Test
    public void aFailedImageLeavesTheTermsOpenAndAFailedPageClosesThem() {
        // Built directly, with no start(), since only the terms page is under test.
        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.message);
        link(message, "Terms of Use").onClick(message);
        idle(500);
        OnboardingTermsFragment terms = (OnboardingTermsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView web = terms.getView().findViewById(R.id.about_url_webview);
        // The shadow hands back the WebViewClient the fragment installed, so errors can be fed to
        // it by hand.
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceError notFound = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        };
        // The sub-resource case runs first: the toast count is cumulative and the main-frame error
        // closes the page, so the reverse order could not show that a failed image leaves the
        // terms open.
        for (boolean mainFrame : new boolean[]{false, true}) {
            client.onReceivedError(web, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(mainFrame ? "https://example.com/terms" : "https://example.com/icon.png"); }
                public boolean isForMainFrame() { return mainFrame; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return Map.of(); }
            }, notFound);
            idle(500);
            // an image that fails leaves the page open; the page itself failing closes it with a toast
            assertEquals(mainFrame, ShadowToast.shownToastCount() > 0);
            assertEquals(mainFrame, activity.getSupportFragmentManager().findFragmentById(R.id.container) != terms);
        }
    }
}
