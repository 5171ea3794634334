/*
 * Shows a tiled transit map and lets the user switch between the maps in the configuration using
 * tabs, a horizontal swipe or a menu item. Stations can be picked by tapping the map, from a
 * search result or from a single device location fix. TileView calls back into this fragment for
 * map bounds, tile size, tile file names and zoom limits, all read from the active map's
 * resolution-specific JSON config. Every selection path ends in showSelectedStationOverlay for the
 * marker and centreOnStation for the view. The shared fields activeMap, selectedStationId and
 * stationInfoShown control tab animation, content margins and overlays. Location uses a
 * GoogleApiClient that connects in onStart and disconnects in onStop.
 */
package app.map.route;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import app.ads.AdConfig;
import app.analytics.Analytics;
import app.ixtevo.IxteVoHelper;
import app.data.ConfigManager;
import app.map.overlay.tile.SelectionOverlay;
import app.map.overlay.tile.TileCache;
import app.map.overlay.tile.TileOverlay;
import app.network.servertest.AppLog;
import app.network.servertest.AppState;
import app.onboarding.OnboardingPrefs;
import app.transit.data.DataManager;
import app.common.HomeWorkStore;
import app.transit.data.RoutePlannerHolder;
import app.transit.data.RouteSegment;
import app.transit.data.StationInfo;
import app.ui.screens.BaseFragment;
import app.ui.screens.StationInfoHoldFragment;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.model.StationSearchResult;
import uk.co.teldera.isubway.ui.HomeActivity;
import uk.co.teldera.isubway.ui.SearchActivity;
import uk.co.teldera.isubway.ui.map.MapOverlayView;
import uk.co.teldera.isubway.ui.map.TileView;
import uk.co.teldera.isubway.utils.BaseUrlHelper;
import uk.co.teldera.isubway.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationMapFragment extends BaseFragment implements TileView.TileListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Log tag; resetMapView passes the same string as a literal to showFragment to reopen this
	 * screen.
	 */
	private static final String TAG = "MXMapFragment";

	public TileView tileView;
	public MapOverlayView overlayView;
	/**
	 * Kept so that animateContentMargin can cancel a margin animation that is still running before
	 * it starts a new one.
	 */
	public ValueAnimator marginAnimator;
	public View rootView;
	/**
	 * Coloured cover that grows over the map in a circular reveal while switchMap loads the next
	 * map.
	 */
	public View circularRevealView;
	public View snackBarLayout;
	public View mapViewHolder;
	/**
	 * Wraps the TileView's own touch handling with a GestureDetector so that flings can switch
	 * maps.
	 */
	public MapGestureListener mapTouchListener;
	public RelativeLayout contentFrame;
	/**
	 * Created fresh by each connectLocationClient call; its onConnected callback triggers the
	 * first location request.
	 */
	public GoogleApiClient googleApiClient;

	/**
	 * End and start points of the stepped pan that animationRunnable plays on tablets.
	 */
	public MapPoint targetCentre;
	public MapPoint animStartCentre;

	/**
	 * Static, so every instance shares it; centreOnStation sets it to a value from 5 to 30 before
	 * each tablet pan.
	 */
	public static int maxAnimationSteps = 30;

	/**
	 * When true, the next onResume skips the delayed permission request and clears the flag.
	 */
	public boolean skipNextResume = false;
	/**
	 * True while the location settings dialog is showing. It is saved in instance state, so
	 * onResume shows the dialog again after the fragment is recreated.
	 */
	public boolean locationDialogShown = false;

	/**
	 * When set before onCreateView runs, the tabs start hidden and the content margin is
	 * collapsed.
	 */
	public boolean hideTabsOnCreate = false;
	/**
	 * Static toggle for the walking-links layer, read to choose the menu icon. A location fix or
	 * showing station info turns it off.
	 */
	public static boolean walkingRouteActive = false;

	public TabLayout tabLayout;


	/**
	 * Fades the overlay out over 500 ms. openStationInfo posts it 400 ms late, so it checks the
	 * overlay and context again in case the fragment has detached.
	 */
	private class HideOverlayTask implements Runnable {
		private final StationMapFragment mapFragment;

		HideOverlayTask(StationMapFragment mapFragment) {
			this.mapFragment = mapFragment;
		}

		public void run() {
			if (mapFragment.overlayView != null && mapFragment.getContext() != null) {
				Animation fadeOut = AnimationUtils.loadAnimation(mapFragment.getContext(), R.anim.fade_out);
				fadeOut.setDuration(500L);
				mapFragment.overlayView.startAnimation(fadeOut);
			}
		}
	}

	/**
	 * Posted 500 ms after the walking layer starts its 500 ms fade-out. Layers are cleared only
	 * once the fade has run, and then the selection marker is restored.
	 */
	private class OverlayRefreshTask implements Runnable {
		private final StationMapFragment mapFragment;

		OverlayRefreshTask(StationMapFragment mapFragment) {
			this.mapFragment = mapFragment;
		}

		@Override
		public void run() {
			mapFragment.overlayView.clearLayers();
			refreshOverlays();
		}
	}

	/**
	 * Set in onCreateView when the config holds more than one map; animateTabs does nothing unless
	 * it is true.
	 */
	public boolean hasMultipleMaps = false;
	/**
	 * True while the station info fragment is up. It blocks tab slide-in, swipe map changes and
	 * content-margin updates.
	 */
	public boolean stationInfoShown = false;

	/**
	 * Shows or hides the map tabs. In landscape the tabs are always removed and the margin
	 * collapses. In portrait, tablets run a custom Animation that drives applyTabTranslation
	 * alongside a content-margin animation. Phones jump straight to full translation, which moves
	 * the tabs up by their whole height.
	 */
	public void animateTabs(boolean slideIn, boolean keyboard) {
		AppLog.info(TAG, "animateTabs " + slideIn);
		if (hasMultipleMaps) {
			if (tabLayout != null) {
				int duration = 250;
				HomeActivity ma = getHomeActivity();
				if (ma != null && !ma.isPortrait()) {
					tabLayout.setVisibility(View.GONE);
					animateContentMargin(false, duration, -1);
				} else {
					// Goes ahead unless a slide-in was asked for while station info is showing, so
					// the tabs stay hidden under the info panel.
					if (!stationInfoShown || !slideIn) {
						// The keyboard flag alone decides visibility here: true keeps the tabs
						// visible, false removes them.
						if (keyboard) {
							tabLayout.setVisibility(View.VISIBLE);
						} else {
							tabLayout.setVisibility(View.GONE);
						}
						AppLog.info(TAG, "tabBarLayoutHeight = " + tabLayout.getHeight());

						if (getActivity() != null) {
							if (Utils.isTablet(getActivity())) {
								// Created once and reused, so hasStarted/hasEnded below refer to
								// the last tab animation that ran.
								if (tabAnimation == null) {
									tabAnimation = new Animation() {
										@Override
										public void applyTransformation(float interpolatedTime, Transformation t) {
											applyTabTranslation(interpolatedTime);
										}
									};
								}
								// A slide-out that arrives while a previous tab animation is still
								// running gets duration 0, so it jumps to its end at once instead
								// of running from mid-flight.
								if (tabAnimation.hasStarted() && !tabAnimation.hasEnded() && !slideIn) {
									tabAnimation.setDuration(0);
								} else {
									tabAnimation.setDuration(slideIn ? 750 : duration);
								}
								// PowerOutInterpolator runs from 1 down to 0, which takes the
								// margin from -height to 0 and brings the tabs in.
								// AccelerateInterpolator runs from 0 to 1 and pushes them out.
								if (slideIn) {
									tabAnimation.setInterpolator(new PowerOutInterpolator(2));
								} else {
									tabAnimation.setInterpolator(new AccelerateInterpolator());
								}
								tabLayout.startAnimation(tabAnimation);

								// The margin follows the tabs more slowly on slide-in: 1500 ms
								// against 750 ms for the tabs. On slide-out both take 250 ms.
								// Passing -1 makes animateContentMargin derive the target from the
								// tab height.
								duration = slideIn ? 1500 : duration;
								animateContentMargin(slideIn, duration, -1);
							} else {
								// No tab animation.
								applyTabTranslation(1f);
							}
						}
					}
				}
			}
		}
	}



	/**
	 * Index into ConfigManager's mapsConfig. It also equals the tag of the matching tab and
	 * selects the planner from RoutePlannerHolder.
	 */
	public int activeMap = 0;
	/**
	 * Written by MapGestureListener.onTouch. switchMap shows the reveal cover only when the last
	 * touch was consumed by the gesture detector.
	 */
	public boolean touchHandled = true;
	/**
	 * -1 means nothing is selected. findNearestStation also returns -2 for a station that is
	 * closed, which is never stored here as a selection.
	 */
	public int selectedStationId = -1;
	/**
	 * Request code 6 comes from requestLocationUpdate; when the user grants it,
	 * onRequestPermissionsResult retries the update.
	 */
	private static final int PERMISSIONS_REQUEST_LOCATION = 6;
	/**
	 * canZoomIn needs zoom < 1 and canZoomOut needs zoom > 1, so at zoom 1 neither passes and the
	 * level stays fixed.
	 */
	private static final int ZOOM_LEVEL = 1;
	/**
	 * Request code 8 is used by the prompt and snackbar paths; a denial under this code brings
	 * back the 10-second snackbar.
	 */
	private static final int PERMISSIONS_REQUEST_LOCATION_FOR_CAPTURE = 8;
	/**
	 * requestLocationPermission increments permissionRequestCount on every call and stops
	 * prompting after the third, per fragment instance.
	 */
	private static final int MAX_LOC_PERMISSION_REQUESTS_ON_MAP = 3;
	public int permissionRequestCount = 0;
	/**
	 * Top inset reported by HomeActivity. It becomes the tab padding and the base of the content
	 * top margin.
	 */
	public int tabBarTopOffset = 0;

	public BaseFragment.IndexCallback appIndexAction = null;
	public Animation tabAnimation;

	/**
	 * Registers a top-inset handler with HomeActivity so that inset changes update tabBarTopOffset
	 * and the margins. It then asks the activity to apply the insets so the handler receives the
	 * current value at once. The location-dialog flag is restored from saved state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		isSupportedDevice();

		if (savedInstanceState != null) {
			this.locationDialogShown = savedInstanceState.getBoolean(KEY_ENABLE_LOCATION_DISPLAYED);
		}
		if (getHomeActivity() != null) {
			HomeActivity homeActivity = getHomeActivity();
			homeActivity.topInsetHandlers.add(new HomeActivity.TopInsetHandler() {
				@Override
				public void onTopInsetCleared(int topInset) {
					updateLayoutMargins();
				}

				@Override
				public void onTopInsetChanged(int topInset) {
					tabBarTopOffset = topInset;
					updateLayoutMargins();
				}
			});
			// Must come after the handler is added; otherwise the current inset would not reach
			// this fragment until the next change.
			homeActivity.applyTopInsets();
		}
		OnboardingPrefs.getInstance();
		if (OnboardingPrefs.checkSeenOnboarding(getActivity())) {
			getActivity();
		}
	}


	private static final String KEY_ENABLE_LOCATION_DISPLAYED = "enable_location_displayed";

	/**
	 * Saves the dialog flag so onResume can show the settings dialog again after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (getActivity() != null) {
			outState.putInt("orientation", getActivity().getChangingConfigurations());
		}
		outState.putBoolean(KEY_ENABLE_LOCATION_DISPLAYED, this.locationDialogShown);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Inflates the map, connects the overlay to the tile view and loads the active map. It builds
	 * one tab per configured map, selects the active tab, applies margins and installs the gesture
	 * listener. A tab selection is handled by MapTabSelectedListener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		isSupportedDevice();

		if (getActivity() != null) {
			getActivity().setTitle(getString(R.string.map_title));
		}

		rootView = inflater.inflate(R.layout.mxmap_activity_layout, container, false);
		contentFrame = (RelativeLayout) rootView.findViewById(R.id.content_frame);
		tileView = ((TileView) rootView.findViewById(R.id.mapview));

		overlayView = ((MapOverlayView) rootView.findViewById(R.id.overlay_view));
		tileView.setOverlay(overlayView);

		circularRevealView = rootView.findViewById(R.id.circular_reveal_view);

		// Runs while rootView is not yet attached to a window, so switchMap takes its direct
		// branch and loads the map without the reveal animation. mapTouchListener is still null
		// here; it is installed further down.
		switchMap(activeMap);

		// Assumes the fragment is hosted by HomeActivity; getHomeActivity is dereferenced without
		// a null check.
		getHomeActivity().drawerMenu.setSelectedMenuItem(R.id.drawer_map);
		rootView.findViewById(R.id.map_route_bottom_layout).setVisibility(View.GONE);


		snackBarLayout = rootView.findViewById(R.id.snack_bar_layout);
		mapViewHolder = rootView.findViewById(R.id.mapViewHolder);
		// Outside production, a long snackbar names the server environment from the enum ordinal,
		// mapping 0, 1 and 2 to short labels.
		if (!BaseUrlHelper.urlType.equals(BaseUrlHelper.BaseUrlType.PRODUCTION)) {
			String urlType;
			switch (BaseUrlHelper.urlType.ordinal()) {
				case 0:
					urlType = "Dev";
					break;
				case 1:
					urlType = "Stg";
					break;
				case 2:
					urlType = "Prd";
					break;
				default:
					urlType = "Unknown";
			}
			Snackbar.make(snackBarLayout, "Non production URL! (" + urlType + ")", Snackbar.LENGTH_LONG).show();
		}

		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

		if (getActivity() != null && getContext() != null) {
			tabLayout.setBackgroundColor(getContext().getColor(R.color.primary_colour));
			tabLayout.setTabTextColors(getContext().getColor(R.color.route_result_unselected), getContext().getColor(R.color.route_result_selected));
		}
		JSONArray mapsConfig = ConfigManager.getInstance().mapsConfig;

		if (mapsConfig.length() > 1) {
			hasMultipleMaps = true;
		}

		if (hasMultipleMaps) {
			tabLayout.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setVisibility(View.GONE);
		}

		// Each tab's tag is its map index; styleTab and the swipe handler read that index back.
		for(int i = 0; i < mapsConfig.length(); i++){
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setTag(i);
			styleTab(tab, i == activeMap);

			tabLayout.addTab(tab);
		}
		tabLayout.addOnTabSelectedListener(new MapTabSelectedListener(this));
		TabLayout.Tab tab = tabLayout.getTabAt(activeMap);
		if (tab != null) {
			tab.select();
		}

		// Hiding the tabs also collapses the content margin over 250 ms so that no empty band is
		// left where they were.
		if (hideTabsOnCreate) {
			tabLayout.setVisibility(View.GONE);
			animateContentMargin(false, 250, -1);
		}

		updateLayoutMargins();

		// Installed last, after switchMap, so it replaces the null listener that loadMap set
		// during the first load.
		mapTouchListener = new MapGestureListener(getContext());
		tileView.setOnTouchListener(mapTouchListener);

		return rootView;
	}

	/**
	 * Switches the displayed map while trying to keep the same area in view. The previous map
	 * index and centre are captured before loading. When the reveal view is attached, a circular
	 * reveal starts on its top edge at a point spread by map index. For example, with 3 maps and a
	 * 1080 px wide view whose left edge is at 0, map 1 reveals from x = 1080*2/4 = 540.
	 */
	public final void switchMap(final int map) {
		final int previousMap = this.activeMap;
		final MapPoint currentCentre = tileView.getCentre();
		if (circularRevealView.isAttachedToWindow()) {
			circularRevealView.bringToFront();
			circularRevealView.setVisibility(View.GONE);
			if (getContext() != null) {
				// Map 1 gets its own base colour for the cover; every other index uses the normal
				// background colour.
				switch (map) {
					default:
						circularRevealView.setBackgroundColor(getContext().getColor(R.color.background_colour));
						break;
					case 1:
						circularRevealView.setBackgroundColor(getContext().getColor(R.color.night_map_base_colour));
						break;
				}
			}
			JSONArray config = ConfigManager.getInstance().mapsConfig;
			// Treats a missing maps config as one map, so the x-position divisor is 2 instead of
			// failing.
			int totalMapCurrent = config != null ? config.length() : 1;
			int xPos = (((circularRevealView.getRight() + circularRevealView.getLeft()) * (map + 1) / (totalMapCurrent + 1)));
			int yPos = tabLayout.getHeight();
			// A radius of 1.2 times the larger side is enough to cover the whole view from an
			// origin on its top edge.
			int endRadius = (int) Math.max(circularRevealView.getWidth()* 1.2, circularRevealView.getHeight() * 1.2);
			Animator anim = ViewAnimationUtils.createCircularReveal(circularRevealView, xPos, yPos, 0, endRadius);
			anim.addListener(new Animator.AnimatorListener() {

				// Carries loadMap's result from the start callback to the end callback, where it
				// decides whether the map is recentred.
				boolean reloaded = false;
				@Override
				public void onAnimationStart(Animator animator) {
					// The new map loads as the cover starts to grow, so the swap happens
					// underneath the cover.
					reloaded = loadMap(map);
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The tile view stays hidden while it is recentred and overlays are reset,
					// then reappears as the cover is removed.
					tileView.setVisibility(View.GONE);
					updateMapForStation(reloaded, currentCentre, previousMap, map);
					circularRevealView.setVisibility(View.GONE);
					tileView.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			// The cover is shown only when the last touch was consumed by the gesture detector;
			// otherwise the reveal runs invisibly.
			if (touchHandled) {
				circularRevealView.setVisibility(View.VISIBLE);
			} else {
				circularRevealView.setVisibility(View.GONE);
			}
			anim.start();
		} else {
			boolean reloaded = loadMap(map);
			updateMapForStation(reloaded, currentCentre, previousMap, map);
			circularRevealView.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Recentres after a switch when loadMap kept an existing centre. It looks for the station
	 * nearest the old centre in the previous map's coordinates, and the forced range always gives
	 * a candidate unless that station is closed. It then centres on the same station id in the new
	 * map. The selection is always cleared, then overlays are reset and redrawn.
	 */
	public final void updateMapForStation(boolean reloaded, MapPoint currentCentre, int previousMap, int map) {
		selectedStationId = -1;
		if (!reloaded) {
			int nearest = findNearestStation(currentCentre.x, currentCentre.y, true, previousMap);
			// Both -1 (no station) and -2 (closed station) leave the centre where it is.
			if (nearest != -1 && nearest != -2) {
				DataManager rp = RoutePlannerHolder.getPlanner(map);
				StationInfo stationEntry = rp.getStationEntry(nearest);
				if (StationMapFragment.walkingRouteActive) {
					clearWalkingRoute();
				}
				if (stationEntry != null) {
					setMapCentre(new MapPoint(stationEntry.x, stationEntry.y, 1));
				} else {
					// Scale the centre by the ratio of the two map sizes.
					JSONObject refConfig = getMapConfig(previousMap);
					JSONObject lgConfig = getMapConfig(map);

					double secondWidth  = lgConfig.optInt("mapWidth");
					double referenceWidth  = refConfig.optInt("mapWidth");
					double secondHeight = lgConfig.optInt("mapHeight");
					double referenceHeight = refConfig.optInt("mapHeight");
					// Any missing or zero dimension skips the scaling, which keeps the division
					// safe; the unscaled centre is then applied.
					if (secondWidth > 0 && referenceWidth > 0 && secondHeight > 0 && referenceHeight > 0) {
						double widthFactor = secondWidth / referenceWidth ;
						double heightFactor = secondHeight / referenceHeight;

						int adjX = (int) (currentCentre.x * widthFactor);
						int adjY = (int) (currentCentre.y * heightFactor);

						// A scaled point outside the new map is discarded and the original centre
						// is kept.
						if (adjX <= secondWidth && adjY <= secondHeight) {
							currentCentre = new MapPoint(adjX, adjY, 1);
						}
					}
					setMapCentre(currentCentre);
				}
			}
		}
		if (overlayView != null && tileView != null) {
			overlayView.resetOverlays();
			showSelectedStationOverlay(selectedStationId);
		}
		if (getHomeActivity() != null) {
			getHomeActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Applies the chosen map's config to the tile view and returns true only when the view had no
	 * centre yet, meaning (0,0). In that case it centres on the config's centerPoint or on the
	 * middle of the map; a 3000x2000 map gets (1500,1000). It also starts a timed analytics event
	 * and adds one to the open count stored under "map_<index>" in the "map_prefs" preferences.
	 */
	public final boolean loadMap(int map) {
		boolean reloaded;
		JSONObject mapConfig = getMapConfig(map);

		this.activeMap = map;

		tileView.setConfig(this, mapConfig);
		// Puts the gesture listener back after the config change. During the first load from
		// onCreateView this field is still null.
		tileView.setOnTouchListener(mapTouchListener);
		if (tileView.getCentre().x == 0 && tileView.getCentre().y == 0) {
			if (mapConfig.has("centerPoint")) {
				JSONObject centerPoint = mapConfig.optJSONObject("centerPoint");
				tileView.setCentre(new MapPoint(centerPoint.optInt("defaultXPos"), centerPoint.optInt("defaultYPos"), 1));
			} else {
				tileView.setCentre(new MapPoint(mapConfig.optInt("mapWidth") / 2, mapConfig.optInt("mapHeight") / 2, 1));
			}
			reloaded = true;
		} else {
			// Switching ... need to centre on specific location
			reloaded = false;
		}

		if (activeMap == 0) {
			Analytics.logFlurryEventTimed("Map Standard", true);
		} else {
			Analytics.logFlurryEventTimed("Map Secondary", true);
		}

		if (getActivity() != null) {
			SharedPreferences prefs = getActivity().getSharedPreferences("map_prefs", Context.MODE_PRIVATE);
			int mapCount = prefs.getInt("map_" + activeMap, 0);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putInt("map_" + activeMap, mapCount + 1);
			prefsEditor.apply();
		}
		return reloaded;
	}

	/**
	 * Returns false for one specific device identifier only. On that device the margin animations
	 * are skipped and a fixed top padding of 150 px is used instead.
	 */
	public boolean isSupportedDevice() {
		return !android.os.Build.DEVICE.equals("htc_a16ul");
	}

	/**
	 * The content top margin is the inset, plus the tab height when the tabs are shorter than the
	 * inset. With inset 80 and tabs 48 the margin is 128; with inset 24 and tabs 48 it stays 24.
	 * The margin is left alone while station info is showing. The tabs are always padded by the
	 * inset so that they sit below the status area.
	 */
	public final void updateLayoutMargins() {
		if (contentFrame != null) {

			int topMargin = this.tabBarTopOffset;
			if (this.tabLayout != null && tabLayout.getHeight() < tabBarTopOffset) {
				topMargin += tabLayout.getHeight();
			}
			if (!stationInfoShown && isSupportedDevice()) {
				RelativeLayout.LayoutParams contentParams = ((RelativeLayout.LayoutParams) contentFrame.getLayoutParams());
				contentParams.setMargins(0, topMargin, 0, 0);
				contentFrame.setLayoutParams(contentParams);
			}
			contentFrame.setPadding(0, 0, 0, 0);
		}
		if (tabLayout != null) {
			adjustCentreForTabs(0);
			tabLayout.setPadding(0, tabBarTopOffset, 0, 0);
			tabLayout.setElevation(Utils.convertDpToPixel(4f));
		}
	}

	/**
	 * Sets a tab's label and tinted icon from its tag 0, 1 or 2, using the selected or unselected
	 * colour. Any other tag keeps the first tab's text and gets no icon. An existing custom view
	 * is restyled in place, so repeated calls do not inflate a new one.
	 */
	public final void styleTab(TabLayout.Tab tab, boolean selected) {
		Drawable icon = null;
		int text = R.string.map_tab_1;
		if ((Integer) tab.getTag() == 0) {
			if (selected) {
				icon = Utils.getTintedDrawable(R.drawable.map_tab_icon_1_selected, R.color.route_result_selected);
			} else {
				icon = Utils.getTintedDrawable(R.drawable.map_tab_icon_1, R.color.route_result_unselected);
			}
		} else if ((Integer) tab.getTag() == 1) {
			text = R.string.map_tab_2;
			if (selected) {
				icon = Utils.getTintedDrawable(2131231164, R.color.route_result_selected);
			} else {
				icon = Utils.getTintedDrawable(2131231163, R.color.route_result_unselected);
			}
		} else if ((Integer) tab.getTag() == 2) {
			text = R.string.map_tab_3;
			if (selected) {
				icon = Utils.getTintedDrawable(2131231261, R.color.route_result_selected);
			} else {
				icon = Utils.getTintedDrawable(2131231260, R.color.route_result_unselected);
			}
		}

		LinearLayout tabLayout;
		if (tab.getCustomView() == null) {
			tabLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.map_tab_layout, null);
		} else {
			tabLayout = (LinearLayout) tab.getCustomView();
		}
		ImageView tabImage = (ImageView) tabLayout.findViewById(R.id.tab_image);
		TextView tabText = (TextView) tabLayout.findViewById(R.id.tab_text);
		try {
			// Use a smaller text size when the system font scale is large.
			if (getActivity() != null && Settings.System.getFloat(getActivity().getContentResolver(), Settings.System.FONT_SCALE ) >= 1.3f) {
				tabText.setTextSize(10.0f);
			}
		} catch (Settings.SettingNotFoundException e) {
			AppLog.warn(StationMapFragment.class.getSimpleName(), "Error: " + e);
			AppLog.info(TAG, "Error with font scale " );
		}

		tabImage.setImageDrawable(icon);
		tabText.setText(text);

		if (tab.getCustomView() == null) {
			tab.setCustomView(tabLayout);
		}
	}

	/**
	 * With a positive margin and the selected station within 400 px of the map's bottom, the
	 * bottom padding becomes margin/1.2; for example, 240 gives 200. Otherwise the padding is set
	 * to 0. Any exception, such as having no current selection overlay, is caught and logged so
	 * that layout can continue.
	 */
	public void adjustCentreForTabs(final int margin) {
		try {
			final Rectangle mapBounds = tileView.getRectangleForZoom(tileView.getZoomLevel());

			if (margin > 0) {
				int stationY = 0;
				if (overlayView != null) {
					stationY = overlayView.getSelectedStationOverlay().getSelected().y;
				}
				if (mapBounds.size.height - stationY < 400) {
					setBottomPadding((int) (margin / 1.2));
				} else {
					setBottomPadding(0);
				}
			} else {
				setBottomPadding(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting the centre to itself makes TileView lay out again against the new padding.
	 */
	public final void setBottomPadding(int padding) {
		mapViewHolder.setPadding(0, 0, 0, padding);
		tileView.setCentre(tileView.getCentre());
		mapViewHolder.invalidate();
	}


	/**
	 * Returns 1 at input 0 and 0 at input 1, following 1-(1-t)^(2*power) with t = |input-1|. With
	 * power 2 and input 0.9, t is 0.1 and the output is 1-0.9^4 ≈ 0.34. The value therefore stays
	 * high for most of the run and falls quickly near the end.
	 */
	public class PowerOutInterpolator implements Interpolator {
		public float power = 1.0f;

		public PowerOutInterpolator(float power) {
			this.power = power;
		}

		@Override
		public float getInterpolation(float input) {
			float t = Math.abs(input - 1.0f);
			float output;
			if (power == 1) {
				output = 1 - (1 - t) * (1 - t);
			} else {
				output = (float)(1 - Math.pow(1 - t, 2 * power));
			}
			return output;
		}
	}


	/**
	 * Ends the timed analytics events when the fragment is hidden and starts them again when it is
	 * shown. The visible map's name comes from activeMap. With a single map, hiding slides the
	 * tabs out and collapses the margin, while showing pads the map holder by the inset, or by 0
	 * after an inset reset. An unsupported device always gets a 150 px top pad.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			Analytics.endTimedEvent("Map Screen");
			if (activeMap == 0) {
				Analytics.endTimedEvent("Map Standard");
			} else if (activeMap == 1) {
				Analytics.endTimedEvent("Map Night");
			} else {
				Analytics.endTimedEvent("Map Secondary");
			}
			AppState.isForeground = false;
		} else {
			Analytics.logFlurryEventTimed("Map Screen", true);
			if (activeMap == 0) {
				Analytics.logFlurryEventTimed("Map Standard", true);
			} else {
				Analytics.logFlurryEventTimed("Map Secondary", true);
			}
		}

		if (isSupportedDevice()) {
			if (!hasMultipleMaps) {
				if (hidden) {
					AppLog.info(TAG, "hideTabs");
					animateTabs(false, true);
					animateContentMargin(false, 250, -1);
				} else {
					mapViewHolder.setPadding(0, tabBarTopOffset, 0, 0);
					if (HomeActivity.insetsReset) {
						mapViewHolder.setPadding(0, 0,0, 0);
						HomeActivity.insetsReset = true;
					}
				}
			}
		} else {
			mapViewHolder.setPadding(0, 150, 0, 0);
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Ends the same timed events that onResume starts, and only when screen tracking is on, so
	 * each start and end stay paired.
	 */
	@Override
	public void onPause() {
		if (HomeActivity.screenTracking) {
			Analytics.endTimedEvent("Map Screen");
			if (activeMap == 0) {
				Analytics.endTimedEvent("Map Standard");
			} else if (activeMap == 1) {
				Analytics.endTimedEvent("Map Night");
			} else {
				Analytics.endTimedEvent("Map Secondary");
			}
		}
		super.onPause();
	}

	/**
	 * Does nothing when the purchaseChecked flag is set or the permission is already held.
	 * Otherwise it counts the attempt and, for the first three, either shows the rationale
	 * snackbar or asks the system directly. The snackbar duration 0 is Snackbar.LENGTH_LONG.
	 */
	public final void requestLocationPermission() {
		if (!OnboardingPrefs.purchaseChecked && !hasLocationPermission()) {
			permissionRequestCount++;
			if (permissionRequestCount <= MAX_LOC_PERMISSION_REQUESTS_ON_MAP && getActivity() != null) {
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					showLocationPermissionSnackbar(0);
				} else {
					ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION_FOR_CAPTURE);
				}
			}
		}
	}

	public final boolean hasLocationPermission() {
		return getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * Code 6 comes from requestLocationUpdate: a grant retries the update, and anything else,
	 * including an empty result from a cancelled request, shows an explanation. Code 8 comes from
	 * the prompt paths: a denial brings back the snackbar for 10 seconds, and an empty result does
	 * nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AppLog.info(TAG, "permission results received");
		AppLog.info(TAG, "permission request results received");

		if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
			if (grantResults.length > 0 && grantResults[0] ==
					PackageManager.PERMISSION_GRANTED) {
				requestLocationUpdate();
			} else {
				try {
					Snackbar.make(snackBarLayout, R.string.permission_location_explanation, Snackbar.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == PERMISSIONS_REQUEST_LOCATION_FOR_CAPTURE) {
			if (grantResults.length > 0 && grantResults[0] !=
					PackageManager.PERMISSION_GRANTED) {
				showLocationPermissionSnackbar(10000);
			}

		}

	}

	/**
	 * Shows only while the permission is missing and the system says a rationale should be shown.
	 * The Allow action checks again before asking, because the permission could have been granted
	 * while the snackbar was up.
	 */
	public final void showLocationPermissionSnackbar(int duration) {
		try {
			if (getActivity() != null && !hasLocationPermission() && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				Snackbar snackbar = Snackbar.make(snackBarLayout, R.string.permission_location_explanation_generic, duration);
				if (getContext() != null) {
					snackbar.setActionTextColor(getContext().getColor(R.color.accent_colour));
				}
				snackbar.setAction(R.string.allow, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!hasLocationPermission() && getActivity() != null) {
							ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION_FOR_CAPTURE);
						}
					}
				}).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moving to the next zoom level halves both coordinates, matching getMapBounds' division by
	 * 2^(zoom-1). For example, (800,600,z1) becomes (400,300,z2). The point is returned unchanged
	 * when canZoomIn refuses.
	 */
	@Override
	public MapPoint adjustCentreZoomIn(TileView tv, MapPoint centre) {
		MapPoint retval = new MapPoint();
		retval.copyFrom(centre);
		if (canZoomIn(tv, retval.z)) {
			// Assumes 2 to the power of level zoom
			retval.z++;
			retval.x = centre.x / 2;
			retval.y = centre.y / 2;
		}

		return retval;
	}

	/**
	 * The reverse of zooming in: z drops by one and x and y double, so (400,300,z2) becomes
	 * (800,600,z1).
	 */
	@Override
	public MapPoint adjustCentreZoomOut(TileView tv, MapPoint centre) {
		MapPoint retval = new MapPoint();
		retval.copyFrom(centre);
		if (canZoomOut(tv, retval.z)) {
			// Assumes 2 to the power of level zoom
			retval.z--;
			retval.x = centre.x * 2;
			retval.y = centre.y * 2;
		}

		return retval;
	}

	@Override
	public boolean canZoomIn(TileView tv, int zoom) {
		return zoom < ZOOM_LEVEL;
	}

	@Override
	public boolean canZoomOut(TileView tv, int zoom) {
		return zoom > 1;
	}

	/**
	 * Scales the configured map size down by 2^(zoom-1); a 4000-wide map is 1000 wide at zoom 3.
	 * For zoom 0 or below, the cast of 0.5 gives 0, which is forced to 1. Any config error yields
	 * an empty rectangle.
	 */
	@Override
	public Rectangle getMapBounds(TileView tv, int zoom) {
		try {
			JSONObject mapConfig = getMapConfig(activeMap);

			int factor = (int) Math.pow(2, zoom - 1);
			factor = factor > 0 ? factor : 1;

			return new Rectangle(0, 0, mapConfig.getInt("mapWidth") / factor, mapConfig.getInt("mapHeight") / factor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Rectangle(0, 0, 0, 0);
	}

	/**
	 * Falls back to an empty Size when the config lacks tile dimensions or is missing.
	 */
	@Override
	public Size getTileSize(TileView tv) {
		try {
			JSONObject mapConfig = getMapConfig(activeMap);
			return new Size(mapConfig.getInt("tileWidth"), mapConfig.getInt("tileHeight"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Size();
	}

	/**
	 * Returns null when the config cannot be read; the names and the outputs written into tilePosn
	 * and tilesSpan come from buildTileNames.
	 */
	@Override
	public ArrayList<String> getTileNames(TileView tv, Rectangle viewPort, int zoom, MapPoint tilePosn, Size tilesSpan) {
		try {
			JSONObject mapConfig = getMapConfig(activeMap);

			return buildTileNames(mapConfig, viewPort, tilePosn, tilesSpan, zoom);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lists the tile files covering the visible rectangle with a margin of one tile, and writes
	 * the grid span and the pixel offset of the first tile into tilesSpan and tilePosition. The
	 * margins work out as follows: start is floored from the origin minus one tile and then
	 * lowered by one more, and end is ceiled and raised by one, both clamped to the grid. Example
	 * with 256 px tiles on a 2000-wide map at zoom 1: maxX = 2000/256 + 1 = 8. Origin x 600 with
	 * width 500 gives start 1-1 = 0 and end 5+1 = 6, so the span is 7. The position is 600 and
	 * tile (2,1) gets id 2 + 1*8 = 10.
	 */
	public final ArrayList<String> buildTileNames(JSONObject mapConfig, Rectangle visibleRectangle, MapPoint tilePosition, Size tilesSpan, int zoom) throws JSONException {
		String baseName = mapConfig.getString("tileNamePrefix");
		String suffix = mapConfig.optString("tileNameSuffix");
		int tileWidth = mapConfig.getInt("tileWidth");
		int tileHeight = mapConfig.getInt("tileHeight");

		int factor = (int) Math.pow(2.0, zoom - 1);

		int startTileX = (int) Math.floor(((double) (visibleRectangle.origin.x - tileWidth)) / tileWidth);
		int endTileX = (int) Math.ceil(((double)(visibleRectangle.origin.x + visibleRectangle.size.width)) / tileWidth);
		int startTileY = (int) Math.floor(((double) (visibleRectangle.origin.y - tileHeight)) / tileHeight);
		int endTileY = (int) Math.ceil(((double) (visibleRectangle.origin.y + visibleRectangle.size.height)) / tileHeight);

		// Integer division already truncates here, so 2000/(256*1) is 7 before the floor, and the
		// extra 1 makes room for a partial last column.
		double mapTileWidth = mapConfig.getInt("mapWidth") / (tileWidth * factor);
		int maxXTileId = (int) Math.floor(mapTileWidth) + 1;

		double mapTileHeight = mapConfig.getInt("mapHeight") / (tileHeight * factor);
		int maxYTileId = (int) Math.floor(mapTileHeight) + 1;

		// Increase bounds
		endTileX = (endTileX < maxXTileId) ? endTileX + 1 : endTileX;
		endTileY = (endTileY < maxYTileId) ? endTileY + 1 : endTileY;

		endTileX = (endTileX > maxXTileId) ? maxXTileId : endTileX;
		endTileY = (endTileY > maxYTileId) ? maxYTileId : endTileY;

		// Tiles at index 0 or below are pinned to 0; any other start is moved back one more tile.
		startTileX = (startTileX <= 0) ? 0 : startTileX - 1;
		startTileY = (startTileY <= 0) ? 0 : startTileY - 1;

		tilesSpan.height = endTileY - startTileY + 1;
		tilesSpan.width = endTileX - startTileX + 1;

		int originX = visibleRectangle.origin.x;
		int originY = visibleRectangle.origin.y;

		double startX = (((double) originX / tileWidth) - startTileX) * tileWidth;
		double startY = (((double) originY / tileHeight) - startTileY) * tileHeight;

		tilePosition.x = (int) startX;
		tilePosition.y = (int) startY;

		// The size number in tile names is 500 divided by the zoom factor (250 at zoom 2),
		// independent of the configured tileWidth.
		int actualTileWidth = 500 / factor;

		ArrayList<String> outStrings = new ArrayList<>();
		for (int j = startTileY; j <= endTileY; j++) {
			for (int i = startTileX; i <= endTileX; i++) {
				// Ids are numbered row by row with maxXTileId columns per row and formatted with
				// at least three digits, for example "prefix_500_010" plus the suffix and ".png".
				int id = i + j * maxXTileId;
				if (suffix != null) {
					String template = "%s_%d_%03d" + suffix + ".png";
					String name = String.format(Locale.UK, template, baseName, actualTileWidth, id);
					outStrings.add(name);
				} else {
					String template =  "%s_%d_%03d.png";
					String name = String.format(Locale.UK, template, baseName, actualTileWidth, id);
					outStrings.add(name);
				}
			}
		}
		return outStrings;
	}


	/**
	 * Picks the resolution-specific block from the map's config entry: "highRes" by default,
	 * "XhighRes" or "XXhighRes" for the higher tile resolutions. Every size, tile and name key
	 * used by this fragment is read from the block returned here. If that key is absent the result
	 * is null, and the callers' catch blocks handle the failure.
	 */
	public final JSONObject getMapConfig(int activeMap) {

		JSONObject mapConfig = ConfigManager.getInstance().getMap(activeMap);
		JSONObject highRes = mapConfig.optJSONObject("highRes");

		Utils.TileResolution tileResolution = Utils.getTileResolution(getResources(), mapConfig);
		if (tileResolution == Utils.TileResolution.XHIGH_RES) {
			highRes = mapConfig.optJSONObject("XhighRes");
		} else if (tileResolution == Utils.TileResolution.XXHIGH_RES) {
			highRes = mapConfig.optJSONObject("XXhighRes");
		}
		return highRes;
	}

	/**
	 * Handles the search started from the menu with request code 3463. A station result forces
	 * portrait, selects and centres the station, and opens station info when the station is
	 * accessible. A home or work tag is logged to analytics. A login result refreshes the account
	 * and the menu. data is read without a null check when the result is OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			SearchableLocation result = data.getParcelableExtra("SEARCH_RESULT_PARCELABLE");

			if (requestCode == 3463) {
				SearchableLocation.Type type = data.getParcelableExtra("SEARCH_RESULT_TYPE");
				if (type == SearchableLocation.Type.STATION) {
					StationSearchResult stationResult = (StationSearchResult) result;
					AppLog.info(TAG, "Location Selected");
					HomeActivity ma = getHomeActivity();
					// Station info is only opened in portrait, as onTileTapped also requires, so
					// the orientation is forced first.
					if (!ma.isPortrait()) {
						ma.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					selectedStationId = stationResult.getStationId();
					centreOnStation(selectedStationId);
					DataManager rp = RoutePlannerHolder.getPlanner(activeMap);

					if (rp.isStationAccessible(selectedStationId)) {
						Bundle bundle = new Bundle();
						bundle.putInt("station-id", selectedStationId);
						bundle.putInt("active-map", activeMap);

						ma.showFragment("StationInfoHoldFragment", bundle, null);
						stationInfoShown = true;
						animateTabs(false, false);
					}
					String locationTag = data.getStringExtra("SEARCH_LOCATION_TAG");
					Bundle params = new Bundle();
					params.putString("source", "search");
					if (locationTag != null) {
						if (locationTag.equals("home")) {
							params.putString("place", "home");
							Analytics.logFirebaseEventLogged("Favourite_place_selected", params);
						} else if (locationTag.equals("work")) {
							params.putString("place","work");
							Analytics.logFirebaseEventLogged("Favourite_place_selected", params);
						}
					}
				}
				if (type == SearchableLocation.Type.USER_LOGIN) {
					if (getHomeActivity() != null) {
						getHomeActivity().refreshAccount();
						getHomeActivity().refreshMenu();
						Bundle params = new Bundle();
						params.putString("source", "search");
						Analytics.logFirebaseEventLogged("Favourite_place_upsell_selected", params);
					}
				}

			}

		}
	}

	@Override
	public void showMapFragment() {
		// Do nothing.
	}

	/**
	 * After an orientation change, landscape removes the tabs and collapses the margin, and
	 * portrait brings them back and grows the margin to the tab height over 250 ms.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Handle the tab layout change for portrait/landscape orientations.
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
		HomeActivity ma = getHomeActivity();

		if (hasMultipleMaps) {
			if (ma != null && !ma.isPortrait()) {
				tabLayout.setVisibility(View.GONE);
				animateContentMargin(false, 250, -1);
			} else {
				tabLayout.setVisibility(View.VISIBLE);
				animateContentMargin(true, 250, -1);
			}
		}
		adjustCentreForTabs(0);
	}

	/**
	 * Sends each touch to a GestureDetector first and passes it to TileView only when the detector
	 * does not consume it. The outcome is recorded in touchHandled.
	 */
	public class MapGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		public final GestureDetector gestureDetector;

		public MapGestureListener(Context context) {
			gestureDetector = new GestureDetector(context, this);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (!stationInfoShown) {
						if ((e1.getX() - e2.getX() > 300) && Math.abs(velocityX) > 12500) {
							// Swipe left
							if (activeMap == 0) {
								tabLayout.getTabAt(1).select();
								switchMap(1);
							} else if (activeMap == 1) {
								tabLayout.getTabAt(2).select();
								switchMap(2);
							}
						} else if ((e2.getX() - e1.getX() > 300) && Math.abs(velocityX) > 12500) {
							// Swipe right
							if (activeMap == 2) {
								tabLayout.getTabAt(1).select();
								switchMap(1);
							} else if (activeMap == 1) {
								tabLayout.getTabAt(0).select();
								switchMap(0);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (gestureDetector.onTouchEvent(event)) {
				touchHandled = true;
				return true;
			}
			touchHandled = false;
			return tileView.onTouch(v, event);
		}
	}

	/**
	 * Registers the screen and starts timed events when tracking is on. Unless skipNextResume is
	 * set, it asks for location permission 100 ms later, after the fragment has finished resuming.
	 * It then redraws the selection and reopens the location dialog if it was showing before
	 * recreation.
	 */
	@Override
	public void onResume() {
		updateTag(false);
		isSupportedDevice();
		AppLog.info("MapFragment", "onResume()");

		Analytics.setCurrentScreen(this, "Map");

		if (HomeActivity.screenTracking) {
			Analytics.logFlurryEventTimed("Map Screen", true);
			if (activeMap == 0) {
				Analytics.logFlurryEventTimed("Map Standard", true);
			} else if (activeMap == 1) {
				Analytics.logFlurryEventTimed("Map Night", true);
			} else {
				Analytics.logFlurryEventTimed("Map Secondary", true);
			}
		}
		if (getHomeActivity() != null) {
			if (skipNextResume) {
				skipNextResume = false;
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						requestLocationPermission();
					}
				}, 100);
			}
		}
		refreshOverlays();
		if (locationDialogShown) {
			showLocationSettingsDialog();
		}
		adjustCentreForTabs(0);

		if (tabLayout != null) {
			tabLayout.setElevation(Utils.convertDpToPixel(4f));
		}
	}

	/**
	 * Rebuilds the overlay with the marker for the current selection; the MapPoint return required
	 * by the listener is always null here.
	 */
	@Override
	public MapPoint refreshOverlays() {
		if (overlayView != null && tileView != null) {
			overlayView.resetOverlays();
			showSelectedStationOverlay(selectedStationId);
		}
		return null;
	}

	@Override
	public void onStart() {
		AppLog.info("MapFragment", "onStart()");
		super.onStart();
		TileCache.getInstance();
		connectLocationClient();
		if (getActivity() != null) {
			appIndexAction = createIndexCallback(Uri.parse("android-app://" + getActivity().getPackageName() + "/" + ConfigManager.getInstance().getPrimaryScheme() + "/map"));
			String title = getString(R.string.app_index_map_title);
			String description = getString(R.string.app_index_map_description);
			((LoggingIndexCallback) appIndexAction).onStart(title, description);
		}
		AppLog.error("MAP", "Started.");
	}

	/**
	 * Closes the app-index session, releases the location client and stops overlay animations
	 * while the fragment is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AppLog.error("MapFragment", "onStop()");
		if (appIndexAction != null) {
			((LoggingIndexCallback) appIndexAction).onEnd();
		}
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
		if (overlayView != null) {
			overlayView.stopAnimations();
		}

		AppLog.error("MAP", "Stopped.");
		super.onStop();
	}

	/**
	 * Builds and connects a new client whenever GPS is available. The connection continues in
	 * onConnected, or in onConnectionFailed when it fails.
	 */
	public final void connectLocationClient() {
		if (HomeWorkStore.isGpsAvailable(getActivity()) && getActivity() != null) {
			googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
			googleApiClient.connect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.error("MapFragment", "onDestroy()");
	}

	/**
	 * Converts device tile pixels to station coordinates: low resolution doubles, XHIGH scales by
	 * 2/3, XXHIGH halves, and any other resolution is left unchanged. Division comes first for
	 * XHIGH, so 300 and 301 both give 200.
	 */
	public final int scaleFromDevice(int val) {
		Utils.TileResolution tileResolution = Utils.getTileResolution(getResources(), tileView.getConfig());
		if (tileResolution != Utils.TileResolution.LOW_RES) {
			if (tileResolution == Utils.TileResolution.XHIGH_RES) {
				val = val / 3 * 2;
			} else if (tileResolution == Utils.TileResolution.XXHIGH_RES) {
				val = val / 2;
			}
		} else {
			val = val * 2;
		}
		return val;
	}

	/**
	 * Converts station coordinates to device tile pixels, the inverse of scaleFromDevice: low
	 * resolution halves, XHIGH scales by 3/2 (200 becomes 300), and XXHIGH doubles.
	 */
	public int scaleToDevice(int val) {
		Utils.TileResolution tileResolution = Utils.getTileResolution(getResources(), tileView.getConfig());
		if (tileResolution == Utils.TileResolution.LOW_RES) {
			val = val / 2;
		} else if (tileResolution == Utils.TileResolution.XHIGH_RES) {
			val = val * 3 / 2;
		} else if (tileResolution == Utils.TileResolution.XXHIGH_RES) {
			val = val * 2;
		}
		return val;
	}

	/**
	 * Scans every station on the given map for the smallest |dx|+|dy|; on a tie the first station
	 * seen wins. Without ignoreRange the best match must be within 40 units: a tap at (100,100)
	 * picks a station at (120,115), which is 35 away, but not one at (130,120), which is 50 away.
	 * It returns -1 when nothing is in range, and -2 when the nearest station has info and is not
	 * open.
	 */
	public final int findNearestStation(int actualLeftX, int actualTopY, boolean ignoreRange, int forMap) {
		int retVal = -1;

		DataManager rp = RoutePlannerHolder.getPlanner(forMap);

		int closestStationId = -1;
		float minDiff = Float.MAX_VALUE;

		for (StationInfo station : rp.stations.values()) {
			int stationX = station.x;
			int stationY = station.y;

			float diffX = Math.abs((float) actualLeftX - stationX);
			float diffY = Math.abs((float) actualTopY - stationY);
			float compare = diffX + diffY;

			if (compare < minDiff) {
				minDiff = compare;
				closestStationId = station.id;
			}
		}

		if (ignoreRange || minDiff <= 40) {
			if (!rp.getStationEntry(closestStationId).hasInfo || rp.getStationEntry(closestStationId).isOpen) {
				retVal = closestStationId;
			} else {
				retVal = -2;
			}
		}

		return retVal;
	}

	/**
	 * Returns the map to its plain state: it clears the selection and overlays, closes the station
	 * info panel with its animation or reopens this fragment, and restores the padding.
	 * stationInfoShown is cleared before animateTabs(true) runs, because animateTabs skips a
	 * slide-in while that flag is true.
	 */
	public void resetMapView() {
		selectedStationId = -1;
		updateLayoutMargins();
		clearOverlays();
		refreshOverlays();
		Fragment currentModal = getHomeActivity().getCurrentFragment();
		if (currentModal instanceof StationInfoHoldFragment) {
			((StationInfoHoldFragment) currentModal).closeWithAnimation();
		} else if (!(currentModal instanceof StationMapFragment)){
			getHomeActivity().showFragment("MXMapFragment", null, null);
		}
		stationInfoShown = false;
		getHomeActivity().refreshMenu();
		if (!hasMultipleMaps) {
			if (isSupportedDevice()) {
				mapViewHolder.setPadding(0, tabBarTopOffset, 0, 0);
			} else {
				mapViewHolder.setPadding(0, 150, 0, 0);
			}
		} else {
			adjustCentreForTabs(0);
		}
		animateTabs(true, true);
	}

	public void clearOverlays() {
		overlayView.resetOverlays();
		overlayView.clearLayers();
	}

	/**
	 * Keeps the flag in step when the station info screen comes back, so tab slide-in and margin
	 * updates stay blocked.
	 */
	public void onStationInfoResumed() {
		stationInfoShown = true;
	}

	/**
	 * Opens the info panel for a station on the active map. It records the selection and the panel
	 * state, hides the tabs and margin, fades the overlay 400 ms later and centres the map on the
	 * station.
	 */
	public void openStationInfo(int stationId) {
		selectedStationId = stationId;
		Bundle bundle = new Bundle();
		bundle.putInt("station-id", stationId);
		bundle.putInt("active-map", activeMap);

		getHomeActivity().showFragment("StationInfoHoldFragment", bundle, null);

		stationInfoShown = true;
		new Handler().postDelayed(new HideOverlayTask(this), 400);
		AppLog.info(TAG, "hideTabs");
		animateTabs(false, true);
		animateContentMargin(false, 250, -1);

		AppLog.info("MapFragment", "Station clicked");
		IxteVoHelper.markStationInfoViewed(getHomeActivity());
		centreOnStation(stationId);
		Analytics.logFirebaseEvent("MapView_StationInfo");
		AppLog.info(TAG, "margin = " + ((RelativeLayout.LayoutParams) contentFrame.getLayoutParams()).topMargin);
	}

	/**
	 * Both tab callbacks are ignored while station info is showing, so the panel does not get tabs
	 * drawn over it.
	 */
	@Override
	public void onTabsShow() {
		if (!stationInfoShown) {
			getHomeActivity().refreshMenu();
			animateTabs(true, true);
		}
	}

	@Override
	public void onTabsHide() {
		if (!stationInfoShown) {
			animateTabs(false, true);
		}
	}

	/**
	 * Turns a tap into station coordinates with scaleFromDevice, then multiplies by 2^(zoom-1). At
	 * zoom 1 on an XXHIGH device, a tap at x 600 becomes 300. Stations respond only in portrait:
	 * one with info opens the panel, and one linked to the other service offers a snackbar action.
	 * A miss, or any tap in landscape, clears the selection and closes the panel, and -2 shows the
	 * closed-station message.
	 */
	@Override
	public void onTileTapped(TileView tileView, int x, int y, int zoom) {
		int factor = (int) Math.pow(2.0, zoom - 1);
		int nearestStation = findNearestStation(scaleFromDevice(x) * factor, scaleFromDevice(y) * factor, false, activeMap);
		DataManager rp = RoutePlannerHolder.getPlanner(activeMap);
		if (nearestStation > -1 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			try {
				StationInfo stationInfo  = rp.stations.get(nearestStation);
				if (stationInfo.hasInfo) {
					openStationInfo(nearestStation);
				} else if (stationInfo.linkedToMyTrains) {
					// Prompt to open in mytrains
					if (stationInfoShown) {
						resetMapView();
					}
					selectedStationId = nearestStation;
					Snackbar snackbar = Snackbar.make(snackBarLayout, R.string.open_in_mytrains, Snackbar.LENGTH_LONG);
					snackbar.setAction(android.R.string.yes, new RouteStationClickListener(this, stationInfo, nearestStation));
					snackbar.show();
				}
				showSelectedStationOverlay(nearestStation);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			selectedStationId = -1;
			if (stationInfoShown) {
				resetMapView();
			}
			if (nearestStation== -2) {
				Snackbar.make(snackBarLayout, R.string.station_closed, Snackbar.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Centres the view a third of the visible height below the station, which places the station
	 * that far above the screen centre. Phones jump straight there. Tablets pan in steps: the
	 * distance in pixels divided by 80 gives the step count, used as is from 6 to 29 and clamped
	 * to 5 or 30 outside that range. For example, dx 1200 and dy 900 give 1500/80 = 18 steps.
	 */
	public final void centreOnStation(int selectedStation) {
		MapPoint newCentre = null;
		if (tileView != null) {
			// Sets the pinch zoom first, so the visible rectangle used for the offset matches the
			// final scale.
			updatePinchZoom();

			DataManager rp = RoutePlannerHolder.getPlanner(activeMap);

			int x = rp.getStationX(selectedStation);
			int y = rp.getStationY(selectedStation);
			x = scaleToDevice(x);
			y = scaleToDevice(y);

			int offset = getVisibleOffset();

			AppLog.warn(TAG, "Offset [" + offset + "]");
			int finalY = y + offset;
			AppLog.warn(TAG, "1: x[" + x + "] y[" + y + "] y+centre[" + finalY + "]");

			newCentre = new MapPoint(x + 0, finalY, tileView.getZoomLevel());
		}
		if (tileView != null && newCentre != null) {
			if (getActivity() != null && !Utils.isTablet(getActivity())) {
				if (tileView != null) {
					setMapCentre(newCentre);
				}
			} else {
				MapPoint currentCentre = tileView.getCentre();
				double deltaX_sq =  (currentCentre.x > newCentre.x) ? (currentCentre.x - newCentre.x) : (newCentre.x - currentCentre.x);
				double deltaY_sq =  (currentCentre.y > newCentre.y) ? (currentCentre.y - newCentre.y) : (newCentre.y - currentCentre.y);
				this.targetCentre = newCentre;
				int distance = (int) (Math.sqrt(deltaY_sq * deltaY_sq + deltaX_sq * deltaX_sq) / 80);
				distance = distance < 1 ? 1 : distance;
				if (distance < 30 && distance > 5) {
					maxAnimationSteps = distance;
				} else if (distance < 30) {
					maxAnimationSteps = 5;
				} else {
					maxAnimationSteps = 30;
				}

				animStartCentre = new MapPoint(currentCentre.x, currentCentre.y, currentCentre.z);
				prepareMapAnimation();
				// Reset after prepareMapAnimation and before posting, so the runnable starts from
				// step 0 at animStartCentre.
				animationStep = 0;

				handler.post(animationRunnable);
			}
		}
	}

	/**
	 * postInvalidate lets the redraw be requested from any thread, not only the UI thread.
	 */
	public final void setMapCentre(MapPoint newCentre) {
		if (newCentre != null && tileView != null) {
			tileView.setCentre(newCentre);
			tileView.postInvalidate();
		}
	}

	/**
	 * Lower-resolution tiles get a larger pinch zoom: 2.6 by default, 1.8 for XHIGH and 1.4 for
	 * XXHIGH.
	 */
	public final void updatePinchZoom() {
		Utils.TileResolution tileResolution = Utils.getTileResolution(getResources(), null);
		if (tileResolution == Utils.TileResolution.XXHIGH_RES) {
			tileView.setPinchZoom(1.4f);
		} else if (tileResolution == Utils.TileResolution.XHIGH_RES) {
			tileView.setPinchZoom(1.8f);
		} else {
			tileView.setPinchZoom(2.6f);
		}
		tileView.invalidate();
	}

	/**
	 * A third of the visible height, for example 300 for a rectangle 900 tall; 150 when the tile
	 * view has no visible rectangle yet.
	 */
	public final int getVisibleOffset() {
		int offset;
		Rectangle rc = tileView.getVisibleRectangle();
		if (rc != null) {
			AppLog.warn(TAG, "visible originY[" + rc.origin.y + "] bottom[" + (rc.getBottom()) + "]");
			offset = (rc.getBottom() - rc.origin.y) / 3;
		} else {
			offset = 150;
		}
		return offset;
	}


	/**
	 * Moves the tabs up by a fraction of their height: 0 leaves them in place, 1 hides them fully,
	 * and 0.5 with a 144 px tab sets the top margin to -72.
	 */
	public final void applyTabTranslation(float interpolatedTime) {
		if (tabLayout != null) {
			if (tabLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
				params.topMargin = (int) -(tabLayout.getHeight() * interpolatedTime);
				tabLayout.setLayoutParams(params);
			}
		}
	}

	/**
	 * A finalValue of -1 asks for a derived target: the tab height when growing, and when
	 * shrinking either 0 if the tabs are gone or the inset. The animation starts from the current
	 * top margin, and any running animation is cancelled first so that two animators never write
	 * the margin at once. Each value goes to SlideMarginListener.
	 */
	public final void animateContentMargin(boolean inc, int duration, int finalValue) {
		if (!isSupportedDevice()) {
			return;
		}
		int startValue = 0;
		if (finalValue == -1 && tabLayout != null) {
			finalValue = tabLayout.getHeight();
			if (!inc) {
				if (tabLayout.getVisibility() == View.GONE) {
					finalValue = 0;
				} else {
					finalValue = tabBarTopOffset;
				}
			}
		}
		RelativeLayout.LayoutParams contentParams = ((RelativeLayout.LayoutParams) contentFrame.getLayoutParams());
		startValue = contentParams.topMargin;

		if (marginAnimator != null && (marginAnimator.isStarted() || marginAnimator.isRunning())) {
			marginAnimator.cancel();
		}
		marginAnimator = ValueAnimator.ofInt(startValue, finalValue);
		marginAnimator.addUpdateListener(new SlideMarginListener(this));
		if (inc) {
			marginAnimator.setInterpolator(new DecelerateInterpolator(2));
		} else {
			marginAnimator.setInterpolator(new AccelerateInterpolator());
		}
		marginAnimator.setDuration(duration);
		marginAnimator.start();
		AppLog.info(TAG, "animate content margin [" + startValue + "] to [" + finalValue + "]");
	}

	/**
	 * Per-frame integer deltas and the copied target for the tablet pan; prepareMapAnimation
	 * recomputes them before every step.
	 */
	public MapPoint animCurrentCentre;
	public int stepX = 0;
	public int stepY = 0;

	/**
	 * Copies the target, passes it to TileView.animateCentre and splits the distance into equal
	 * integer steps. Going from x 100 to x 1000 in 18 steps gives 50 per step, and the final frame
	 * then lands exactly on the target.
	 */
	public final void prepareMapAnimation() {
		if (tileView != null && targetCentre != null && animStartCentre != null) {
			MapPoint currentCentre = new MapPoint(targetCentre);
			tileView.animateCentre(currentCentre);
			animCurrentCentre = currentCentre;
			stepX = (animCurrentCentre.x - animStartCentre.x) / maxAnimationSteps;
			stepY = (animCurrentCentre.y - animStartCentre.y) / maxAnimationSteps;
		}
	}

	public final Handler handler = new Handler();
	public int animationStep = 0;
	/**
	 * Each run places the centre at start + step*k, and the frame with k == maxAnimationSteps uses
	 * targetCentre exactly to absorb integer rounding. It posts itself again with no delay until k
	 * passes the maximum, so a pan draws maxAnimationSteps + 1 frames. The zoom stays at the
	 * target's level.
	 */
	public final Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			prepareMapAnimation();

			MapPoint centreStep = new MapPoint();
			if (animationStep == maxAnimationSteps) {
				centreStep.x = targetCentre.x;
				centreStep.y = targetCentre.y;
				centreStep.z = targetCentre.z;
			} else {
				centreStep.x = animStartCentre.x + (stepX * animationStep);
				centreStep.y = animStartCentre.y + (stepY * animationStep);
				centreStep.z = animCurrentCentre.z;
			}

			if (tileView != null) {
				setMapCentre(centreStep);
			}

			animationStep++;
			if (animationStep <= maxAnimationSteps) {
				if (tileView != null) {
					if (handler != null && animationRunnable != null) {
						handler.postDelayed(animationRunnable, 0);
					}
				}
			}
		}
	};

	/**
	 * Only resets the overlay background to the transparent white colour; the layers themselves
	 * are left alone.
	 */
	public final void clearWalkingRoute() {
		if (overlayView != null) {
			if (getActivity() != null) {
				overlayView.setBackgroundColor(getActivity().getColor(R.color.transparent_white));
			}
		}
	}


	@Override
	public void onConnected(Bundle bundle) {
		requestLocationUpdate();
	}

	/**
	 * If neither the GPS nor the network provider is on, the settings dialog is shown instead.
	 * With a connected client and fine-location permission, a single high-accuracy update is
	 * requested and later delivered to onLocationChanged. Without the permission, it asks with
	 * request code 6 so that a grant retries this method. If the client is not connected, nothing
	 * happens.
	 */
	public final void requestLocationUpdate() {
		AppLog.info(TAG, "requesting location");

		LocationManager locService = (LocationManager) SubwayApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		if (locService != null) {
			boolean networkEnabled = locService.isProviderEnabled(LocationManager.GPS_PROVIDER) || locService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!networkEnabled) {
				showLocationSettingsDialog();
			} else if (googleApiClient != null && googleApiClient.isConnected() && getActivity() != null) {
				if ( ContextCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
					LocationRequest request = new LocationRequest();
					request.setNumUpdates(1);
					request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

					if (getActivity() == null
							|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this);
					}
				} else {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
				}
			}
		}
	}

	/**
	 * Builds the enable-location dialog and shows it on the UI thread. locationDialogShown becomes
	 * true once it is showing and goes back to false on yes, no or cancel. Yes also opens the
	 * system location source settings.
	 */
	@SuppressWarnings("deprecation")
	public final void showLocationSettingsDialog() {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

			builder.setTitle(getString(R.string.enable_location_title));
			builder.setMessage(getString(R.string.enable_location_message));
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// To open the Settings
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					locationDialogShown = false;
				}
			});
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					locationDialogShown = false;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialogInterface) {
					locationDialogShown = false;
				}

			});
			final AlertDialog dialog = builder.create();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.show();
					locationDialogShown = true;
				}

			});
		}
	}

	/**
	 * Handles a location fix. It turns off the walking layer and stores the fix for ad use. It
	 * then selects and centres on the station with the smallest HomeWorkStore distance, using
	 * minDiff -1 to mark the first comparison. A fix more than 10000 m (Location.distanceTo
	 * measures in metres) from that station shows the outside-area message.
	 */
	@Override
	public void onLocationChanged(Location location) {

		if (location != null) {
			if (StationMapFragment.walkingRouteActive) {
				StationMapFragment.walkingRouteActive = false;
				if (getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
			}
			AdConfig.lastLocation = location;

			int closestStationId = -1;
			try {
				DataManager rp = RoutePlannerHolder.getPlanner(activeMap);
				int nearestStationId = -1;
				int minDiff = -1;
				for (Integer nextStationId : rp.getStationIds()) {
					StationInfo curStation = rp.getStationEntry(nextStationId);

					// Station coordinates are kept as strings and parsed for every station; a
					// station with a bad value throws, which ends the scan through the catch block
					// below.
					int curDiff = HomeWorkStore.distanceBetween(location.getLatitude(), location.getLongitude(), Double.parseDouble(curStation.latitude), Double.parseDouble(curStation.longitude));
					if (minDiff == -1 || curDiff < minDiff) {
						minDiff = curDiff;
						nearestStationId = nextStationId;
					}
				}
				closestStationId = nearestStationId;
			} catch (Exception e) {
				e.printStackTrace();
			}


			DataManager rp = RoutePlannerHolder.getPlanner(activeMap);
			selectedStationId = closestStationId;
			showSelectedStationOverlay(closestStationId);
			centreOnStation(closestStationId);

			StationInfo stationEntry = rp.getStationEntry(closestStationId);
			Location stationLocation = new Location("station location");
			stationLocation.setLatitude(Double.parseDouble(stationEntry.latitude));
			stationLocation.setLongitude(Double.parseDouble(stationEntry.longitude));
			if (location.distanceTo(stationLocation) > 10000f) {
				Snackbar.make(snackBarLayout, R.string.outside_area_message, Snackbar.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * When the failure can be resolved, the fix-up screen is started from the activity with
	 * request code 1001. Otherwise the standard Google Play services error dialog for the error
	 * code is shown.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(getActivity(), 1001);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			if (getActivity() != null) {
				GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
				instance.getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
			}
		}
	}

	/**
	 * Handles the map menu. Search opens SearchActivity for result 3463 with the active map.
	 * Switch toggles between maps 0 and 1 with 1 - activeMap. Nearest requests a fix, connecting
	 * the client first if needed. Walking toggles the walking-links layer. Items handled here
	 * return true; any other item returns the superclass result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.menu_search) {
			Analytics.logFlurryEvent("Map Search");
			getHomeActivity().closeDrawer();
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			Analytics.setCurrentScreen(this, "Search");
			intent.putExtra("SEARCH_RESULT_TYPE", SearchActivity.SearchType.TYPE_FIND);
			intent.putExtra("INCLUDE_NON_TUBE", true);
			intent.putExtra("SEARCH_ACTIVE_MAP", activeMap);
			startActivityForResult(intent, 3463);
			updatePinchZoom();
		} else if (item.getItemId() == R.id.menu_switch_map) {
			Analytics.logFlurryEvent("Map Switch");
			clearOverlays();
			if (activeMap == 0) {
				Analytics.endTimedEvent("Map Standard");
			} else if (activeMap == 1) {
				Analytics.endTimedEvent("Map Secondary");
			}
			switchMap(1 - activeMap);

		} else if (item.getItemId() == R.id.menu_nearest) {
			Analytics.logFlurryEvent("Map Close Station");

			if (HomeWorkStore.isGpsAvailable(getActivity())) {
				if (googleApiClient != null && googleApiClient.isConnected()) {
					requestLocationUpdate();
				} else {
					connectLocationClient();
				}
			}
		} else if (item.getItemId() == R.id.menu_walking) {
			// The static flag flips before the branch, so the branch below describes the new
			// state.
			walkingRouteActive = !walkingRouteActive;
			if (walkingRouteActive) {

				overlayView.clearLayers();
				TileOverlay tileOverlay = new TileOverlay();
				tileOverlay.activeMap = activeMap;
				tileOverlay.overlayView = overlayView;
				if (tileOverlay.segments == null) {
					tileOverlay.segments = new ArrayList<RouteSegmentView>();
					DataManager rp = RoutePlannerHolder.getPlanner(tileOverlay.activeMap);
					ArrayList<RouteSegment> routeSegments = rp.walkingLinks;
					Set<Integer> stationIds = rp.getStationIds();

					// Keeps only walking links whose two ends are both stations on the active map
					// and whose endpoints are set, so every segment drawn belongs to this map.
					for (RouteSegment routeSegment : routeSegments) {
						if (routeSegment != null && routeSegment.from != null && routeSegment.to != null && stationIds.contains(routeSegment.fromStationId) && stationIds.contains(routeSegment.toStationId)) {
							tileOverlay.segments.add(new RouteSegmentView(SubwayApplication.getAppContext(), routeSegment));
						}
					}

				}
				// Clears existing layers before the walking layer is added, and resets the overlay
				// background while the layer fades in over 500 ms.
				clearWalkingRoute();

				overlayView.addLayer(tileOverlay);

				tileView.invalidate();

				Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
				fadeIn.setDuration(500L);
				overlayView.startAnimation(fadeIn);
				item.setIcon(R.drawable.walk_on);
				if (getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
			} else {
				item.setIcon(R.drawable.walk);
				if (getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
				Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
				fadeOut.setDuration(500L);
				overlayView.startAnimation(fadeOut);
				// Clearing the layers is delayed by the length of the fade so that the layer stays
				// visible while it fades out.
				new Handler().postDelayed(new OverlayRefreshTask(this), 500);
			}

		} else {
			return retValue;
		}
		return true;
	}

	/**
	 * Stops overlay animations, then builds a selection marker at the station's device-scaled
	 * position. Layers are replaced only when the marker position differs from the existing one,
	 * so reselecting the same station keeps the current layers. Replacing them clears every layer,
	 * including the walking layer. The walking flag is also switched off while station info is
	 * showing, and the overlay is always redrawn.
	 */
	public final void showSelectedStationOverlay(int selectedStationId) {

		AppLog.info(TAG, "addSelectedStationOverlay [" + selectedStationId + "]");
		overlayView.stopAnimations();
		DataManager rp = RoutePlannerHolder.getPlanner(activeMap);
		if (selectedStationId != -1) {
			SelectionOverlay overlay = new SelectionOverlay();
			overlay.attach(overlayView);
			int centreX = 0 ;
			int stationX = rp.getStationX(selectedStationId);
			int stationY = rp.getStationY(selectedStationId);
			int absX = scaleToDevice(stationX);
			int absY = scaleToDevice(stationY);
			if (tileView != null) {
				int offset = getVisibleOffset();
				tileView.getZoomLevel();
				int xRibbonOffset = absX + centreX - centreX;
				absY = absY + offset - offset;

				overlay.select(0, xRibbonOffset, absY);
				boolean resetOverlay = true;
				SelectionOverlay existingStationOverlay = overlayView.getSelectedStationOverlay();
				if (existingStationOverlay != null) {
					MapMarker existingOffset = existingStationOverlay.getSelected();
					MapMarker newOffset = overlay.getSelected();
					if (existingOffset != null &&
							existingOffset.x == newOffset.x &&
							existingOffset.y == newOffset.y) {
						resetOverlay = false;
					}
				}

				if (resetOverlay) {
					overlayView.clearLayers();
					overlayView.addLayer(overlay);
					AppLog.info(TAG, "addSelectedStationOverlay [" + selectedStationId + "] show");
				}
			}
		}
		if (walkingRouteActive && stationInfoShown) {
			walkingRouteActive = false;
			if (getActivity() != null) {
				getActivity().invalidateOptionsMenu();
			}
		}
		overlayView.redraw();
	}


	/**
	 * Clears the menu before inflating it so that items are not duplicated when the menu is
	 * rebuilt. The walking icon follows the static flag.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
		AppLog.info("MapFragment", "onCreateOptionsMenu()");
		MenuItem walkingItem = menu.findItem(R.id.menu_walking);
		if (walkingRouteActive) {
			walkingItem.setIcon(Utils.getDrawable(R.drawable.walk_on));
		} else {
			walkingItem.setIcon(Utils.getDrawable(R.drawable.walk));
		}
	}

	/**
	 * Search shows only in portrait. Both branches of the maps check hide the switch-map item; its
	 * icon is still set for maps 0 and 1.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		if (searchItem != null) {
			searchItem.setIcon(Utils.getDrawable(R.drawable.search));
			HomeActivity homeActivity = getHomeActivity();
			if (homeActivity != null && homeActivity.isPortrait()) {
				searchItem.setVisible(true);
			} else {
				searchItem.setVisible(false);
			}
		}

		MenuItem switchMapItem = menu.findItem(R.id.menu_switch_map);
		JSONArray mapsConfig = ConfigManager.getInstance().mapsConfig;

		if (mapsConfig == null || (mapsConfig.length() == 1 && switchMapItem != null)) {
			switchMapItem.setVisible(false);
		} else if (switchMapItem != null) {
			switchMapItem.setVisible(false);
		}
		if (switchMapItem != null) {
			if (activeMap == 0) {
				switchMapItem.setIcon(R.drawable.night_mode);
			} else if (activeMap == 1) {
				switchMapItem.setIcon(R.drawable.colour);
			}

		}

		MenuItem nearestItem = menu.findItem(R.id.menu_nearest);
		if (nearestItem != null) {
			nearestItem.setIcon(Utils.getDrawable(R.drawable.location));
		}
	}

}
