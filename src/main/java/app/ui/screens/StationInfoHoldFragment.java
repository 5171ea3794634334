/*
 * Hosts the station information popup. It shows a header with the bold station name, followed by
 * home and work icon spans, and places a child station info fragment in a content holder; a stack
 * tracks the children. When the view is created it requests station master data for the station's
 * code. Success parses the reply into a static field, and failure falls back to JSON cached in
 * preferences for signed-in users; either way the registered observer is then notified. Lifecycle
 * callbacks refresh the favourite icons, cancel the request, run an app-index callback between
 * start and stop, and report the popup's height to the map once after layout. Activity results
 * lead to an alert dialog, the route planner, the login screen or an icon refresh.
 */
package app.ui.screens;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import app.analytics.Analytics;
import app.data.ConfigManager;
import app.data.UserSession;
import app.common.HomeWorkStore;
import app.network.servertest.AppLog;
import app.network.servertest.AppState;
import app.transit.data.RoutePlanner;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.RouteState;
import station.json.StationJsonParser;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.isubway.drawer.MXDrawerLayout;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.model.datamanager.Line;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.LineCoverageView;
import uk.co.teldera.isubway.ui.SlidingRelativeLayout;
import uk.co.teldera.isubway.utils.BaseUrlHelper;
import uk.co.teldera.isubway.utils.Utils;

public class StationInfoHoldFragment extends BaseFragment implements HttpRequest.RequestListener {
   private static final String FRAGMENT_TAG = "StationInfoHoldFragment";
   private static final String STATIONMASTER_REQUEST_TAG = "stationmaster";
   private static final String STATIONINFO_PREFS_KEY = "stationinfoprefs";
   private static final String STATIONMASTER_JSON_PREF_KEY = "stationmasterJson";
   private static final String FRAGMENT_STATION_INFO = "StationInfoFragment";
   private static final String STATION_ID_ARG_KEY = "station-id";
   private static final String STATION_ID_KEY = "station_id";
   private static final String MAP_ID_ARG_KEY = "active-map";
   private static final String NOW_STATION_STATUS_KEY = "now_station_status";
   /**
    * Static, so it is shared by all instances and kept between openings; onCreateView falls back
    * to this value when the arguments carry no map id.
    */
   public static int activeMap;
   /**
    * Static and replaced on every non-null apply; nothing in this class clears it, so a later
    * popup can see data parsed for an earlier station.
    */
   public static StationJsonParser stationMasterData;
   public HttpRequest request;
   /**
    * Created in onStart only in portrait with an attached activity, and ended and nulled in
    * onStop.
    */
   public IndexCallback appIndexAction = null;
   /**
    * A child fragment that implements this is registered when it is added and is called after each
    * successful parse in applyStationMaster.
    */
   public interface StationMasterObserver {
      void onStationMasterUpdated();
   }

   public int stationId;
   public SearchableLocation selectedStation;

   public TextView statusNowView;
   /**
    * Saved and restored across recreation; it is written into the view only when onCreateView has
    * a saved state.
    */
   public String nowStationStatus;

   public TextView nameView;
   public FrameLayout contentHolder;
   public RelativeLayout headerLayout;
   /**
    * The top of the stack is the visible child; showMapFragment delegates to it when more than one
    * child is stacked.
    */
   public final Stack<BaseFragment> childFragments = new Stack<>();
   public StationMasterObserver stationMasterObserver;

   public RoutePlanner stationRepository;
   /**
    * Each span is two characters, a spacer plus the icon on index 1; updateFavouriteStars relies
    * on their lengths to strip them off the name text.
    */
   public Spannable homeStarSpan;
   public Spannable workStarSpan;
   public boolean isHomeFavourite;
   public boolean isWorkFavourite;
   public Drawable homeIcon;
   public Drawable workIcon;
   public GestureDetectorCompat gestureDetector;

