package app.analytics;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;
import java.util.Map;

import app.common.HomeWorkStore;
import app.data.ConfigManager;
import app.util.MessageBuilder;
import app.network.servertest.AppLog;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;

/**
 * Analytics code kept together to have all analytics logs in one place
 * (Flurry, Firebase Analytics and Crashlytics).
 */
public final class Analytics {
	// Whether this build may use analytics at all
	public static boolean enabledByBuild = true;
	// User's analytics preference
	public static boolean analyticsEnabled = true;
	// Internal FLURRY api key
	public static String flurryApiKey = "";
	// Firebase analytics
	public static FirebaseAnalytics firebaseAnalytics;

	/*-------------------------------------------------------------------------------------------*/
	/*--------------------------------------------- PUBLIC ----------------------------------------*/
	/*-------------------------------------------------------------------------------------------*/

	/**
	 * Check if Analytics enabled
	 *
	 * @return Boolean true if enabled
	 */
	public static boolean isEnabled() {
		try {
			// Dev and CA release builds never report analytics
			if ("3.1.6".toLowerCase(Locale.ROOT).contains("dev") || "3.1.6".toLowerCase(Locale.ROOT).contains("ca-")) {
				AppLog.info("Analytics", "Analytics disabled for Dev or CA release build (version name is 3.1.6)");
				return false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return (enabledByBuild && analyticsEnabled);
	}

	/**
	 * Catch incoming calls to endTimedEvent()
	 *
	 * @param event Event identifier
	 */
	public static void endTimedEvent(final String event) {
		if (isEnabled()) {
			FlurryAgent.endTimedEvent(event);
		}
	}

	/**
	 * Load in analytics enabled preference
	 */
	public static boolean loadAnalyticsEnabled(final Context context) {
		analyticsEnabled = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).getBoolean("AnalyticsEnabled", true);
		return analyticsEnabled;
	}


	/**
	 * Initialisation of the API
	 */
	public static void init(final Context context) {

		// Exit immediately if this build does not use analytics
		if (!enabledByBuild) {
			return;
		}

		ConfigManager.getInstance();
		flurryApiKey = SubwayApplication.getAppContext().getApplicationContext().getString(R.string.flurry_key);

		// Load in analytics preference
		loadAnalyticsEnabled(context);

		// If analytics switch set to 'on', then init analytics libraries
		if (isEnabled()) {
			new FlurryAgent.Builder()
					.withLogEnabled(false)
					.withCaptureUncaughtExceptions(false)
					.build(context, flurryApiKey);
			// Disable Flurry location based reporting when location is not allowed
			if (!HomeWorkStore.isLocationAllowed(context, true)) {
				FlurryAgent.setReportLocation(false);
			}

			// Also init dependant libraries
			initFirebase(context);
		}

		updateCrashlyticsCollection();
	}

	/**
	 * Enable/Disable Crashlytics collection
	 */
	public static void updateCrashlyticsCollection() {
		if (!isEnabled()) {
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
		} else {
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		}
	}


	/**
	 * Catch incoming calls to logEvent() and forward to Flurry if isEnabled()
	 *
	 * @param event Event identifier
	 */
	public static void logFlurryEvent(final String event) {
		if (isEnabled()) {
			FlurryAgent.logEvent(event);
		}
	}

	/**
	 * Catch incoming calls to logEvent(String, Map<String, String>) and forward to Flurry if
	 * isEnabled()
	 * @param event Event identifier
	 * @param params Parameter hash-map
	 */
	public static void logFlurryEventWithParams(final String event, final Map<String, String> params) {
		if (isEnabled()) {
			FlurryAgent.logEvent(event, params);
		}
	}

	/**
	 * Catch incoming calls to logEvent(String, Map<String, String>, boolean) and forward to Flurry
	 * if isEnabled()
	 * @param event Event identifier
	 * @param params Parameter hash-map
	 * @param timed Toggle timing
	 */
	public static void logFlurryEventWithParamsTimed(final String event, final Map<String, String> params, final boolean timed) {
		if (isEnabled()) {
			FlurryAgent.logEvent(event, params, timed);
		}
	}

	/**
	 * Catch incoming calls to logEvent(String, boolean) and forward to Flurry if isEnabled()
	 * @param event Event identifier
	 * @param timed Toggle timing
	 */
	public static void logFlurryEventTimed(final String event, final boolean timed) {
		if (isEnabled()) {
			FlurryAgent.logEvent(event, timed);
		}
	}


	/*-------------------------------------------------------------------------------------------*/
	/*------------------------------------- FIREBASE EVENTS ----------------------------------*/
	/*-------------------------------------------------------------------------------------------*/


	/**
	 * Catch incoming calls to logEvent() and forward to FireBase
	 * Empty bundle version
	 *
	 * @param event Event identifier
	 */
	public static void logFirebaseEvent(final String event) {
		if (isEnabled()) {
			if (null != firebaseAnalytics) {
				firebaseAnalytics.logEvent(event, new Bundle());
			}
		}
	}

	/**
	 * Catch incoming calls to logEvent() and forward to FireBase
	 * Bundle version
	 *
	 * @param event Event identifier
	 * @param bundle Parameter hash-bundle
	 */
	public static void logFirebaseEventWithBundle(final String event, final Bundle bundle) {
		if (isEnabled()) {
			if (null != firebaseAnalytics) {
				firebaseAnalytics.logEvent(event, bundle);
			}
		}
	}

	/**
	 * Catch incoming calls to logEvent() and forward to FireBase
	 * Single string version
	 *
	 * @param event Event identifier
	 * @param key   Parameter key
	 * @param val   Parameter value
	 */
	public static void logFirebaseEventWithValue(final String event, final String key, final String val) {
		if (isEnabled()) {
			if (null != firebaseAnalytics) {
				final Bundle b = MessageBuilder.bundleOf(key, val);
				firebaseAnalytics.logEvent(event, b);
			}
		}
	}

	/**
	 * Write result from journey plan search results screen
	 *
	 * @param duration Result time
	 * @param select Index of select route result
	 * @param method Selected result
	 */
	public static void logJourneyPlanResultSelect(String duration, int select, String method) {
		if (isEnabled() == false) {
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putString("result_time", duration);
		bundle.putInt("select", select);
		bundle.putString("selected_result", method);
		logFirebaseEventWithBundle("JourneyPlan_Result_Select", bundle);
	}


	public static void setCurrentScreen(final Fragment fragment, final String screenName) {
		if (isEnabled() && firebaseAnalytics != null && fragment.getActivity() != null) {
			firebaseAnalytics.setCurrentScreen(fragment.getActivity(), screenName, screenName);
		}
	}

	/**
	 * Log an event to FireBase and write it to the app log
	 *
	 * @param event Event identifier
	 */
	public static void logFirebaseEventLogged(final String event, final Bundle bundle) {

		if (isEnabled() == false) {
			return;
		}
		if (null != firebaseAnalytics) {
			firebaseAnalytics.logEvent(event, bundle);
			AppLog.debug("Analytics", "firebaseAnalytics.logEvent(" + event + ")");
		}
	}

	/**
	 * Sets state of Analytics switch from Settings
	 *
	 * @param state Analytics enabled state
	 */
	public static void setAnalyticsEnabled(final Context context, final boolean state) {
		// Save toggle state
		final SharedPreferences.Editor editor = context.getSharedPreferences("Analytics", Context.MODE_PRIVATE).edit();
		editor.putBoolean("AnalyticsEnabled", state);
		editor.apply();

		// The loadAnalyticsEnabled will set our internal analyticsEnabled flag, which will then be used to re-configure Crashlytics.
		loadAnalyticsEnabled(context);
		updateCrashlyticsCollection();

		FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(state);
	}

	/**
	 * Enable Analytics via Settings Switch
	 */
	public static void enableAnalytics(final Context context) {
		// Trigger preference... then immediately trigger initialisation.
		setAnalyticsEnabled(context, true);
		init(context);
	}

	public static void initFirebase(final Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Set a Firebase user property
	 *
	 * @param propertyToSet User property name
	 * @param valueToSet    User property value to assign
	 */
	public static void setFirebaseUserProperty(final String propertyToSet, final String valueToSet) {
		if (false == isEnabled()) {
			return;
		}

		if (null != firebaseAnalytics) {
			firebaseAnalytics.setUserProperty(propertyToSet, valueToSet);

			AppLog.debug("Analytics", "firebaseAnalytics.setUserProperty(" + propertyToSet + "," + valueToSet + ")");
		}
	}

	/**
	 * Reports the location permission state as a user property
	 */
	public static void logLocationPermission(final Activity activity) {
		String userProperty;

		if (HomeWorkStore.hasLocationPermission()) {
			userProperty = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? "in_use" : "always";
		} else {
			userProperty = !activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
					? "denied_always" : "denied";
		}

		setFirebaseUserProperty("Location_Permission", userProperty);
	}
}
