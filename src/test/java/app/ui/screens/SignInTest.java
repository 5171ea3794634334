/*
 * Robolectric tests drive HomeActivity's profile screen through sign-in with Google, Facebook and
 * Twitter, check the account it shows and the user record and favourites it writes to the Firebase
 * database, then sign out. The auth and provider classes keep their state in static fields that
 * the tests set directly, so start() resets every one of them before the activity is launched.
 * Each test registers a user under a token with account(), points a provider's account at that
 * token, clicks that provider's row and idles the main looper before asserting. The helpers
 * remote() and children() read database nodes back as plain maps.
 */
package app.ui.screens;

import static app.ui.screens.Screens.idle;
import static app.ui.screens.Screens.runStarted;
import static app.ui.screens.Screens.search;
import static app.ui.screens.Screens.shown;
import static app.ui.screens.Screens.station;
import static app.ui.screens.Screens.stationId;
import static app.ui.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.common.HomeWorkStore;
import app.data.FavouriteStore;
import app.data.FavouritesManager;
import app.data.RouteRemover;
import app.data.UserSession;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.onboarding.Onboarded;
import mapway.MapwayServer;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;

/** The profile: sign-in with the stand-ins' test accounts, the sync of favourites with the database, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Started on its default port in start() and stopped in stop(), so each test gets a fresh
     * server.
     */
    MapwayServer server = new MapwayServer();
    ActivityController<HomeActivity> controller;
    HomeActivity activity;
    RoutePlanner planner;

    @Before
    public void start() throws Exception {
        server.start(MapwayServer.DEFAULT_PORT);
        // Marked before Screens.launch() below, so the launched activity already sees it.
        Onboarded.mark();
        // the stand-ins keep their state in statics: nobody signed in, an empty database
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().accounts.clear();
        Auth.GoogleSignInApi.account = null;
        LoginManager.getInstance().account = null;
        TwitterAuthClient.account = null;
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        // Empties the users node, so no test sees records or favourites a previous test wrote.
        FirebaseDatabase.getInstance().getReference("users").removeValue();
        // UserSession is a singleton, so without this it would still hold listeners from
        // activities launched by earlier tests.
        UserSession.getInstance().listeners.clear();
        // Launched only after every reset above, so the activity starts signed out.
        controller = Screens.launch();
        activity = controller.get();
        // Used to turn station names into the codes that appear in the database's route and place
        // URLs.
        planner = RoutePlannerHolder.getFirstPlanner();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Puts a user under a token in FirebaseAuth's accounts map; a later sign-in whose provider
     * account holds that token gets this user. A second put under the same token replaces the
     * first. The user is returned so a test can register it again under another token, as the
     * e-mail collision case does.
     */
    FirebaseUser account(String token, String uid, String name, String email) {
        FirebaseUser user = new FirebaseUser();
        user.uid = uid;
        user.displayName = name;
        user.email = email;
        FirebaseAuth.getInstance().accounts.put(token, user);
        return user;
    }

    /** As a search's USER_LOGIN result opens it. */
    UserLoginFragment openProfile() {
        activity.showLogin();
        // Returns the fragment found under that tag.
        return shown(activity, "UserLoginFragment");
    }

    /** The Google row: the sign-in screen it starts hands back what the Google stand-in answers. */
    void signInWithGoogle(UserLoginFragment profile) {
        profile.getView().findViewById(R.id.google_signin_button).performClick();
        // The click started the Google sign-in screen for a result; the test takes that request
        // and answers it itself.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty Intent carries no account data of its own.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        // Lets the asynchronous sign-in callbacks and database writes finish before the caller
        // asserts.
        idle(500);
    }

    /** The visible texts, each followed by " | ". */
    static String texts(View view) {
        // trim drops the trailing space of the last separator, so texts "A" and "B" give "A | B |
        // " and then "A | B |", the form the assertions expect.
        return text(view, new StringBuilder(), " | ").toString().trim();
    }

    /** The database node at this path, as plain maps. */
    static Object remote(String path) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must hand a value back.
        Object[] value = new Object[1];
        // value[0] is set only if onDataChange runs before this method returns, so the result
        // relies on the single value event being delivered during this call; otherwise, or for an
        // absent node, null is returned.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            // A cancelled read leaves the result null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /** The database's routes or places: one "field=value" map per pushed child, without the keys. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> children(String path) {
        List<Map<String, Object>> children = new ArrayList<>();
        // Pushed children sit under generated keys, so only the values are kept; their order
        // follows the returned map, which is why tests compare with contains or size unless there
        // is exactly one child.
        Map<String, Object> node = (Map<String, Object>) remote(path);
        if (node != null) {
            for (Object child : node.values()) {
                // A sorted copy, so removing a field leaves the snapshot's map untouched and the
                // printed form is stable.
                Map<String, Object> fields = new TreeMap<>((Map<String, Object>) child);
                // Without lastUsed a child can equal the Map.of literals the tests compare with,
                // which leave that field out.
                fields.remove("lastUsed");
                children.add(fields);
            }
        }
        return children;
    }

    @Test
    public void theProfileSignsInWithGoogleShowsTheAccountAndSignsOut() {
        UserLoginFragment profile = openProfile();
        // Opening the profile also sets the activity title.
        assertEquals("Profile", activity.getTitle().toString());
        assertEquals("Continue with Google | Continue with Facebook | Continue with Twitter |", texts(profile.getView()));

        // no account: the Google stand-in answers "not signed in"
        signInWithGoogle(profile);
        // Failure is reported with a toast, and the session stays signed out.
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isSignedIn());

        // The user is registered first, then the Google account is pointed at the same token, so
        // this sign-in resolves to that user.
        account("google-token", "u1", "Ana Puig", "ana@example.com");
        Auth.GoogleSignInApi.account = new GoogleSignInAccount("google-token");
        signInWithGoogle(profile);
        assertEquals("Ana Puig | Signed in with Google | Email | ana@example.com | Home | Set your home place | Work | Set your work place | Sign out |",
                texts(profile.getView()));
        // The avatar must have been given a drawable once signed in.
        assertNotNull(profile.avatarView.getDrawable());
        // Signing in writes the user's name, e-mail and provider under users/<uid>.
        assertEquals("Ana Puig", remote("users/u1/displayName"));
        assertEquals("ana@example.com", remote("users/u1/email"));
        assertEquals("google.com", remote("users/u1/provider"));

        // The sign-out button ends the session; the idle lets the screen return to the three
        // sign-in rows.
        profile.getView().findViewById(R.id.sign_out_button).performClick();
        idle(500);
        assertFalse(UserSession.getInstance().isSignedIn());
        assertEquals("Continue with Google | Continue with Facebook | Continue with Twitter |", texts(profile.getView()));
    }

    @Test
    public void facebookAndTwitterRowsSignInAndFailuresShowTheCodesMessages() {
        UserLoginFragment profile = openProfile();

        // Facebook: an account without e-mail is signed out again
        account("facebook-token", "u2", "No Mail", null);
        // This user has a null e-mail, which makes the sign-in end signed out with an explanatory
        // toast.
        LoginManager.getInstance().account = new AccessToken("facebook-token");
        profile.getView().findViewById(R.id.facebook_signin_button).performClick();
        idle(500);
        assertEquals("Sign-in needs an account with an e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isSignedIn());
        assertTrue(texts(profile.getView()).startsWith("Continue with Google"));

        // Twitter: no account, no sign-in; with one, the profile says so
        profile.getView().findViewById(R.id.twitter_signin_button).performClick();
        assertFalse(UserSession.getInstance().isSignedIn());
        FirebaseUser user = account("twitter-token", "u3", "Joan Vila", "joan@example.com");
        TwitterAuthClient.account = new TwitterSession(new TwitterAuthToken("twitter-token", "secret"));
        profile.getView().findViewById(R.id.twitter_signin_button).performClick();
        idle(500);
        assertTrue(UserSession.getInstance().isSignedIn());
        assertTrue(texts(profile.getView()).startsWith("Joan Vila | Signed in with Twitter | Email | joan@example.com |"));
        // A successful Twitter sign-in also sets a flag in the firebasecounters preferences.
        assertTrue(activity.getSharedPreferences("firebasecounters", 0).getBoolean("loggedInWithTwitter", false));
        profile.getView().findViewById(R.id.sign_out_button).performClick();
        idle(500);

        // the same e-mail with another provider collides
        FirebaseAuth.getInstance().accounts.put("facebook-token", user);
        profile.getView().findViewById(R.id.facebook_signin_button).performClick();
        idle(500);
        assertEquals("This e-mail is already used with another sign-in provider", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.getInstance().isSignedIn());
    }

    @Test
    public void signInSyncsRoutesAndPlacesBothWaysAndEditsWhileSignedInAreWritten() {
        // Station codes used to build the expected route and place URLs.
        String espanya = planner.getStationCode(stationId("Espanya"));
        String diagonal = planner.getStationCode(stationId("Diagonal"));
        // on the device: a route and home; in the database: another route
        FavouriteStore.addFavourite(station("Liceu"), station("Urquinaona"));
        StationSearchResult home = station("Liceu");
        home.setLocationTag("home");
        HomeWorkStore.savePlace(home);
        // A key starting with "-" mimics a pushed child; the route sits under this user's
        // favourites before anyone signs in.
        FirebaseDatabase.getInstance().getReference("users/u1/favourites/barcelona/route/-remote").setValue(
                new TreeMap<>(Map.of("label", "Espanya to Diagonal", "type", "route", "url", "/route/barcelona/" + espanya + "/" + diagonal)));

        UserLoginFragment profile = openProfile();
        account("google-token", "u1", "Ana Puig", "ana@example.com");
        Auth.GoogleSignInApi.account = new GoogleSignInAccount("google-token");
        // Signing in merges in both directions: remote favourites come down to the device and the
        // device's are uploaded.
        signInWithGoogle(profile);

        // the remote route is on the device, the device's route and home are in the database
        assertTrue(FavouriteStore.isFavourite(station("Espanya"), station("Diagonal")));
        String liceu = planner.getStationCode(stationId("Liceu"));
        String urquinaona = planner.getStationCode(stationId("Urquinaona"));
        List<Map<String, Object>> routes = children("users/u1/favourites/barcelona/route");
        // Two routes: the one already in the database plus the device's Liceu to Urquinaona.
        assertEquals(2, routes.size());
        assertTrue(routes.contains(Map.of("label", "Liceu to Urquinaona", "type", "route", "url", "/route/barcelona/" + liceu + "/" + urquinaona)));
        // Only one tagged place exists, so an exact list comparison is safe here.
        assertEquals(List.of(Map.of("tag", "home", "label", "Liceu", "url", "/barcelona/" + liceu)), children("users/u1/taggedPlaces/barcelona"));
        // The profile shows the home place by its label.
        assertTrue(texts(profile.getView()).contains("Home | Liceu |"));

        // a route added and removed as the route planner's star does
        FavouritesManager manager = FavouritesManager.getInstance();
        // The device store is changed first and the manager call follows, as the star does; the
        // manager call is the one that writes to the database.
        FavouriteStore.addFavourite(station("Espanya"), station("Liceu"));
        manager.addRouteFavourite(station("Espanya"), station("Liceu"));
        assertTrue(children("users/u1/favourites/barcelona/route").contains(
                Map.of("label", "Espanya to Liceu", "type", "route", "url", "/route/barcelona/" + espanya + "/" + liceu)));
        FavouriteStore.removeFavourite(station("Liceu"), station("Urquinaona"));
        // RouteRemover acts on the route that findRouteFavourite looks up, dropping Liceu to
        // Urquinaona and leaving two.
        manager.findRouteFavourite(new RouteRemover(manager), station("Liceu"), station("Urquinaona"));
        assertEquals(2, children("users/u1/favourites/barcelona/route").size());
        assertFalse(children("users/u1/favourites/barcelona/route").toString().contains("Urquinaona"));

        // work set from the profile through search, home removed from the profile
        profile.getView().findViewById(R.id.work_select).performClick();
        runStarted(controller, SearchActivity.class, search -> search(search, "Diagonal"));
        profile.homeRemoveButton.performClick();
        idle(500);
        // Only work remains in the database once home has been removed from the profile.
        assertEquals(List.of(Map.of("tag", "work", "label", "Diagonal", "url", "/barcelona/" + diagonal)), children("users/u1/taggedPlaces/barcelona"));
        assertTrue(texts(profile.getView()).contains("Home | Set your home place | Work | Diagonal |"));

        // signed out, edits stay on the device
        profile.getView().findViewById(R.id.sign_out_button).performClick();
        // Signed out, the manager still records the route on the device, but the database keeps
        // its two routes.
        FavouriteStore.addFavourite(station("Diagonal"), station("Espanya"));
        manager.addRouteFavourite(station("Diagonal"), station("Espanya"));
        assertEquals(2, children("users/u1/favourites/barcelona/route").size());
    }

    @Test
    public void remotePlacesWinOverTheDevicesAndAreLoadedWhenTheProfileOpensSignedIn() {
        // The device's home is Liceu while the database's home is Diagonal, so the two conflict.
        String diagonal = planner.getStationCode(stationId("Diagonal"));
        StationSearchResult home = station("Liceu");
        home.setLocationTag("home");
        HomeWorkStore.savePlace(home);
        FirebaseDatabase.getInstance().getReference("users/u1/taggedPlaces/barcelona/-remote").setValue(
                new TreeMap<>(Map.of("tag", "home", "label", "Diagonal", "url", "/barcelona/" + diagonal)));
        account("google-token", "u1", "Ana Puig", "ana@example.com");
        Auth.GoogleSignInApi.account = new GoogleSignInAccount("google-token");
        signInWithGoogle(openProfile());
        // places stored remotely replace the device's, which are not uploaded
        assertEquals("Diagonal", HomeWorkStore.getPlaceName("home"));
        // The device's Liceu home was not uploaded, so the database still has one place.
        assertEquals(1, children("users/u1/taggedPlaces/barcelona").size());

        // signed in, opening the profile reads the places stored remotely
        FirebaseDatabase.getInstance().getReference("users/u1/taggedPlaces/barcelona/-work").setValue(
                new TreeMap<>(Map.of("tag", "work", "label", "Espanya", "url", "/barcelona/" + planner.getStationCode(stationId("Espanya")))));
        // Opening the profile again while signed in reads the database's places, picking up the
        // new work place.
        UserLoginFragment profile = openProfile();
        assertTrue(texts(profile.getView()).contains("Home | Diagonal | Work | Espanya |"));
    }

    @Test
    public void theDrawerIsRebuiltOnEachSessionChange() {
        // The drawer's first child is compared by identity: a rebuild puts a new view there, so
        // each assertNotSame proves a rebuild happened.
        LinearLayout menu = activity.drawerMenu.findViewById(R.id.menu_drawer_main);
        View before = menu.getChildAt(0);
        account("google-token", "u1", "Ana Puig", "ana@example.com");
        Auth.GoogleSignInApi.account = new GoogleSignInAccount("google-token");
        UserLoginFragment profile = openProfile();
        // Opening the profile already rebuilds the drawer, before any sign-in.
        View opened = menu.getChildAt(0);
        assertNotSame(before, opened);
        signInWithGoogle(profile);
        View signedIn = menu.getChildAt(0);
        assertNotSame(opened, signedIn);
        // Signed in, the drawer hides its account container and shows its image pane.
        assertEquals(View.GONE, activity.drawerMenu.findViewById(R.id.user_account_container).getVisibility());
        assertEquals(View.VISIBLE, activity.drawerMenu.findViewById(R.id.drawer_image_pane).getVisibility());
        profile.getView().findViewById(R.id.sign_out_button).performClick();
        assertNotSame(signedIn, menu.getChildAt(0));
        // After sign-out the session reports no current user.
        assertNull(UserSession.getInstance().getCurrentUser());

        // signed out while the Google client is not connected: the screens are told all the same
        signInWithGoogle(profile);
        View again = menu.getChildAt(0);
        // The Google client is disconnected before signing out, yet the drawer is rebuilt and the
        // profile returns to its sign-in rows.
        profile.googleApiClient.disconnect();
        profile.getView().findViewById(R.id.sign_out_button).performClick();
        assertNotSame(again, menu.getChildAt(0));
        assertEquals("Continue with Google | Continue with Facebook | Continue with Twitter |", texts(profile.getView()));
    }

    @Test
    public void aRemotePlaceWithoutATagIsPassedOverWhenHomeIsSet() {
        account("google-token", "u1", "Ana Puig", "ana@example.com");
        Auth.GoogleSignInApi.account = new GoogleSignInAccount("google-token");
        UserLoginFragment profile = openProfile();
        signInWithGoogle(profile);
        // A child without a tag field sits among the tagged places before home is chosen.
        FirebaseDatabase.getInstance().getReference("users/u1/taggedPlaces/barcelona/-untagged").setValue(new TreeMap<>(Map.of("label", "Espanya")));
        profile.getView().findViewById(R.id.home_select).performClick();
        // Choosing Liceu as home must skip the untagged child and still write the tagged home
        // entry.
        runStarted(controller, SearchActivity.class, search -> search(search, "Liceu"));
        assertTrue(children("users/u1/taggedPlaces/barcelona").contains(Map.of("tag", "home", "label", "Liceu", "url", "/barcelona/" + planner.getStationCode(stationId("Liceu")))));
    }
}