   @Override
   public void showMapFragment() {
      // With at most one child, back closes the popup. If the screen was opened at app start, the
      // flag is cleared so that only this first close finishes the activity; later closes reset
      // the map instead.
      if (childFragments.isEmpty() || (childFragments.size() == 1)) {
         if (AppState.isShowingScreenOnAppStart) {
            AppState.isShowingScreenOnAppStart = false;
            if (getActivity() != null) {
               getActivity().finish();
            }
         } else {
            if (getHomeActivity() != null && getHomeActivity().mapFragment != null) {
               getHomeActivity().mapFragment.resetMapView();
            }
         }
      } else {
         // With a deeper stack, the top child decides how to go back.
         childFragments.peek().showMapFragment();
      }
   }

   /**
    * Slides the view down and shows the map fragment once the animation ends; with no activity, or
    * if setting up the animation throws, the map is shown at once.
    */
   public void closeWithAnimation() {
      if (getActivity() != null) {
         try {
            final Animation slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
            // The animation resource's duration is overridden with the platform's short animation
            // time.
            slide_down.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            slide_down.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation animation) {

               }

               @Override
               public void onAnimationEnd(Animation animation) {
                  try {
                     getHomeActivity().showFragment("MXMapFragment", null, null);
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }

               @Override
               public void onAnimationRepeat(Animation animation) {

               }
            });
            if (getView() != null)
               getView().startAnimation(slide_down);
         } catch (Exception ex) {
            ex.printStackTrace();
            getHomeActivity().showFragment("MXMapFragment", null, null);
         }
      } else {
         getHomeActivity().showFragment("MXMapFragment", null, null);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A dialog is shown only for the values home or work, compared case-insensitively; other
      // values are ignored. The optional boolean extra appends the nearby alerts note after a
      // blank line.
      if (resultCode == Activity.RESULT_OK && data.getStringExtra("ShowAlertDialog") != null) {
         String extra = "";
         if (data.getBooleanExtra("ShowAlertDialogExtra", false)) {
            extra = "\n\n" + getString(R.string.nearby_alerts_info);
         }
         if (data.getStringExtra("ShowAlertDialog").equalsIgnoreCase("home")) {
            String title = getString(R.string.nearby_alerts_add_home);
            String message = getString(R.string.nearby_alerts_add_home_info);
            message += extra;
            // The no-argument Handler posts to the current thread's looper, so the dialog appears
            // about half a second after the result arrives.
            new Handler().postDelayed(new ShowAlertRunnable(this, title, message), 500);
         } else if (data.getStringExtra("ShowAlertDialog").equalsIgnoreCase("work")) {
            String title = getString(R.string.nearby_alerts_add_work);
            String message = getString(R.string.nearby_alerts_add_work_info);
            message += extra;
            new Handler().postDelayed(new ShowAlertRunnable(this, title, message), 500);
         }
      } else if (resultCode == getResources().getInteger(R.integer.ACTIVITY_RESULT_ROUTE_PLANNER)) {
         extras = new HashMap<>();
         // Records which station the route was planned from before switching screens.
         extras.put("station-name", stationRepository.getStationDisplayName(stationId));
         Analytics.logFlurryEventWithParams("Station Information Plan Route", extras);
         if (getHomeActivity() != null) {
            // select route planner menu item
            getHomeActivity().setSelectedItem(R.id.drawer_plan_route);

            // The shared start and end are cleared so that the planner opens from the station id
            // passed in the bundle.
            RouteState.startLocation = null;
            RouteState.endLocation = null;

            Bundle bundle = new Bundle();
            bundle.putInt("from_station_id", stationId);
            // The active map id travels under the selected_timezone key.
            bundle.putInt("selected_timezone", activeMap);
            getHomeActivity().closeDrawer();
            // open/show the home fragment, with route planner showing
            getHomeActivity().showFragment(RoutePlannerFragment.TAG, bundle, null);
            getHomeActivity().closeDrawer();

            getHomeActivity().mapFragment.resetMapView();
         }
      } else if (resultCode == getResources().getInteger(R.integer.ACTIVITY_REQUEST_USER_LOGIN)) {
         HomeActivity act = getHomeActivity();
         if (act != null) {
            MXDrawerLayout drawer = act.drawerMenu;
            // The drawer selection is cleared and the menu rebuilt before the login fragment is
            // shown, so no stale item stays highlighted.
            drawer.selectionCleared = true;
            drawer.rebuildMenu();

            act.showFragment("UserLoginFragment", null, null);
            act.closeDrawer();  // Close the drawer

            Bundle bundle = new Bundle();
            bundle.putString("source", "route");

            Analytics.logFirebaseEventLogged("Favourite_place_upsell_selected", bundle);
         }

      } else if (resultCode == 3434) {
         // This result code only refreshes the home and work icons, since a saved place may have
         // changed.
         updateFavouriteStars();
      }
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      // The detector wraps FlingCloseListener, so a fast downward swipe closes the popup.
      gestureDetector = new GestureDetectorCompat(getActivity(), new FlingCloseListener());
      setHasOptionsMenu(true);
      if (getHomeActivity() != null && getHomeActivity().drawerMenu != null) {
         getHomeActivity().drawerMenu.setSelectedMenuItem(R.id.drawer_map);
      }
      if (savedInstanceState != null) {
         // Restores the station and its status; onCreateView then overwrites stationId again if
         // arguments are present.
         stationId = savedInstanceState.getInt(STATION_ID_KEY);
         nowStationStatus = savedInstanceState.getString(NOW_STATION_STATUS_KEY);
      }
      // ActionRunner runs about half a second after creation.
      new Handler().postDelayed(new ActionRunner(this), 500l);
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
      View result = inflater.inflate(R.layout.station_info_fragment_layout, parent, false);
      Bundle bundle = getArguments();
      headerLayout = (RelativeLayout) result.findViewById(R.id.header);
      headerLayout.setOnTouchListener(new MapTouchListener(this));
      request = new HttpRequest(this);
      // get holder view for child fragment
      contentHolder = (FrameLayout) result.findViewById(R.id.station_info_content_holder);

      SlidingRelativeLayout stationInfoView = (SlidingRelativeLayout) result.findViewById(R.id.station_info_view);
      // Enabling CHANGING lets size changes inside the sliding layout animate rather than jump.
      stationInfoView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

      if (bundle != null) {
         stationId = bundle.getInt(STATION_ID_ARG_KEY);
         // retrieve planner for correct map, if that info is provided
         activeMap = bundle.getInt(MAP_ID_ARG_KEY, activeMap);
         // find view for name and set text
         nameView = (TextView) result.findViewById(R.id.station_info_name);
         nameView.setText("");
         // The name comes from the planner for the active map and is made bold over its full
         // length.
         SpannableString originalText = new SpannableString(RoutePlannerHolder.getPlanner(activeMap).getStationDisplayName(stationId));
         originalText.setSpan(new StyleSpan(Typeface.BOLD), 0, originalText.length(), 0);
         nameView.append(originalText);

         homeStarSpan = new SpannableString("  ");
         if (getContext() != null) {
            homeIcon = getContext().getDrawable(R.drawable.home);
         }
         // Each span is appended only if its icon loaded; updateFavouriteStars assumes both spans
         // are present at the end of the text.
         if (homeIcon != null) {
            ImageSpan imageSpan = new ImageSpan(homeIcon, ImageSpan.ALIGN_BASELINE);
            homeStarSpan.setSpan(imageSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            nameView.append(homeStarSpan);
         }

         workStarSpan = new SpannableString("  ");
         if (getContext() != null) {
            workIcon = getContext().getDrawable(R.drawable.work);
         }

         if (workIcon != null) {
            ImageSpan imageSpan = new ImageSpan(workIcon, ImageSpan.ALIGN_BASELINE);
            workStarSpan.setSpan(imageSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            nameView.append(workStarSpan);
         }

      }

      // Set whether or not arguments were given, using the static activeMap.
      stationRepository = RoutePlannerHolder.getPlanner(activeMap);
      request.url = STATIONMASTER_REQUEST_TAG;
      // The url field doubles as a tag that onSuccess and onError use to recognise this request.
      // The query names the station's code as a cluster id, and 30000 is passed as the second
      // argument.
      request.start(BaseUrlHelper.buildUrl(STATIONMASTER_REQUEST_TAG, "clusterid:" + stationRepository.getStationCode(stationId)), 30000);
      LineCoverageView lineCoverageView = (LineCoverageView) result.findViewById(R.id.station_info_line_coverage_view);
      ArrayList<Line> linesForStation = stationRepository.getLinesForStation(stationId, false);

      lineCoverageView.setLineData(linesForStation);

      // find the "now" status view
      statusNowView = (TextView) result.findViewById(R.id.station_info_status_now);
      statusNowView.setText("");
      // The small now-status icon appears only if the station's planner entry has a now status.
      if (RoutePlannerHolder.getPlanner(activeMap).getStationEntry(stationId).hasNowStatus) {
         statusNowView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.now_status_icon_small, 0, 0, 0);
      } else {
         statusNowView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
      // retrieve the "now" status information
      if (savedInstanceState != null) {
         // status to show is passed in via saved instance state
         statusNowView.setText(nowStationStatus);
      }

      // create fragment for showing station info
      StationInfoFragment fragment = new StationInfoFragment();
      // pass through reference to me
      fragment.infoHost = this;
      // give fragment station id to work with
      Bundle fragArgs = new Bundle();
      fragArgs.putInt(STATION_ID_ARG_KEY, stationId);
      fragment.setArguments(fragArgs);
      // put the fragment in place to display
      if (getHomeActivity() != null) {
         // only add this is not already added
         if ((childFragments.size() > 0)
               && (childFragments.peek().getClass().equals(StationInfoFragment.class))) {
            AppLog.error(FRAGMENT_TAG, "duplicate child added, reject second instance");
         } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            try {
               // A child that implements the observer interface becomes the one notified. When no
               // data has arrived yet this only logs, because the request started above supplies
               // it.
               if (fragment instanceof StationMasterObserver) {
                  AppLog.debug(FRAGMENT_TAG, "ADD: fragment is instance of StationMasterDataObserver, set it as active observer");
                  stationMasterObserver = (StationMasterObserver) fragment;
                  if (stationMasterData == null) {
                     AppLog.debug(FRAGMENT_TAG, "stationMaster data is null, attempt a refresh");
                  }
               }
               // The first child is added plainly; later ones replace the current child with
               // slide-up and fade-out animations and no pop animations.
               if (childFragments.isEmpty()) {
                  transaction.add(R.id.station_info_content_holder, fragment, FRAGMENT_STATION_INFO);
               } else {
                  // enter, exit, pop enter and pop exit animations
                  transaction.setCustomAnimations(R.anim.slide_up, R.anim.fade_out, 0, 0);
                  transaction.replace(R.id.station_info_content_holder, fragment, FRAGMENT_STATION_INFO);
               }
               // The child is pushed before commit, so if commit throws IllegalStateException (for
               // example, after state was saved) the stack still holds it.
               childFragments.add(fragment);
               transaction.commit();
            } catch (IllegalStateException ex) {
               ex.printStackTrace();
            }
         }
      }
      FloatingActionButton fab = (FloatingActionButton) result.findViewById(R.id.route_fab);
      Drawable fabIcon = getResources().getDrawable(R.drawable.ic_route, null);
      // Copying through the constant state and mutating keeps the white tint from changing other
      // users of the shared route icon.
      fabIcon = fabIcon.getConstantState().newDrawable().mutate();
      fabIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
      fab.setImageDrawable(fabIcon);
      fab.setOnClickListener(new RouteFabClickListener(this));

      ImageButton moreOptionsButton = (ImageButton) result.findViewById(R.id.more_options);
      moreOptionsButton.setImageDrawable(Utils.getTintedDrawable(R.drawable.ic_multifunction, R.color.accent_colour));
      moreOptionsButton.setOnClickListener(new StationMoreClickListener(this));

      return result;
   }

   public final void updateFavouriteStars() {

      UserSession.getInstance().isSignedIn();
      // A station search result is built so it can be compared against the saved home and work
      // places.
      selectedStation = new StationSearchResult(stationRepository.getStationDisplayName(stationId), (short) stationId, SearchableLocation.Type.STATION);
      isHomeFavourite = HomeWorkStore.isSavedPlace(selectedStation, "home");
      isWorkFavourite = HomeWorkStore.isSavedPlace(selectedStation, "work");
      // the stars are put back after the name, not added again
      CharSequence name = nameView.getText();
      // This strips the trailing four span characters and re-appends them. For example, the text
      // "Sants" plus two two-character spans has length 9, and subSequence(0, 9 - 2 - 2) leaves
      // "Sants".
      nameView.setText(name.subSequence(0, name.length() - homeStarSpan.length() - workStarSpan.length()));
      if (isHomeFavourite) {
         AppLog.debug(FRAGMENT_TAG, "favourite found for home show filled in star");
         // A favourite gets 20dp square icon bounds; otherwise the bounds are zero, so the span
         // stays in the text for the length bookkeeping but draws nothing.
         homeIcon.setBounds(0, 0, (int) Utils.convertDpToPixel(20), (int) Utils.convertDpToPixel(20));
         nameView.append(homeStarSpan);
      } else {
         AppLog.debug(FRAGMENT_TAG, "favourite doesnt exist show empty star");
         homeIcon.setBounds(0, 0, 0, 0);
         nameView.append(homeStarSpan);
      }

      if (isWorkFavourite) {
         AppLog.debug(FRAGMENT_TAG, "favourite found for work show filled in star");
         workIcon.setBounds(0, 0, (int) Utils.convertDpToPixel(20), (int) Utils.convertDpToPixel(20));
         nameView.append(workStarSpan);
      } else {
         AppLog.debug(FRAGMENT_TAG, "favourite doesnt exist show empty star");
         workIcon.setBounds(0, 0, 0, 0);
         nameView.append(workStarSpan);
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Clearing the menu means this screen shows no options items from the host.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      try {
         // The observer is cleared first so a late response cannot call into the removed child.
         // Only the top child is popped and removed, and any exception is swallowed.
         stationMasterObserver = null;
         FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
         if (!childFragments.isEmpty()) {
            transaction.remove(childFragments.pop());
            transaction.commit();
         }
      } catch (Exception ex) {
      }
   }

   @Override
   public void onPause() {
      if (request != null) {
         // Cancelling on pause stops callbacks while the screen is hidden; the request starts
         // again only when the view is recreated.
         request.cancel();
      }
      Analytics.endTimedEvent("Station Information Screen");
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      // The icons are refreshed on every resume, since saved places can change while the screen is
      // away.
      updateFavouriteStars();
      getHomeActivity().mapFragment.onStationInfoResumed();

      extras = new HashMap<>();
      extras.put("station-name", stationRepository.getStationDisplayName(stationId));
      Analytics.logFlurryEventWithParamsTimed("Station Information Screen", extras, true);
      Analytics.setCurrentScreen(this, "Station - Popup");

      if (getView() != null) {
         // The listener is added on each resume and removes itself after its first successful
         // pass.
         getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(STATION_ID_KEY, stationId);
      outState.putString(NOW_STATION_STATUS_KEY, nowStationStatus);
   }

   @Override
   public void onStart() {
      super.onStart();

      // In landscape the popup is not kept; the map fragment is shown instead.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
         getHomeActivity().showFragment("MXMapFragment", null, null);
      } else {
         // #app-indexing
         // update reference to route planner
         if (stationRepository != null) {
            // The planner is refreshed only if one was already set, so that a change of activeMap
            // takes effect.
            stationRepository = RoutePlannerHolder.getPlanner(activeMap);
         }

         // #app-indexing
         if (getActivity() != null) {
            String stationUrl = "/" + ConfigManager.getInstance().getPrimaryScheme() + "/station/" + stationId;
            String deepLink = "android-app://" + getActivity().getPackageName() + stationUrl;
            appIndexAction = this.createIndexCallback(Uri.parse(deepLink));
            String stationInfoTitle = String.format(getString(R.string.app_index_station_info_title), stationRepository.getStationDisplayName(stationId));
            String stationDescription = String.format(getString(R.string.app_index_station_info_description), stationRepository.getStationDisplayName(stationId));
            ((LoggingIndexCallback) appIndexAction).onStart(stationInfoTitle, stationDescription);
         }
      }
   }

   @Override
   public void onStop() {
      if (appIndexAction != null) {
         appIndexAction.onEnd();
         appIndexAction = null;
      }

      super.onStop();
   }

   @Override
   public void onError(HttpRequest request, Exception ex) {
      AppLog.error(FRAGMENT_TAG, "refresh failed");
      String jsonString = null;
      // Only the station master request is handled. The cached JSON is read only for signed-in
      // users; otherwise null is applied, which leaves existing data and the observer untouched.
      if (request.url != null && request.url.equals(STATIONMASTER_REQUEST_TAG)) {
         String prefsKey;
         // retrieve any locally stored version and apply
         if (UserSession.getInstance().isSignedIn()) {
            prefsKey = STATIONMASTER_JSON_PREF_KEY;
            SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences(STATIONINFO_PREFS_KEY, Context.MODE_PRIVATE);
            jsonString = prefs.getString(prefsKey, null);
         }
         applyStationMaster(jsonString);

      }
   }

   @Override
   public void onSuccess(HttpRequest request, String jsonString) {
      if (request.url != null && request.url.equals(STATIONMASTER_REQUEST_TAG)) {
         applyStationMaster(jsonString);
      } else {
         // Any other tag is logged and its body dropped.
         AppLog.error(FRAGMENT_TAG, "Unknown request type " + request.url + " received");
      }
   }

   public final void applyStationMaster(String jsonString) {
      // Null input is ignored and keeps the previous parse. An exception from the observer is
      // printed, so a failing child does not break the response callback.
      if (jsonString != null) {
         stationMasterData = new StationJsonParser(jsonString);
         if (stationMasterObserver != null) {
            try {
               stationMasterObserver.onStationMasterUpdated();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

   }

   /*
    * Class used to track user wiping a fragment away from view
    * */
   public class FlingCloseListener extends GestureDetector.SimpleOnGestureListener {

      // swipe down velocity
      private static final float SWIPE_THRESHOLD_VELOCITY = 60;
      // swipe down distance in pixels
      private static final float SWIPE_THRESHOLD_DISTANCE = 100;

      /**
       * Returning true from onDown is what lets the detector go on to report the fling.
       */
      @Override
      public boolean onDown(MotionEvent e) {
         return true;
      }

      @Override
      public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {
         // The swipe must move down more than 100 pixels and exceed 60 in vertical speed. For
         // example, a swipe from y=200 to y=350 travels 150 and qualifies if it is fast enough,
         // while any upward fling gives a negative difference and is ignored.
         if (finish.getY() - start.getY() > SWIPE_THRESHOLD_DISTANCE
               && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            extras = new HashMap<>();
            extras.put("station-name", stationRepository.getStationDisplayName(stationId));

            Analytics.logFlurryEventWithParams("Station Information Gesture Close", extras);
            showMapFragment();
         }
         // Every fling is reported as consumed, whether or not it closed the popup.
         return true;
      }
   }

   /**
    * After layout, the map recentres for the popup's header plus content height. If anything
    * throws, the exception is printed and the listener stays registered to try again on the next
    * layout pass.
    */
   public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
         try {
            if (getView() != null) {
               HomeActivity homeActivity = getHomeActivity();
               int height = contentHolder.getHeight();
               int headerHeight = headerLayout.getHeight();
               int totalHeight = height + headerHeight;
               homeActivity.mapFragment.adjustCentreForTabs(totalHeight);
               getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   };
}
