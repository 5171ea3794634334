/*
 * Manages two ad-related setups through static methods: switching a fixed set of manifest
 * components between enabled states, and starting the MoPub SDK once while remembering every
 * caller waiting for it. setOguryManifestState resolves each component against the given context
 * and asks PackageManager to change only those whose current setting differs from the requested
 * one. initMopub reads AdConfig for the banner id and an optional Fyber app id, and builds the SDK
 * configuration. It then either answers the caller at once or parks its callback in the shared
 * pendingCallbacks list until the SDK's initialisation listener drains it.
 */
package app.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.ogury.analytics.activity.SBActivity;
import com.ogury.analytics.receiver.AlarmReceiver;
import com.ogury.analytics.receiver.BluetoothReceiver;
import com.ogury.analytics.receiver.BootCompletedReceiver;
import com.ogury.analytics.receiver.CarrierConfigChangedReceiver;
import com.ogury.analytics.receiver.EventReminderReceiver;
import com.ogury.analytics.receiver.NextAlarmClockChangedReceiver;
import com.ogury.analytics.receiver.PackageFullyRemovedReceiver;
import com.ogury.analytics.receiver.TimeSetReceiver;
import com.ogury.analytics.receiver.UserPresentReceiver;
import com.ogury.analytics.service.SMJobService;
import com.ogury.analytics.service.SdkJobService;
import com.ogury.analytics.service.SdkService;
import com.ogury.cm.ConsentActivity;

import io.presage.common.profig.schedule.ProfigAlarmReceiver;
import io.presage.common.profig.schedule.ProfigJobService;
import io.presage.common.profig.schedule.ProfigSyncIntentService;
import io.presage.interstitial.ui.InterstitialActivity;
import io.presage.interstitial.ui.InterstitialAndroid8RotableActivity;
import io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity;
import io.presage.mraid.browser.Android8AndLaterShortcutActivity;
import io.presage.mraid.browser.ShortcutActivity;

