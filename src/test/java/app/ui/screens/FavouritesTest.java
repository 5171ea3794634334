/*
 * Checks the favourites screen: its saved routes and its home and work places. It covers how they
 * are added from a route summary, from search and from the station popup, and how they are removed
 * through the menu, a long press, a swipe or the places sheet. Each test starts the local server
 * at its default port, marks onboarding and launches the activity through a controller, which
 * runStarted uses to drive each SearchActivity or TaggedPlacesActivity a click starts. rows binds
 * every adapter position into a fresh holder, so rows off screen are read too, while row returns
 * an item view that is laid out and can take touches.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.runStarted;
import static app.ui.screens.Screens.search;
import static app.ui.screens.Screens.snackbarText;
import static app.ui.screens.Screens.station;
import static app.ui.screens.Screens.stationId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.common.HomeWorkStore;
import app.data.FavouriteStore;
import app.onboarding.Onboarded;
import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;
import uk.co.teldera.isubway.ui.TaggedPlacesActivity;

/** Favourites: the routes and the home and work places, set from search and from the station popup. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    MapwayServer server = new MapwayServer();
    ActivityController<HomeActivity> controller;
    HomeActivity activity;

    @Before
    public void start() throws Exception {
        // Started directly rather than through Screens.start, so no test clock is fixed here.
        server.start(MapwayServer.DEFAULT_PORT);
        Onboarded.mark();
        launch();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Replaces both controller and activity, so after a restart the tests work on the new
     * activity.
     */
    void launch() {
        controller = Screens.launch();
        activity = controller.get();
    }

    FavouritesFragment openFavourites() {
        return Screens.openDrawerItem(activity, "Favourites", "FavouritesFragment");
    }

    /** The texts of the list's rows, each bound as the list binds it. */
    static List<String> rows(FavouritesFragment favourites) {
        // Each position is bound into a new holder from createViewHolder, so every row can be read
        // whether or not the list has laid it out. These holders are never attached to the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = favourites.adapter;
        return Screens.rows(adapter.getItemCount(), i -> {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(favourites.favouritesList, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            return holder.itemView;
        });
    }

    View row(FavouritesFragment favourites, int position) {
        // Idles first so the list lays out. findViewHolderForAdapterPosition gives null for a
        // position not on screen.
        idle(100);
        return favourites.favouritesList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags a row to the right across the list, as a finger does. */
    void swipeRight(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        // Uses the row's vertical middle, so every event of the drag falls on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Goes down at x 10, moves every 30 pixels from 40 to 280, then goes up at 300, about 290
        // pixels of rightward drag. The idle afterwards lets the swipe animation and removal
        // finish.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 300; x += 30) list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300, y, 0));
        idle(1000);
    }

    /** The toolbar's favourite action: "add" or "remove". */
    String favouriteAction() {
        idle(100);
        Menu menu = activity.toolbar.getMenu();
        // Returns null when the menu has neither item.
        return menu.findItem(R.id.menu_add_favourite) != null ? "add" : menu.findItem(R.id.menu_remove_favourite) != null ? "remove" : null;
    }

    @Test
    public void aRouteFavouritedFromItsSummaryShowsInFavouritesAndUndoOrRemoveTakesItBack() {
        RoutePlannerFragment form = Screens.openDrawerItem(activity, "Plan a route", RoutePlannerFragment.TAG);
        form.fromStationView.performClick();
        // runStarted hands each started search to the callback, which picks the named station.
        runStarted(controller, SearchActivity.class, search -> search(search, "Espanya"));
        form.toStationView.performClick();
        runStarted(controller, SearchActivity.class, search -> search(search, "Diagonal"));
        form.calculateFab.performClick();
        idle(1000);
        ((RoutePlannerSelectFragment) activity.getSupportFragmentManager().findFragmentByTag("RoutePlannerSelectFragment")).resultsList.getChildAt(0).performClick();
        idle(1000);
        assertEquals("add", favouriteAction());

        shadowOf(activity).clickMenuItem(R.id.menu_add_favourite);
        idle(100);
        assertEquals("Route added to favourites", snackbarText(activity));
        assertEquals("remove", favouriteAction());
        // The snackbar's undo takes the route back out, so the action returns to add and the store
        // is empty again.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("add", favouriteAction());
        assertEquals(0, FavouriteStore.getFavourites().size());

        // Adding then removing must leave nothing stored and show the removal snackbar.
        shadowOf(activity).clickMenuItem(R.id.menu_add_favourite);
        shadowOf(activity).clickMenuItem(R.id.menu_remove_favourite);
        idle(100);
        assertEquals("Route removed from favourites", snackbarText(activity));
        assertEquals("add", favouriteAction());
        assertEquals(0, FavouriteStore.getFavourites().size());

        shadowOf(activity).clickMenuItem(R.id.menu_add_favourite);
        // Index 4 is the first route. Four rows come before it: the places header, home, work and
        // the routes header.
        assertEquals("Espanya to Diagonal", rows(openFavourites()).get(4));
    }

    @Test
    public void favouritesShowThePlacesAndRoutesAndRemoveARouteByLongPressOrSwipe() {
        FavouriteStore.addFavourite(station("Espanya"), station("Diagonal"));
        FavouriteStore.addFavourite(station("Liceu"), station("Urquinaona"));
        FavouritesFragment favourites = openFavourites();
        assertEquals("Favourites", activity.toolbar.getTitle().toString());
        assertEquals(List.of("My places", "Add home", "Add work", "Favourite routes", "Espanya to Diagonal", "Liceu to Urquinaona"), rows(favourites));

        // a route opens the planner with its stations
        row(favourites, 4).performClick();
        idle(500);
        RoutePlannerFragment planner = (RoutePlannerFragment) activity.getSupportFragmentManager().findFragmentByTag("route-result");
        assertEquals("Espanya", planner.fromStationView.getText().toString());
        assertEquals("Diagonal", planner.toStationView.getText().toString());

        favourites = openFavourites();
        // After Favourites is reopened, exactly two fragments remain in the manager.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size() - 1);
        row(favourites, 4).performLongClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove favourite", shadowOf(ask).getTitle().toString());
        // Confirming removes Espanya to Diagonal, and the other route moves up to index 4.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(List.of("My places", "Add home", "Add work", "Favourite routes", "Liceu to Urquinaona"), rows(favourites));

        // The rightward swipe removes the last route, and the empty-routes row takes its place.
        swipeRight(favourites.favouritesList, row(favourites, 4));
        assertEquals(List.of("My places", "Add home", "Add work", "Favourite routes", "No favourite routes yet"), rows(favourites));
        assertEquals(0, FavouriteStore.getFavourites().size());
    }

    @Test
    public void aLongPressOnARouteAsksToRemoveItAndDoesNotAlsoOpenIt() {
        FavouriteStore.addFavourite(station("Espanya"), station("Diagonal"));
        View route = row(openFavourites(), 4);
        long t = SystemClock.uptimeMillis();
        // The finger stays down through a second of idle time before lifting at the same spot.
        route.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        route.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(500);
        assertEquals("Remove favourite", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // No planner fragment exists, so the lift after the long press was not also taken as a
        // click.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("route-result"));
    }

    @Test
    public void homeAndWorkSetFromSearchAndThePopupShowSurviveARestartAndAreChangedOrRemoved() {
        FavouritesFragment favourites = openFavourites();
        row(favourites, 1).performClick();
        runStarted(controller, SearchActivity.class, search -> search(search, "Espanya"));
        // Home's row now shows the chosen station in place of Add home.
        assertEquals(List.of("My places", "Espanya", "Add work"), rows(favourites).subList(0, 3));

        // on the map, the station popup's "More" sets Diagonal as work; its name then shows the work icon
        Screens.openDrawerItem(activity, "Map", "MXMapFragment");
        activity.mapFragment.openStationInfo(stationId("Diagonal"));
        idle(1000);
        activity.findViewById(R.id.more_options).performClick();
        runStarted(controller, TaggedPlacesActivity.class, sheet -> {
            assertEquals("Add as work", sheet.<TextView>findViewById(R.id.work_text).getText().toString());
            sheet.findViewById(R.id.work_layout).performClick();
        });
        StationInfoHoldFragment popup = (StationInfoHoldFragment) activity.getSupportFragmentManager().findFragmentByTag("StationInfoHoldFragment");
        assertTrue(popup.isWorkFavourite);
        ImageSpan[] icons = ((Spanned) popup.nameView.getText()).getSpans(0, popup.nameView.length(), ImageSpan.class);
        assertTrue(icons[icons.length - 1].getDrawable().getBounds().width() > 0);
        // The visible text is the name plus four spaces that carry the spans. The last span's
        // drawable having a positive width shows the icon was sized to draw.
        assertEquals("Diagonal    ", popup.nameView.getText().toString());

        // Destroying the activity and launching a new one shows that home and work come back from
        // storage, not from the old activity.
        controller.pause().stop().destroy();
        launch();
        favourites = openFavourites();
        assertEquals(List.of("My places", "Espanya", "Diagonal"), rows(favourites).subList(0, 3));

        // work's options: change, to a station found by search
        row(favourites, 2).performClick();
        runStarted(controller, TaggedPlacesActivity.class, sheet -> {
            assertEquals("Change work", sheet.<TextView>findViewById(R.id.change_text).getText().toString());
            sheet.findViewById(R.id.change_layout).performClick();
        });
        // Change leads on to a search, and picking Liceu replaces Diagonal as work.
        runStarted(controller, SearchActivity.class, search -> search(search, "Liceu"));
        // work's options: a route there
        row(favourites, 2).performClick();
        runStarted(controller, TaggedPlacesActivity.class, sheet -> sheet.findViewById(R.id.plan_route_layout).performClick());
        // The plan route option fills the planner's destination with the work station.
        RoutePlannerFragment form = (RoutePlannerFragment) activity.getSupportFragmentManager().findFragmentByTag(RoutePlannerFragment.TAG);
        assertEquals("Liceu", form.toStationView.getText().toString());
        favourites = openFavourites();
        // home's options: remove
        row(favourites, 1).performClick();
        runStarted(controller, TaggedPlacesActivity.class, sheet -> {
            assertEquals("Remove home", sheet.<TextView>findViewById(R.id.remove_home_work_text).getText().toString());
            sheet.findViewById(R.id.remove_home_work_layout).performClick();
        });
        assertNull(HomeWorkStore.getHomeLocation());
        // With home removed, its row returns to Add home while work stays Liceu.
        assertEquals(List.of("My places", "Add home", "Liceu"), rows(favourites).subList(0, 3));
    }

    @Test
    public void swipingAPlaceOrTheEmptyRowOrLeavingSearchChangesNothingAndARouteIsStoredOnce() {
        // The store reports duplicates: a second add of the same pair returns false, and removing
        // a route already gone returns false.
        assertTrue(FavouriteStore.addFavourite(station("Espanya"), station("Diagonal")));
        assertFalse(FavouriteStore.addFavourite(station("Espanya"), station("Diagonal")));
        assertTrue(FavouriteStore.removeFavourite(station("Espanya"), station("Diagonal")));
        assertFalse(FavouriteStore.removeFavourite(station("Espanya"), station("Diagonal")));

        FavouritesFragment favourites = openFavourites();
        List<String> empty = List.of("My places", "Add home", "Add work", "Favourite routes", "No favourite routes yet");
        assertEquals(empty, rows(favourites));
        // Swipes on the empty-routes row and on the home row must both be ignored.
        swipeRight(favourites.favouritesList, row(favourites, 4));
        swipeRight(favourites.favouritesList, row(favourites, 1));
        assertEquals(empty, rows(favourites));

        // "Add work", then back out of the search
        row(favourites, 2).performClick();
        // Finishing the search without a choice must leave work unset and every row as it was.
        runStarted(controller, SearchActivity.class, search -> search.finish());
        assertEquals(empty, rows(favourites));
        assertNull(HomeWorkStore.getWorkLocation());
    }
}
