/*
 * Drives the home activity through the launcher intent and checks its toolbar title, its drawer
 * rows, drawer selection, and the routing of deep-link intents. Two helpers are shared. launch
 * builds and resumes the activity, then drains the main looper. drawerTitles reads the title text
 * of each row the drawer inflated, in order. Each test launches its own activity, so no state
 * carries between them except what is static.
 */
package uk.co.teldera.isubway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.teldera.barcelonametro.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    static HomeActivity launch() {
        // The package name is written out here, so the intent resolves only while the manifest's
        // package matches it; the intent supplies the launcher action and category that
        // HomeActivity is built with.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("uk.co.teldera.barcelonametro");
        HomeActivity activity = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static List<String> drawerTitles(HomeActivity activity) {
        // Rows are the direct children of menu_drawer_main, in display order; each must hold a
        // TextView with id title, otherwise findViewById answers null and getText throws.
        LinearLayout rows = activity.drawerMenu.findViewById(R.id.menu_drawer_main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void launcherStartsHomeWithTheDrawerItems() {
        HomeActivity activity = launch();
        assertEquals("Barcelona Metro", activity.toolbar.getTitle().toString());
        // Eleven menu items, one for each title checked below.
        assertEquals(11, activity.drawerMenu.menuItems.size());
        // the travel guides row takes its title from the remote settings; the billing row asks for an upgrade while nothing is bought
        assertEquals(List.of("Map", "Line status", "Planned changes", "Plan a route", "Favourites", "Twitter",
                "Card balance", "Upgrade now", "Travel guides", "More apps", "About"), drawerTitles(activity));
    }

    @Test
    public void tappingADrawerItemClosesTheDrawerAndSelectsIt() {
        HomeActivity activity = launch();
        // With animation off, the drawer is open at once, and idling settles its layout before the
        // check.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        LinearLayout rows = activity.drawerMenu.findViewById(R.id.menu_drawer_main);
        // The second row, which is Line status in the list checked above.
        rows.getChildAt(1).performClick();
        // Sixty 16 ms steps cover about 960 ms. computeScroll is called by hand because nothing
        // draws the view here, and each call moves the drawer's settling along.
        for (int frame = 0; frame < 60; frame++) { // the drawer slides shut as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }

        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The click records the row's menu id, moves the selected flag from row 0 to row 1, and
        // paints that row's title in the accent colour.
        assertEquals(R.id.drawer_line_status, activity.selectedItem);
        assertTrue(activity.drawerMenu.menuItems.get(1).selected);
        assertFalse(activity.drawerMenu.menuItems.get(0).selected);
        TextView title = activity.drawerMenu.<LinearLayout>findViewById(R.id.menu_drawer_main).getChildAt(1).findViewById(R.id.title);
        assertEquals(activity.getColor(R.color.accent_colour), title.getCurrentTextColor());
    }

    @Test
    public void routeAndUrlLinksOpenThePlannerAndThePushMessagesPage() {
        HomeActivity activity = launch();
        // Calling onNewIntent directly acts as a link arriving at the running activity. The 500 ms
        // of looper time lets the fragment transaction commit before the lookup by tag, which
        // would otherwise answer null and throw.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("barcelonametro://route")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RoutePlannerFragment").isVisible());

        // Drops activities started earlier, so the next read answers the one started by the URL
        // link.
        shadowOf(activity).clearNextStartedActivities();
        // The mxd_title and mxd_doc_url extras come back as the title and url extras of the web
        // view activity.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("barcelonametro://URL"))
                .putExtra("mxd_title", "Works").putExtra("mxd_doc_url", "http://127.0.0.1:8765/works.html"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Works", page.getStringExtra("title"));
        assertEquals("http://127.0.0.1:8765/works.html", page.getStringExtra("url"));
    }
}