import app.analytics.Analytics;
import app.mediation.FyberNetwork;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsManager {

    /**
     * Tag passed to DebugLog for every message logged in this class.
     */
    public final static String logTag = "r";

    /**
     * Callbacks of callers that asked for MoPub before it finished initialising. The list is
     * shared by all calls and is emptied only inside the initialisation listener, after each
     * queued callback has run.
     */
    public static ArrayList<InitCallback> pendingCallbacks = new ArrayList<>();

    /**
     * Only logs the requested state; it reads and changes no component settings.
     */
    public static void setFanManifestState(int state) {
        DebugLog.log(logTag, "changeFanManifestState state[" + state + "]");
    }

    /**
     * Brings each listed component to the given enabled state, where state is expected to be one
     * of the PackageManager COMPONENT_ENABLED_STATE_ values. Components whose setting already
     * equals state are skipped, so repeating a call writes nothing. The application context both
     * qualifies every ComponentName with this app's package and supplies the PackageManager.
     */
    public static void setOguryManifestState(Context application, int state) {
        DebugLog.log(logTag, "changeOguryManifestState state[" + state + "]");

        // Ogury
        ComponentName oguryPresageAlarmReceiver = new ComponentName(application, ProfigAlarmReceiver.class);
        ComponentName oguryPresageSyncService = new ComponentName(application, ProfigSyncIntentService.class);
        ComponentName oguryPresageJobService = new ComponentName(application, ProfigJobService.class);
        ComponentName oguryPresageInterstitialActivity = new ComponentName(application, InterstitialActivity.class);
        ComponentName oguryPresageTransparentActivity = new ComponentName(application, InterstitialAndroid8TransparentActivity.class);
        ComponentName oguryPresageRotableActivity = new ComponentName(application, InterstitialAndroid8RotableActivity.class);
        ComponentName oguryPresageShortcutActivity = new ComponentName(application, ShortcutActivity.class);
        ComponentName oguryPresageAndroid8ShortcutActivity = new ComponentName(application, Android8AndLaterShortcutActivity.class);
        ComponentName oguryPresageConsentActivity = new ComponentName(application, ConsentActivity.class);
        ComponentName oguryPresageUserPresentReceiver = new ComponentName(application, UserPresentReceiver.class);
        ComponentName oguryPresageBootCompletedReceiver = new ComponentName(application, BootCompletedReceiver.class);
        ComponentName oguryPresageTimeSetReceiver = new ComponentName(application, TimeSetReceiver.class);
        ComponentName oguryPresageCarrierConfigReceiver = new ComponentName(application, CarrierConfigChangedReceiver.class);
        ComponentName oguryPresageNextAlarmReceiver = new ComponentName(application, NextAlarmClockChangedReceiver.class);
        ComponentName oguryPresageEventReminderReceiver = new ComponentName(application, EventReminderReceiver.class);
        ComponentName oguryPresageBluetoothReceiver = new ComponentName(application, BluetoothReceiver.class);
        ComponentName oguryPresagePackageRemovedReceiver = new ComponentName(application, PackageFullyRemovedReceiver.class);
        ComponentName oguryPresageAnalyticsAlarmReceiver = new ComponentName(application, AlarmReceiver.class);
        ComponentName oguryPresageActivityScoreboard = new ComponentName(application, SBActivity.class);
        ComponentName oguryPresageServiceSdk = new ComponentName(application, SdkService.class);
        ComponentName oguryPresageJobServiceSdk = new ComponentName(application, SdkJobService.class);
        ComponentName oguryPresageJobServiceSm = new ComponentName(application, SMJobService.class);


        // Each check below compares the stored setting before writing. A component that was never
        // changed reports COMPONENT_ENABLED_STATE_DEFAULT. For example, a first call with
        // COMPONENT_ENABLED_STATE_DISABLED writes it, while a later call with the same value finds
        // it already disabled and skips it.
        PackageManager pm = application.getPackageManager();
        // DONT_KILL_APP keeps the running app process alive while the component setting changes;
        // the same flag is used for every component below.
        if (pm.getComponentEnabledSetting(oguryPresageAlarmReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageAlarmReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageSyncService) != state)
            pm.setComponentEnabledSetting(oguryPresageSyncService,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageJobService) != state)
            pm.setComponentEnabledSetting(oguryPresageJobService,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageInterstitialActivity) != state)
            pm.setComponentEnabledSetting(oguryPresageInterstitialActivity,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageTransparentActivity) != state)
            pm.setComponentEnabledSetting(oguryPresageTransparentActivity,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageRotableActivity) != state)
            pm.setComponentEnabledSetting(oguryPresageRotableActivity,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageShortcutActivity) != state)
            pm.setComponentEnabledSetting(oguryPresageShortcutActivity,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageAndroid8ShortcutActivity) != state)
            pm.setComponentEnabledSetting(oguryPresageAndroid8ShortcutActivity,
                    state,
                    PackageManager.DONT_KILL_APP);

        // The remaining checks follow the same compare-then-write pattern for the other receivers,
        // activities and services. A new component needs both a ComponentName above and a block of
        // its own here.
        if (pm.getComponentEnabledSetting(oguryPresageConsentActivity) != state)
            pm.setComponentEnabledSetting(oguryPresageConsentActivity,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageUserPresentReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageUserPresentReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageBootCompletedReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageBootCompletedReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageTimeSetReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageTimeSetReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageCarrierConfigReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageCarrierConfigReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageNextAlarmReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageNextAlarmReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageEventReminderReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageEventReminderReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageBluetoothReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageBluetoothReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresagePackageRemovedReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresagePackageRemovedReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageAnalyticsAlarmReceiver) != state)
            pm.setComponentEnabledSetting(oguryPresageAnalyticsAlarmReceiver,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageActivityScoreboard) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityScoreboard,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageServiceSdk) != state)
            pm.setComponentEnabledSetting(oguryPresageServiceSdk,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageJobServiceSdk) != state)
            pm.setComponentEnabledSetting(oguryPresageJobServiceSdk,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageJobServiceSm) != state)
            pm.setComponentEnabledSetting(oguryPresageJobServiceSm,
                    state,
                    PackageManager.DONT_KILL_APP);
    }

    /**
     * Notified once MoPub is ready; onComplete may run immediately on the calling thread or later
     * from the SDK's initialisation listener.
     */
    public interface InitCallback {
        void onComplete();
    }

    /**
     * Starts MoPub if needed and arranges for callback to run when it is ready. With no banner id
     * configured it only logs a Firebase warning and never calls callback, so callers must not
     * wait on it in that case. The banner id is also the ad unit id given to
     * SdkConfiguration.Builder.
     */
    public static void initMopub(Context context, InitCallback callback) {

        if (AdConfig.bannerId == null) {
            Analytics.logFirebaseEvent("WARNING_mopub_banner_id_null_init");
        } else {
            DebugLog.log(logTag, "initialiseMopub");

            // Checked on every call: once the SDK reports itself initialised, later callers get
            // their callback straight away and nothing is queued.
            final boolean isMopubInitialised = MoPub.isSdkInitialized();
            if (isMopubInitialised) {
                DebugLog.log(logTag, "Mopub SDK already initialised");
                callback.onComplete();
            } else {
                // A second call made while initialisation is still running also reaches this
                // branch, queues its callback and calls initializeSdk again. Whichever
                // initialisation listener fires first runs every queued callback, including those
                // from later calls.
                DebugLog.log(logTag, "Mopub SDK not initialised");
                // Callbacks queued here run once the SDK finishes initialising
                pendingCallbacks.add(callback);

                SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(AdConfig.bannerId);

                // Fyber is added only when the app id is non-null and non-empty; otherwise no
                // Fyber settings enter the configuration.
                if (AdConfig.fyberAppId != null && AdConfig.fyberAppId.length() > 0) {
                    DebugLog.log(logTag, "Mopub SDK adding Fyber");

                    // The settings map carries the app id under the key appID. It is registered
                    // under FyberNetwork's class name, the same name given to
                    // withAdditionalNetwork, so both entries refer to one adapter.
                    final String FYBER_APP_ID_KEY = "appID";
                    HashMap<String, String> fyberConfig = new HashMap<>();
                    fyberConfig.put(FYBER_APP_ID_KEY, AdConfig.fyberAppId);
                    configBuilder.withAdditionalNetwork(FyberNetwork.class.getName());
                    configBuilder.withMediatedNetworkConfiguration(FyberNetwork.class.getName(), fyberConfig);
                }

                MoPub.initializeSdk(
                        context,
                        configBuilder.build(),
                        new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                DebugLog.log(logTag, "Mopub SDK onInitializationFinished");
                                // Callbacks run in the order they were queued. The list is cleared
                                // only after all of them have run, so this listener neither skips
                                // any callback nor runs one twice.
                                for (InitCallback callback : pendingCallbacks) {
                                    callback.onComplete();
                                }
                                pendingCallbacks.clear();
                            }
                        });
            }
        }
    }

}
