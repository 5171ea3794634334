/*
 * Tests the upsell and its effects against the billing client double, whose static catalogue and
 * recordedPurchases decide what the store answers. A test starts the app, opens the dialog from
 * the drawer and reads its views through the dialog's listener, cast to UpsellView. A recorded
 * purchase turns an Upgrade tap into a success that closes the dialog, hides the banner and
 * renames the drawer row; without one the store answers unpaid. Billing state and
 * AdvertManager.adsRemoved are static, so fresh() resets them before each test, and the catalogue
 * test restores the catalogue itself.
 */
package app.subscription;

import static app.ui.screens.Screens.freshBilling;
import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.startApp;
import static app.ui.screens.Screens.tapDrawerRow;
import static app.ui.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.screens.Screens;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.AdvertManager;
import uk.co.teldera.isubway.subscription.SubscriptionTermsActivity;
import uk.co.teldera.isubway.ui.HomeActivity;

/** The upsell from the drawer, its terms, the free trial, the ads and the debug consume, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Set by each test through startApp(); the helpers below read it, so they must run after that
     * call.
     */
    HomeActivity activity;

    @Before
    public void fresh() {
        freshBilling();
        // adsRemoved is static and a purchase sets it, so a later test would otherwise start with
        // no ads.
        AdvertManager.adsRemoved = false;
    }

    /** Runs the main looper in steps of 50 ms until done (at most 200 steps). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 steps of 50 ms give at most 10,000 ms of looper time before the shared helper gives
        // up.
        Screens.waitFor(done, 200, 50);
    }

    /** Taps the drawer row with this title; lets the app settle. */
    void tapDrawer(String title) {
        tapDrawerRow(activity, title);
        // Half a second lets the drawer close and the chosen screen or dialog attach before it is
        // looked up.
        idle(500);
    }

    UpsellDialog openUpsell() {
        tapDrawer("Upgrade now");
        // The cast fails if the drawer row opened another subscription dialog under the same tag.
        UpsellDialog dialog = (UpsellDialog) activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void upgradeShowsTheCataloguesTiersAndAnUnpaidPurchaseAsksToTryAgain() throws Exception {
        activity = startApp();
        UpsellDialog dialog = openUpsell();
        View root = dialog.getView();
        // The dialog's listener is the upsell view holding the tier buttons, the selected SKU and
        // the upgrade button.
        UpsellView upsell = (UpsellView) dialog.listener;
        assertEquals("Barcelona Metro VIP", text(root.findViewById(R.id.subscription_header)));
        // lifetime (one off), yearly (selected, popular, per month) and monthly, at the catalogue's prices
        assertEquals("One off €39.99", text(upsell.leftButton));
        // The monthly figure is the yearly price over twelve: 19.99 / 12 = 1.6658, shown rounded
        // as €1.67.
        assertEquals("Popular Yearly €19.99 Just €1.67 per month", text(upsell.centerButton));
        assertEquals("Monthly €2.99", text(upsell.rightButton));
        // The selected tier is drawn scaled up, so comparing scales shows that yearly starts
        // selected.
        assertTrue(upsell.centerButton.getScaleX() > upsell.leftButton.getScaleX());
        assertEquals("Upgrade now", upsell.upgradeButton.getText().toString());
        assertTrue(text(dialog.termsText).endsWith("Read the terms"));
        // the feature pager advances by itself
        ViewPager pager = root.findViewById(R.id.sub_info_pager);
        assertEquals(0, pager.getCurrentItem());
        // Nothing is tapped; the pager moving to page 1 within the wait proves it advances on a
        // timer.
        waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(1, pager.getCurrentItem());
        // instantiateItem hands back the adapter's fragment for page 1, whose text is the second
        // feature's title and body.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("Official maps Every official map of the network.", text(page.getView()));

        // a tap selects the monthly tier; Upgrade: the store answers unpaid
        upsell.rightButton.performClick();
        // A tap changes the selected SKU as well as the scaling, so Upgrade buys the monthly
        // product.
        assertEquals("v2_monthly", upsell.skuData.getValue().getSku());
        assertTrue(upsell.rightButton.getScaleX() > upsell.centerButton.getScaleX());
        upsell.upgradeButton.performClick();
        idle(1000);
        // With no recorded purchase the store answers unpaid, and the button turns into a visible
        // retry instead of disappearing.
        assertEquals("Try again", upsell.upgradeButton.getText().toString());
        assertEquals(View.VISIBLE, upsell.upgradeButton.getVisibility());
        assertFalse(BillingHandler.getInstance().hasPurchases());
        // The billing row keeps its unpaid title because no purchase was stored.
        assertEquals("Upgrade now", text(activity.drawerMenu.mainMenuContainer.getChildAt(indexOfBilling())));

        // close
        root.findViewById(R.id.sub_close_button).performClick();
        idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG));
    }

    /**
     * Finds the billing row by either title, since the title changes after a purchase; answers -1
     * when neither is present.
     */
    int indexOfBilling() {
        ViewGroup menu = activity.drawerMenu.mainMenuContainer;
        for (int i = 0; i < menu.getChildCount(); i++) {
            String title = text(menu.getChildAt(i));
            if (title.equals("Upgrade now") || title.equals("Manage subscription")) return i;
        }
        return -1;
    }

    @Test
    public void aRecordedPurchaseSucceedsClosesTheDialogRemovesTheAdsAndChangesTheDrawer() throws Exception {
        activity = startApp();
        // Waiting until the banner is shown first is what lets the later checks prove the purchase
        // removed it.
        waitFor(() -> activity.adLayout.getVisibility() == View.VISIBLE);
        UpsellDialog dialog = openUpsell();
        UpsellView upsell = (UpsellView) dialog.listener;
        // Recording the purchase before the tap makes the store return it for the launched flow.
        BillingClient.recordedPurchases.add(new Purchase("v2_annual", BillingClient.SkuType.SUBS, "token-annual"));
        upsell.upgradeButton.performClick();
        // The welcome message appears in the overlay before the dialog closes itself, so the two
        // waits must run in this order.
        waitFor(() -> dialog.purchaseOverlay.messageView.getVisibility() == View.VISIBLE);
        assertEquals("Welcome to VIP", text(dialog.purchaseOverlay.messageView));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG) == null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SubscriptionDialogFragment.TAG));
        assertTrue(BillingHandler.getInstance().hasPurchases());
        assertEquals(View.GONE, activity.adLayout.getVisibility());
        // No children means the banner view was removed from the layout, not only hidden.
        assertEquals(0, activity.adLayout.getChildCount());
        assertEquals("Manage subscription", text(activity.drawerMenu.mainMenuContainer.getChildAt(indexOfBilling())));
    }

    @Test
    public void withoutStoreProductsTheUpsellAsksToTryAgainWhichReloadsTheTiers() {
        // The catalogue is static and shared by every test, so a copy is taken and the finally
        // block restores it even when an assertion fails.
        List<SkuDetails> catalogue = new ArrayList<>(BillingClient.catalogue);
        BillingClient.catalogue.clear();
        try {
            activity = startApp();
            UpsellView upsell = (UpsellView) openUpsell().listener;
            assertEquals("Try again", upsell.upgradeButton.getText().toString());
            assertEquals(View.GONE, upsell.loadingBar.getVisibility());
            // With an empty catalogue no tier text is built.
            assertEquals("", text(upsell.layout.findViewById(R.id.sub_tiers)));
            // The products come back before the retry tap, which reloads the tiers from the
            // catalogue and restores the normal button.
            BillingClient.catalogue.addAll(catalogue);
            upsell.upgradeButton.performClick();
            idle(500);
            assertEquals("Upgrade now", upsell.upgradeButton.getText().toString());
            assertEquals("Popular Yearly €19.99 Just €1.67 per month", text(upsell.centerButton));
        } finally {
            BillingClient.catalogue.clear();
            BillingClient.catalogue.addAll(catalogue);
        }
    }

    @Test
    public void planCodesFollowThePeriodTheTrialAndTheLegacyProducts() {
        BillingHandler billing = BillingHandler.getInstance();
        // Parallel arrays: codes[i] is the plan code expected for skus[i].
        String[] codes = {"1M", "12M", "12M_FT", "lifetime", "legacy"};
        String[] skus = {"v2_monthly", "v2_annual", "v2_free_trial", "lifetime_subscription", "remove_ads"};
        for (int i = 0; i < skus.length; i++) {
            for (SkuDetails details : BillingClient.catalogue) {
                // Only SKUs found in the catalogue are checked.
                if (details.getSku().equals(skus[i])) assertEquals(codes[i], billing.getPlanCode(details));
            }
        }
    }

    @Test
    public void theTermsLinkOpensTheTermsAndCloseReturns() {
        activity = startApp();
        UpsellDialog dialog = openUpsell();
        Spanned terms = (Spanned) dialog.termsText.getText();
        int at = terms.toString().indexOf("Read the terms");
        terms.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(dialog.termsText);
        // getNextStartedActivity also removes the intent from the shadow's queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionTermsActivity.class.getName(), intent.getComponent().getClassName());
        SubscriptionTermsActivity termsActivity = Robolectric.buildActivity(SubscriptionTermsActivity.class, intent).setup().get();
        // The rootView text starts with the title followed by the payment terms.
        assertTrue(text(termsActivity.rootView).startsWith("Subscription terms Payment is charged"));
        termsActivity.findViewById(R.id.subscription_terms_close).performClick();
        assertTrue(termsActivity.isFinishing());
    }

    @Test
    public void withoutPurchasesTheBannerShowsAndAnInterstitialWaitsOutItsBackoff() throws Exception {
        activity = startApp();
        waitFor(() -> activity.adLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
        // The banner is the layout's first child, created with the ad unit id configured for
        // tests.
        assertEquals("stand-in-banner", ((MoPubView) activity.adLayout.getChildAt(0)).getAdUnitId());
        // a drawer navigation shows an interstitial, then none for the backoff (180 s)
        assertFalse(activity.interstitialRestricted);
        // Opening a screen from the drawer shows an interstitial and starts the backoff.
        tapDrawer("About");
        assertTrue(activity.interstitialRestricted);
        // With tapDrawer's 500 ms, 179.5 s have passed, still inside the 180 s backoff.
        idle(179_000);
        assertTrue(activity.interstitialRestricted);
        // At 181.5 s the backoff has run out and interstitials are allowed again.
        idle(2_000);
        assertFalse(activity.interstitialRestricted);
    }

    @Test
    public void aPurchaseOwnedAtStartMeansNoAdsAndNoInterstitial() throws Exception {
        // Recorded before startApp so the purchase query made while starting already finds it.
        BillingClient.recordedPurchases.add(new Purchase("v2_monthly", BillingClient.SkuType.SUBS, "token-monthly"));
        activity = startApp();
        idle(1000);
        assertTrue(AdvertManager.adsRemoved);
        assertEquals(View.GONE, activity.adLayout.getVisibility());
        assertEquals(0, activity.adLayout.getChildCount());
        tapDrawer("About");
        // Still false after a drawer navigation, so no interstitial was shown and no backoff
        // started.
        assertFalse(activity.interstitialRestricted);
    }
}
