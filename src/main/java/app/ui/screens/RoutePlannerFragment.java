/*
 * Screen where the user picks a start and an end location, and a schedule period, before handing
 * them to the route selection fragment. Locations come from three sources: SearchActivity results
 * through onActivityResult, station ids or the -2 current-location flag in the fragment arguments,
 * and the fused last known location once the GoogleApiClient connects. The setters write both the
 * instance fields and the static RouteState. onResume reads RouteState back when neither field is
 * set. planRoute updates analytics counters, copies the fields into RouteState, and swaps this
 * fragment for RoutePlannerSelectFragment in one transaction.
 */
package app.ui.screens;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ads.AdConfig;
import app.analytics.Analytics;
import app.common.HomeWorkStore;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.RouteState;
import app.transit.data.TimeZoneFlags;
import app.util.MessageBuilder;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.CurrentLocation;
import uk.co.teldera.isubway.model.Place;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;
import uk.co.teldera.isubway.utils.Utils;

public class RoutePlannerFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
     public static final String TAG = RoutePlannerFragment.class.getSimpleName();
     public TextView fromStationView;
     public TextView toStationView;
     public RoutePlanner stationData;
     public GoogleApiClient apiClient;
     /**
      * The chosen endpoints; null means that end has not been picked yet, which is what
      * shakeEmptyLocations checks.
      */
     public SearchableLocation fromLocation, toLocation;
     public FloatingActionButton calculateFab;
     /**
      * Set to the arguments bundle in onCreateView just before RoutePlannerAlertRunnable is posted
      * with this fragment.
      */
     public Bundle fragmentArgs;
     public CardView routeCard;

     /**
      * The time zone index of the journey planner. This relates to which schedule should be used (weekdays, weekends etc)
      */
     public int selectedTimeZone = -1;

     /**
      * Each flag is true when the launch arguments preset a station for that end; showMapFragment
      * then returns to StationInfoHoldFragment instead of using the base behaviour.
      */
     public boolean startLocationProvidedForLaunch = false;
     public boolean endLocationProvidedForLaunch = false;

     /**
      * Marks the plan-route drawer item as selected; planRoute resets the selection to -1 when it
      * leaves this screen.
      */
     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          setHasOptionsMenu(true);

          getHomeActivity().setSelectedItem(R.id.drawer_plan_route);
     }

     /**
      * Wraps raw coordinates in a CurrentLocation named with the localized current-location
      * string, so it shows in the field like any searched place. Each call builds a new object.
      */
     public final SearchableLocation locationFromLatLng(LatLng latLng) {
          Place searcLoc = new CurrentLocation();
          searcLoc.setLatitude(latLng.latitude);
          searcLoc.setLongitude(latLng.longitude);
          searcLoc.setName(getString(R.string.current_location));
          return searcLoc;
     }

     /**
      * The field is stored before the view check, so a location set before onCreateView is kept
      * and shown later by onCreateView or onResume. RouteState.endLocation is only written when
      * the view exists and the location is non-null; passing null clears the text but leaves
      * RouteState unchanged.
      */
     public void setToLocation(SearchableLocation location) {
          this.toLocation = location;
          if (toStationView == null)
               return;

          if (location != null) {
               toStationView.setText(location.getName());
               RouteState.endLocation = location;
          } else {
               toStationView.setText("");
          }
     }

     /**
      * Same rules as setToLocation, applied to the start field and RouteState.startLocation.
      */
     public void setFromLocation(SearchableLocation location) {
          this.fromLocation = location;
          if (fromStationView == null)
               return;

          if (location != null) {
               fromStationView.setText(location.getName());
               RouteState.startLocation = location;
          } else {
               fromStationView.setText("");
          }
     }


     /**
      * Positions past the end fall back to 0. With 3 time zones, position 5 becomes 0 and 2 is
      * kept. Negative values are not clamped: -1 stays -1, which planRoute treats as unset.
      */
     public final void selectTimeZone(int position) {
          TimeZoneFlags[] timeZones = this.stationData.timeZones;
          selectedTimeZone = position > (timeZones.length - 1) ? 0 : position;
     }

     /**
      * Both null shakes both fields, one null shakes only that field, and none null does nothing.
      * Both fields share one loaded Animation.
      */
     public final void shakeEmptyLocations() {
          Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
          if (fromLocation == null && toLocation == null) {
               fromStationView.startAnimation(shake);
               toStationView.startAnimation(shake);
          } else if (fromLocation == null) {
               fromStationView.startAnimation(shake);
          } else if (toLocation == null) {
               toStationView.startAnimation(shake);
          }
     }

     /**
      * Logs analytics, commits the chosen endpoints and time zone to RouteState, and replaces this
      * screen with the route selection fragment.
      */
     public final void planRoute() {
          Analytics.logFlurryEvent("Route Planner Calculation Action");
          // These home and work checks read RouteState before it is overwritten below, so they
          // compare the previously stored endpoints. They assume RouteState.startLocation and
          // endLocation are non-null whenever a home or work location is stored.
          if(HomeWorkStore.getHomeLocation()!=null){
               if(RouteState.startLocation.isSameLocation(HomeWorkStore.getHomeLocation()) || RouteState.endLocation.isSameLocation(HomeWorkStore.getHomeLocation())){
                    Analytics.logFirebaseEvent("Favourites_HomeStop_Routed");
               }
          }
          if(HomeWorkStore.getWorkLocation()!=null){
               if(RouteState.startLocation.isSameLocation(HomeWorkStore.getWorkLocation()) || RouteState.endLocation.isSameLocation(HomeWorkStore.getWorkLocation())){
                    Analytics.logFirebaseEvent("Favourites_WorkStop_Routed");
               }
          }

          if (getActivity() != null) {
               // First_Time_Plan_a_Route fires only while hasPlannedBefore is false; the same edit
               // then sets the flag to true. Example: stored Routes_since_install 4 and
               // plansThisSession 1 become 5 and 2, and Plan_a_Route is logged with those local
               // values.
               SharedPreferences prefs = getActivity().getSharedPreferences("firebasecounters", Context.MODE_PRIVATE);
               boolean hasPlannedBefore = prefs.getBoolean("hasPlannedBefore", false);
               if (!hasPlannedBefore) {
                    Bundle firstPlanParams = new Bundle();
                    firstPlanParams.putInt("Days_Since_Install", prefs.getInt("Days_Since_Install", 0));
                    Analytics.logFirebaseEventLogged("First_Time_Plan_a_Route", firstPlanParams);
               }
               SharedPreferences.Editor editor = prefs.edit();
               int newCount = prefs.getInt("Routes_since_install", 0) + 1;
               int c = prefs.getInt("plansThisSession", 0) + 1;
               editor.putInt("Routes_since_install", newCount);
               editor.putBoolean("hasPlannedBefore", true);
               editor.putInt("plansThisSession", c);
               editor.apply();
               Bundle planParams = new Bundle();
               planParams.putInt("Routes_since_install", newCount);
               planParams.putInt("Routes_planned_this_session", c);
               Analytics.logFirebaseEventLogged("Plan_a_Route", planParams);
          }

          // The fields win over anything the setters or search results put in RouteState earlier.
          RouteState.startLocation = fromLocation;
          RouteState.endLocation = toLocation;

          // -1 means no period was picked, so the planner's default schedule is used.
          if (selectedTimeZone < 0) {
               selectedTimeZone = stationData.defaultTimeZone;
          }

          RouteState.selectedTimeZone = selectedTimeZone;

          if (getActivity() != null) {
               // Removing this fragment and adding the select fragment to the same holder in one
               // transaction swaps the screens with a fade. commitAllowingStateLoss lets this run
               // even after state was saved, for example from onStart through planOnStart, at the
               // risk of losing the transaction if the activity is restored.
               FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
               Fragment destFragment = RoutePlannerSelectFragment.newInstance(fromLocation,
                       toLocation, selectedTimeZone, false, 1);

               fragmentTransaction.remove(this);
               fragmentTransaction.add(R.id.home_fragment_holder, destFragment,
                       "RoutePlannerSelectFragment");
               destFragment.setEnterTransition(new Fade());
               destFragment.setExitTransition(new Fade());

               fragmentTransaction.commitAllowingStateLoss();

               getHomeActivity().setSelectedItem(-1); // Reset selected nav item
          }
     }

     /**
      * Request code 23346 comes from the From field and 363 from the To field (see onClick). A
      * USER_LOGIN result opens the login screen instead of setting a location. Cancelled results
      * and a null location do nothing.
      */
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
          if (resultCode == Activity.RESULT_OK) {
               SearchableLocation location = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");
               if (location != null) {
                    String locationTag = data.getStringExtra("SEARCH_LOCATION_TAG");
                    if (locationTag != null) {
                         if (locationTag.equals("CurrentLocation")) {
                              String latLongText = location.getLocation();
                              String[] latLong = latLongText.split(",");
                              Double.parseDouble(latLong[0]);
                              Double.parseDouble(latLong[1]);
                         }
                    }
                    if (requestCode == 23346) {
                         //User selects sign in from search.
                         if (location.getType().equals(SearchableLocation.Type.USER_LOGIN)) {
                              getHomeActivity().showLogin();
                         } else {
                              RouteState.startLocation = location;
                              setFromLocation(location);
                         }
                    } else if (requestCode == 363) {
                         //User selects sign in from search.
                         if (location.getType().equals(SearchableLocation.Type.USER_LOGIN)) {
                              getHomeActivity().showLogin();
                         } else {
                              RouteState.endLocation = location;
                              setToLocation(location);
                         }
                    }
                    // Favourite analytics always carry source=route; a "home" or "work" tag adds
                    // the place and logs two events, and any other tag logs nothing.
                    Bundle bundle = MessageBuilder.bundleOf("source","route");
                    if (locationTag != null) {
                         if (locationTag.equals("home")) {
                              bundle.putString("place", "home");
                              Analytics.logFirebaseEventLogged("Favourite_place_selected", bundle);
                              Analytics.logFirebaseEvent("Favourites_HomeStop_Chosen");
                         } else if (locationTag.equals("work")) {
                              bundle.putString("place", "work");
                              Analytics.logFirebaseEventLogged("Favourite_place_selected", bundle);
                              Analytics.logFirebaseEvent("Favourites_WorkStop_Chosen");
                         }
                    }

               }
          }
     }

     /**
      * Clears planOnStart so an automatic plan does not repeat on the next onStart. It also ends
      * the timed screen event begun in onResume and disconnects the location client that
      * onCreateView may have connected.
      */
     @Override
     public void onPause() {
          planOnStart = false;
          Analytics.endTimedEvent("Route Planner Screen");
          if (apiClient != null && apiClient.isConnected()) {
               apiClient.disconnect();
          }
          super.onPause();
     }

     /**
      * If either field is set, only the non-null fields are applied again, which refreshes the
      * text and RouteState. Otherwise RouteState endpoints are restored only when both are
      * present.
      */
     @Override
     public void onResume() {
          super.onResume();

          SearchableLocation startloc = RouteState.startLocation;
          SearchableLocation endLoc = RouteState.endLocation;

          Analytics.logFlurryEventTimed("Route Planner Screen", true);
          Analytics.setCurrentScreen(this, "Menu - JP - Plan");
          
          if (fromLocation != null || toLocation != null) {
               if (fromLocation != null) {
                    setFromLocation(fromLocation);
               }
               if (toLocation != null) {
                    setToLocation(toLocation);
               }
          } else if (startloc != null && endLoc != null) {
               setFromLocation(startloc);
               setToLocation(endLoc);
          }
     }

     /**
      * Fills the start with the last known fused location if fine or coarse permission is granted.
      * If there is no last location, nothing changes. The location is also stored in
      * AdConfig.lastLocation.
      */
     @Override
     public void onConnected(Bundle arg0) {
          if (apiClient != null && apiClient.isConnected()) {
               if (getActivity() == null) return;
               if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED | ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    if (currentLocation != null) {
                         AdConfig.lastLocation = currentLocation;
                         RouteState.startLocation = locationFromLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                         setFromLocation(locationFromLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
                    }
               }
          }
     }

     /**
      * Suspension and failure are ignored; the From field simply keeps its current value.
      */
     @Override
     public void onConnectionSuspended(int cause) {

     }

     @Override
     public void onConnectionFailed(ConnectionResult connectionResult) {

     }

     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          final View layout = inflater.inflate(R.layout.planner_activity_layout, container, false);
          layout.setPadding(layout.getPaddingStart(), getHomeActivity().toolbar.getHeight(),
                  layout.getPaddingEnd(), layout.getPaddingBottom());
          // While the toolbar has not been measured yet (height 0), register an inset handler that
          // sets the toolbar height as top padding again; applyTopInsets triggers the handlers
          // straight away.
          if (getHomeActivity().toolbar.getHeight() == 0) {
               HomeActivity.TopInsetHandler runnable = new HomeActivity.TopInsetHandler() {
                    @Override
                    public void onTopInsetChanged(int topInset) {
                         try {
                              layout.setPadding(layout.getPaddingStart(), RoutePlannerFragment.this.getHomeActivity().toolbar.getHeight(),
                                      layout.getPaddingEnd(), layout.getPaddingBottom());
                         } catch (Exception e) {
                              e.printStackTrace();
                         }
                    }

                    @Override
                    public void onTopInsetCleared(int bottomInset) { }
               };
               getHomeActivity().topInsetHandlers.add(runnable);
               getHomeActivity().applyTopInsets();
          }

          stationData = RoutePlannerHolder.getFirstPlanner();

          if (getActivity() != null) {
               getActivity().setTitle(getString(R.string.route_planner_title));
          }

          getHomeActivity().setDrawerIndicatorEnabled(true);

          snackBarLayout = layout.findViewById(R.id.snack_bar_layout);
          routeCard = (CardView) layout.findViewById(R.id.route_card);
          fromStationView = (TextView) layout.findViewById(R.id.fromStation);
          toStationView = (TextView) layout.findViewById(R.id.toStation);

          RelativeLayout plannerView = (RelativeLayout) layout.findViewById(R.id.route_planner_view);
          LayoutTransition lt = plannerView.getLayoutTransition();
          // CHANGING makes size changes inside the planner view animate, not only children being
          // added or removed. This needs a LayoutTransition declared on the layout, since
          // getLayoutTransition returns it directly.
          lt.enableTransitionType(LayoutTransition.CHANGING);

          ImageButton stationSwitch = (ImageButton) layout.findViewById(R.id.switch_button);
          stationSwitch.setOnClickListener(new RoutePlannerSwitchListener(this, stationSwitch));

          Drawable drawable = Utils.getTintedDrawable(R.drawable.ic_done_white_24dp, R.color.white);
          calculateFab = (FloatingActionButton) layout.findViewById(R.id.calculate_fab);
          calculateFab.setImageDrawable(drawable);
          calculateFab.setOnClickListener(new RoutePlannerClickListener(this));
          fromStationView.setHint(R.string.route_from);
          toStationView.setHint(R.string.route_to);
          fromStationView.setOnClickListener(this);
          toStationView.setOnClickListener(this);

          //Fill in the locations if set
          if (fromLocation != null) {
               // Locations set before the views existed (the setters returned early) are written
               // to the fields' text here.
               setFromLocation(fromLocation);
          }
          if (toLocation != null) {
               setToLocation(toLocation);
          }

          // Hide the time zone selector
          LinearLayout timeZoneHolder = (LinearLayout) layout.findViewById(R.id.timeZoneHolder);
          timeZoneHolder.setVisibility(View.GONE);

          Bundle b = getArguments();

          // The arguments are applied only once: "runOnce" is written back into the same bundle,
          // so rebuilding the view does not overwrite the user's choices with the launch presets.
          if (b != null && !b.getBoolean("runOnce", false)) {

               // A missing key gives -1, which planRoute replaces with the default time zone.
               selectedTimeZone = b.getInt("selected_timezone", -1);

               //check for locations to preset
               int setStartStationId = b.getInt("from_station_id", -1);
               int setEndStationId = b.getInt("to_station_id", -1);

               // A station id of 0 or more presets the endpoint with the planner's display name.
               // The id is narrowed to short, so it must fit in that range.
               if (setStartStationId > -1) {
                    SearchableLocation startLocation = new StationSearchResult(stationData.getStationDisplayName(setStartStationId), (short) setStartStationId, SearchableLocation.Type.STATION);
                    setFromLocation(startLocation);
                    startLocationProvidedForLaunch = true;
               } else if (setStartStationId == -2 && HomeWorkStore.isLocationAllowed(getActivity(), false) && HomeWorkStore.isLocationEnabled()) {
                    // An existing client is reused unless it is disconnected, so repeated view
                    // creation does not stack clients.
                    if (apiClient == null || (!apiClient.isConnected() && getActivity() != null)) {
                         apiClient = new GoogleApiClient.Builder(getActivity())
                                 .addApi(LocationServices.API)
                                 .addConnectionCallbacks(this)
                                 .addOnConnectionFailedListener(this).build();

                         apiClient.connect();
                    }
               }
               if (setEndStationId > -1) {
                    SearchableLocation endLocation = new StationSearchResult(stationData.getStationDisplayName(setEndStationId), (short) setEndStationId, SearchableLocation.Type.STATION);
                    setToLocation(endLocation);
                    endLocationProvidedForLaunch = true;
               }
               b.putBoolean("runOnce", true);
          }

          if (b != null) {
               fragmentArgs = b;
               // Runs 1000 ms later with this fragment, whether or not the view is still shown by
               // then.
               new Handler().postDelayed(new RoutePlannerAlertRunnable(this), 1000);
          }

          //Introductory animations
          layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

          // Remember that the route planner has been viewed
          if (getContext() != null) {
               // Only ever set to true, and set each time this view is built.
               SharedPreferences prefs = getContext().getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean("HasUserViewedRoutePlanner", true);
               editor.apply();
          }
          return layout;
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
     }

     /**
      * The From and To fields open SearchActivity with separate request codes that
      * onActivityResult matches. The time-zone case lists every label of the planner's time zones
      * in a dialog, and DialogClickListener handles the pick.
      */
     @Override
     public void onClick(View v) {
          switch (v.getId()) {
               case R.id.fromStation:
                    Analytics.logFlurryEvent("Route Planner Search Clicked");

                    Intent searchActivity = new Intent(getActivity(), SearchActivity.class);
                    searchActivity.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_ROUTE_START);
                    searchActivity.putExtra("HIDE_FAV_HOME_WORK", false);
                    startActivityForResult(searchActivity, 23346);
                    break;
               case R.id.toStation:
                    Analytics.logFlurryEvent("Route Planner Search Clicked");

                    Intent searchActivity2 = new Intent(getActivity(), SearchActivity.class);
                    searchActivity2.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_ROUTE_END);
                    searchActivity2.putExtra("HIDE_FAV_HOME_WORK", false);
                    startActivityForResult(searchActivity2, 363);
                    break;
               case R.id.timeZoneHolder:
                    if (getActivity() != null) {
                         Analytics.logFlurryEvent("Route Planner Timezone Clicked");

                         AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                         dlgAlert.setTitle(R.string.time_periods);

                         String[] mItems = new String[stationData.timeZones.length];
                         for (int i = 0; i < stationData.timeZones.length; i++) {
                              mItems[i] = stationData.timeZones[i].getLabel();
                         }
                         DialogClickListener listener = new DialogClickListener(this);
                         dlgAlert.setItems(mItems, listener);
                         dlgAlert.create().show();
                    }
                    break;
          }
     }



     /**
      * Checked maps to time zone 1 and unchecked to 0; selectTimeZone falls back to 0 when the
      * planner has only one time zone.
      */
     @Override
     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          selectTimeZone(isChecked ? 1 : 0);
     }

     //Plan on load
     public boolean planOnStart = false;

     /**
      * When planOnStart is set, the route is planned at once, which removes this fragment.
      */
     @Override
     public void onStart() {
          super.onStart();

          if (planOnStart) {
               planRoute();
          }
     }

     /**
      * A screen launched with a preset station returns to the station info holder; otherwise the
      * base behaviour applies.
      */
     @Override
     public void showMapFragment() {
          if (!startLocationProvidedForLaunch && !endLocationProvidedForLaunch){
               super.showMapFragment();
          } else {
               getHomeActivity().showFragment("StationInfoHoldFragment", null, null);
          }
     }

     /**
      * Slid in by layoutListener together with routeCard when the arguments carry a station key.
      */
     public View snackBarLayout;

     /**
      * One-shot listener. The slide-in runs when either station key is present, whatever its
      * value. The FAB gets a circular reveal from its centre, radius 0 to its full width, over 500
      * ms. For a 56 px button the centre is (28, 28) and the radius 56, larger than the 39.6 px
      * half-diagonal, so the whole button is uncovered.
      */
     public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
               if (getView() != null) {
                    // A circular reveal cannot start on a detached view, so the animation waits
                    // until the FAB is attached.
                    if (calculateFab != null && calculateFab.isAttachedToWindow()) {
                         if (getArguments() != null) {
                              if (getArguments().containsKey("from_station_id") || getArguments().containsKey("to_station_id")) {
                                   Animation popInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_route_planner);
                                   snackBarLayout.startAnimation(popInAnim);
                                   routeCard.startAnimation(popInAnim);
                              }
                         }
                         int cx = (calculateFab.getWidth()) / 2;
                         int cy = (calculateFab.getHeight()) / 2;

                         // get the final radius for the clipping circle
                         float finalRadius = calculateFab.getWidth();

                         // create the animator for this view (the start radius is zero)
                         Animator anim = ViewAnimationUtils.createCircularReveal(calculateFab, cx, cy, 0, finalRadius);

                         // start the animation
                         anim.setDuration(500);
                         anim.start();
                    }

                    // Removed only once a view exists; while getView() is null the listener stays
                    // and retries on the next layout.
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
               }
          }
     };
}
