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

    public final static String logTag = "r";

    public static ArrayList<InitCallback> pendingCallbacks = new ArrayList<>();

    public static void setFanManifestState(int state) {
        DebugLog.log(logTag, "changeFanManifestState state[" + state + "]");
    }

    public static void setOguryManifestState(Context application, int state) {
        DebugLog.log(logTag, "changeOguryManifestState state[" + state + "]");

        // Ogury
        ComponentName oguryPresageAlarmReceiver = new ComponentName(application, ProfigAlarmReceiver.class);
        ComponentName oguryPresageSyncService = new ComponentName(application, ProfigSyncIntentService.class);
        ComponentName oguryPresageJobService = new ComponentName(application, ProfigJobService.class);
        ComponentName oguryPresageActivityT1 = new ComponentName(application, InterstitialActivity.class);
        ComponentName oguryPresageActivityT2 = new ComponentName(application, InterstitialAndroid8TransparentActivity.class);
        ComponentName oguryPresageActivityT3 = new ComponentName(application, InterstitialAndroid8RotableActivity.class);
        ComponentName oguryPresageActivityT4 = new ComponentName(application, ShortcutActivity.class);
        ComponentName oguryPresageActivityT5 = new ComponentName(application, Android8AndLaterShortcutActivity.class);
        ComponentName oguryPresageActivityT6 = new ComponentName(application, ConsentActivity.class);
        ComponentName oguryPresageReceiver1 = new ComponentName(application, UserPresentReceiver.class);
        ComponentName oguryPresageReceiver2 = new ComponentName(application, BootCompletedReceiver.class);
        ComponentName oguryPresageReceiver3 = new ComponentName(application, TimeSetReceiver.class);
        ComponentName oguryPresageReceiver4 = new ComponentName(application, CarrierConfigChangedReceiver.class);
        ComponentName oguryPresageReceiver5 = new ComponentName(application, NextAlarmClockChangedReceiver.class);
        ComponentName oguryPresageReceiver6 = new ComponentName(application, EventReminderReceiver.class);
        ComponentName oguryPresageReceiver7 = new ComponentName(application, BluetoothReceiver.class);
        ComponentName oguryPresageReceiver8 = new ComponentName(application, PackageFullyRemovedReceiver.class);
        ComponentName oguryPresageReceiver9 = new ComponentName(application, AlarmReceiver.class);
        ComponentName oguryPresageActivityScoreboard = new ComponentName(application, SBActivity.class);
        ComponentName oguryPresageServiceSdk = new ComponentName(application, SdkService.class);
        ComponentName oguryPresageJobServiceSdk = new ComponentName(application, SdkJobService.class);
        ComponentName oguryPresageJobServiceSm = new ComponentName(application, SMJobService.class);


        PackageManager pm = application.getPackageManager();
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
        if (pm.getComponentEnabledSetting(oguryPresageActivityT1) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityT1,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageActivityT2) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityT2,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageActivityT3) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityT3,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageActivityT4) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityT4,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageActivityT5) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityT5,
                    state,
                    PackageManager.DONT_KILL_APP);

        if (pm.getComponentEnabledSetting(oguryPresageActivityT6) != state)
            pm.setComponentEnabledSetting(oguryPresageActivityT6,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver1) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver1,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver2) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver2,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver3) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver3,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver4) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver4,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver5) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver5,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver6) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver6,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver7) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver7,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver8) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver8,
                    state,
                    PackageManager.DONT_KILL_APP);
        if (pm.getComponentEnabledSetting(oguryPresageReceiver9) != state)
            pm.setComponentEnabledSetting(oguryPresageReceiver9,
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

    public interface InitCallback {
        void onComplete();
    }

    public static void initMopub(Context context, InitCallback callback) {

        if (AdConfig.bannerId == null) {
            Analytics.logFirebaseEvent("WARNING_mopub_banner_id_null_init");
        } else {
            DebugLog.log(logTag, "initialiseMopub");

            final boolean isMopubInitialised = MoPub.isSdkInitialized();
            if (isMopubInitialised) {
                DebugLog.log(logTag, "Mopub SDK already initialised");
                callback.onComplete();
            } else {
                DebugLog.log(logTag, "Mopub SDK not initialised");
                // Callbacks queued here run once the SDK finishes initialising
                pendingCallbacks.add(callback);

                SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(AdConfig.bannerId);

                if (AdConfig.fyberAppId != null && AdConfig.fyberAppId.length() > 0) {
                    DebugLog.log(logTag, "Mopub SDK adding Fyber");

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
