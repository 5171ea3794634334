package app.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import app.onboarding.OnboardingPrefs;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;

/** What the screens' tests share: the main looper's time, the app's start, the stand-in, fragments, stations and visible texts. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper for this long. */
    public static void idle(long millis) {
        // Moves the main looper's clock on by this much and runs whatever falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in steps of 100 ms, letting the app's threads run, until done (at most 100 steps). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 steps of 100 ms give at most 10 s of looper time and about 2 s of real sleep.
        waitFor(done, 100, 100);
    }

    /** Runs the main looper in steps of this long, letting the app's threads run, until done (at most this many steps). */
    public static void waitFor(BooleanSupplier done, int steps, long millis) throws InterruptedException {
        // The condition is checked before each step, so a condition already true runs nothing. The
        // loop ends after the last step whether or not the condition holds, so the caller must
        // check it again.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            // The real sleep gives the app's background threads time to post their results before
            // the looper runs them.
            Thread.sleep(20);
            idle(millis);
        }
    }

    /** Starts the stand-in on its port with its clock stopped at this time in Barcelona. */
    public static void start(MapwayServer server, LocalDateTime barcelona) throws IOException {
        // Barcelona keeps Madrid's time, so 12:00 local is 10:00 UTC in summer and 11:00 UTC in
        // winter. A local time that falls in the spring gap is moved later by the gap's length.
        ZoneId madrid = ZoneId.of("Europe/Madrid");
        server.clock = Clock.fixed(barcelona.atZone(madrid).toInstant(), madrid);
        server.start(MapwayServer.DEFAULT_PORT);
    }

    /** The billing stand-in and the billing handler as a new process finds them: no purchase, nothing checked. */
    public static void freshBilling() {
        // These live in statics and outlast a test. Reset them before launch, so the app starts as
        // if no purchase was ever checked.
        BillingClient.recordedPurchases.clear();
        BillingHandler.instance = null;
        OnboardingPrefs.purchaseChecked = false;
    }

    /** Starts the app's home screen and lets it settle. */
    public static ActivityController<HomeActivity> launch() {
        // setup() takes the screen through create, start and resume until it is visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Lets the work posted during start-up run.
        idle(200);
        return controller;
    }

    /** Starts the app's home screen and lets it settle; the screen. */
    public static HomeActivity startApp() {
        return launch().get();
    }

    /** The fragment with this tag, after half a second. */
    public static <T> T shown(FragmentActivity activity, String tag) {
        return shown(activity, tag, 500);
    }

    /** The fragment with this tag, after this long. */
    @SuppressWarnings("unchecked")
    public static <T> T shown(FragmentActivity activity, String tag, long millis) {
        idle(millis);
        // The cast is not checked here. A wrong T fails at the caller's assignment, and a tag with
        // no fragment gives null.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Shows the screen with this tag as a link opens it; the screen. */
    public static <T> T open(HomeActivity activity, String tag, Bundle args) {
        activity.showFragment(tag, args, null);
        return shown(activity, tag);
    }

    /** Taps the drawer's rows with this title. */
    public static void tapDrawerRow(HomeActivity activity, String title) {
        ViewGroup menu = activity.drawerMenu.findViewById(R.id.menu_drawer_main);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // The row's whole visible text must equal the title. Every matching row is tapped, not
            // only the first.
            if (text(menu.getChildAt(i)).equals(title)) menu.getChildAt(i).performClick();
        }
    }

    /** Opens the drawer and taps its item with this title; the screen it opened. */
    public static <T> T openDrawerItem(HomeActivity activity, String title, String tag) {
        // The drawer opens without animation, so 100 ms is enough for it to be open before the
        // tap.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(100);
        tapDrawerRow(activity, title);
        return shown(activity, tag);
    }

    /** The next activity the app started for a result, run until it finishes; what it hands back reaches the app. */
    public static <T extends Activity> void runStarted(Activity activity, Class<T> type, Consumer<T> user) {
        // This takes the request off the pending list. If nothing was started, it fails on null.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the same intent, so it gets the extras the app sent.
        T started = Robolectric.buildActivity(type, intent).setup().get();
        user.accept(started);
        // The user code must end the screen, as picking a result does.
        assertTrue(started.isFinishing());
        // Passing the request's intent lets the shadow match the result to its request code.
        shadowOf(activity).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The next activity the app started for a result, run until it finishes; what it hands back reaches the app, which then pauses, resumes and settles. */
    public static <T extends Activity> void runStarted(ActivityController<? extends Activity> controller, Class<T> type, Consumer<T> user) {
        runStarted(controller.get(), type, user);
        // This is what happens when the started screen goes away and the app comes back to the
        // front.
        controller.pause().resume();
        idle(500);
    }

    /** Types the text into the search and picks its first result. */
    public static void search(SearchActivity search, String text) {
        search.<EditText>findViewById(R.id.search_text).setText(text);
        // The results list must be filled by setText itself, because the first row is tapped at
        // once.
        shadowOf(search.<ListView>findViewById(R.id.search_results)).performItemClick(0);
    }

    /** The next activity the activity started whose component is one of these, the ones before it dropped; null if none. */
    public static Intent started(Activity activity, Predicate<ComponentName> which) {
        // Each call takes one intent off the list, so later calls see only what came after it.
        // Intents with no component are skipped.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && which.test(intent.getComponent())) return intent;
        }
        return null;
    }

    /** The next activity of this class the activity started, the ones before it dropped; null if none. */
    public static Intent started(Activity activity, Class<? extends Activity> type) {
        return started(activity, component -> component.getClassName().equals(type.getName()));
    }

    /** A location fix at this point. */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The snackbar's text, if one shows. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The first view in the view (itself included) that is a text view with this text; null if none. */
    public static View withText(View view, String text) {
        // The search is depth first, parent before children, and the whole text must match
        // exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The map's station with this name. */
    public static int stationId(String name) {
        RoutePlanner planner = RoutePlannerHolder.getFirstPlanner();
        for (int id : planner.getStationIds()) {
            if (planner.getStationName(id).equals(name)) return id;
        }
        // The first station with the name wins. An unknown name fails the test with the name as
        // its message.
        throw new AssertionError(name);
    }

    /** The station with this name as search finds it. */
    public static StationSearchResult station(String name) {
        // The id must fit in a short: 40000 would become -25536.
        return new StationSearchResult(name, (short) stationId(name), SearchableLocation.Type.STATION);
    }

    /** Opens the station's popup as a tap on the map does, then, once it has the station's status (or the stand-in is down), its "Status & Departures". */
    public static ListView openStatusDepartures(HomeActivity activity, MapwayServer server, String name) throws InterruptedException {
        activity.mapFragment.openStationInfo(stationId(name));
        idle(1000);
        // The popup sits inside the hold fragment as its first child.
        StationInfoFragment info = (StationInfoFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("StationInfoHoldFragment").getChildFragmentManager().getFragments().get(0);
        waitFor(() -> info.statusJson != null || server.server == null);
        activity.findViewById(R.id.aff_status_departures).performClick();
        idle(500);
        return activity.findViewById(R.id.line_status_list_view);
    }

    /** The visible texts in the view, each followed by the separator. */
    public static StringBuilder text(View view, StringBuilder out, String separator) {
        // A hidden or gone view hides all of its children, whatever their own visibility.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Buttons and edit texts are text views too. Texts "A" and "B" with " | " give "A | B | ".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(separator);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) text(((ViewGroup) view).getChildAt(i), out, separator);
        return out;
    }

    /** The visible texts in the view, each followed by a space. */
    public static StringBuilder text(View view, StringBuilder out) {
        return text(view, out, " ");
    }

    /** The visible texts in the view, separated by spaces. */
    public static String text(View view) {
        // The trim drops the last separator and any spaces at either end.
        return text(view, new StringBuilder()).toString().trim();
    }

    /** What the text function reads in each row. */
    public static List<String> rows(int count, IntFunction<View> row, Function<View, String> text) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) rows.add(text.apply(row.apply(i)));
        return rows;
    }

    /** The visible texts of each row. */
    public static List<String> rows(int count, IntFunction<View> row) {
        return rows(count, row, Screens::text);
    }

    /** What the text function reads in each row the list's adapter makes. */
    public static List<String> rows(ListView list, Function<View, String> text) {
        // There is no view to reuse, so each row is made fresh and never attached to the list.
        return rows(list.getAdapter().getCount(), i -> list.getAdapter().getView(i, null, list), text);
    }

    /** The visible texts of each row the list's adapter makes. */
    public static List<String> rows(ListView list) {
        return rows(list, Screens::text);
    }

    /** The visible texts of each row the list's adapter binds (in holders of its first view type). */
    public static List<String> rows(RecyclerView list) {
        return rows(list.getAdapter().getItemCount(), i -> {
            // Each row gets a new holder, always of view type 0. An adapter with other types has
            // those rows bound into a type-0 holder too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            return holder.itemView;
        });
    }

    /** The screen made again from its saved state, as a turned screen is, in the old one's place. */
    public static <T extends Fragment> T remade(FragmentActivity activity, T old, T fresh) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // The arguments and the saved state must be set before the fresh screen is added. The
        // state is saved while the old screen is still in the manager, which saving requires.
        fresh.setArguments(old.getArguments());
        fresh.setInitialSavedState(manager.saveFragmentInstanceState(old));
        // commitNow makes the swap before it returns. The old tag is kept so that shown() finds
        // the fresh screen.
        manager.beginTransaction().remove(old).add(R.id.home_fragment_holder, fresh, old.getTag()).commitNow();
        return fresh;
    }
}
