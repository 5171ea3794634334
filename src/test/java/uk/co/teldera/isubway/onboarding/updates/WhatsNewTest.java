/*
 * Checks the update pages shown after onboarding. Before each test, billing is reset, the updates
 * manager's static instance is cleared and the onboarding preference is set. The test then starts
 * the home activity and builds the pager activity it launched. It pages through that activity,
 * checking each page's text and when the continue button and the page indicator show. Finally it
 * confirms that back is ignored, continue finishes the activity, and a second start launches
 * nothing.
 */
package uk.co.teldera.isubway.onboarding.updates;

import static app.ui.screens.Screens.freshBilling;
import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.onboarding.OnboardingPrefs;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;

/** A start after onboarding: this version's "what's new" pages, once. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    /**
     * Robolectric's application for this test, shared by the setup and the assertions.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void onboarded() {
        freshBilling();
        // Static fields outlive a single test in the same JVM, so the singleton is cleared to keep
        // state from an earlier test out of this one.
        OnboardingUpdatesManager.instance = null;
        OnboardingPrefs.markOnboardingSeen(context, false);
    }

    /** Starts the app; answers the pager it starts over the map, if any. */
    static Intent start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(100);
        return started(home, OnboardingUpdatesActivity.class);
    }

    @Test
    public void showsThePagesOnceThenContinueClosesThem() {
        Intent intent = start();
        // If no pager activity was started, the intent is null and this fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(OnboardingUpdatesActivity.class.getName(), intent.getComponent().getClassName());
        OnboardingUpdatesActivity updates = Robolectric.buildActivity(OnboardingUpdatesActivity.class, intent).setup().get();
        idle(100);
        // the file's two pages and, with nothing purchased, remove-ads
        assertEquals(3, updates.pageIndicator.getCount());
        assertEquals("Live departures for every station on the map", ((TextView) updates.screenFragments[0].getView().findViewById(R.id.whats_new_text)).getText().toString());
        assertEquals(View.GONE, updates.continueButton.getVisibility());

        ViewPager pager = updates.findViewById(R.id.onboarding_pager);
        // Each page change is followed by idling, so the work the page change posts runs before
        // the visibility checks.
        pager.setCurrentItem(1);
        idle(100);
        assertEquals("Plan a route and save it to your favourites", ((TextView) updates.screenFragments[1].getView().findViewById(R.id.whats_new_text)).getText().toString());
        assertEquals(View.GONE, updates.continueButton.getVisibility());
        pager.setCurrentItem(2);
        idle(100);
        // The last page, the remove-ads one, has no whats_new_text view, so findViewById answers
        // null.
        assertTrue(updates.screenFragments[2].getView().findViewById(R.id.whats_new_text) == null);
        // Only on the last page does continue show while the indicator hides.
        assertEquals(View.VISIBLE, updates.continueButton.getVisibility());
        assertEquals(View.GONE, updates.pageIndicator.getVisibility());

        // back does nothing; continue closes it, and the next start shows no pages
        updates.onBackPressed();
        assertTrue(!updates.isFinishing());
        updates.continueButton.performClick();
        assertTrue(updates.isFinishing());
        // The second start runs in the same application after continue was clicked, and it
        // launches no pager, so start answers null.
        assertNull(start());
    }
}
