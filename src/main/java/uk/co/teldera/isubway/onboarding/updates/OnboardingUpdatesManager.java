/*
 * Loads the updates-onboarding config once from a bundled JSON asset, builds the list of screens
 * to show, and tracks in shared preferences which config version was already seen. getInstance
 * creates and fills the single shared instance, hasUnseenUpdates compares the stored version with
 * the loaded one, and saveVersion stores the loaded one.
 */
package uk.co.teldera.isubway.onboarding.updates;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.model.AdvertManager;
import uk.co.teldera.isubway.utils.Utils;

public class OnboardingUpdatesManager {

    public JSONObject config;
    public static OnboardingUpdatesManager instance = null;

    public int version;
    public ArrayList<OnBoardingUpdatesScreenType> screenTypes;
    public JSONArray screens;

    public static OnboardingUpdatesManager getInstance() {
        if( instance == null ) {
            instance = new OnboardingUpdatesManager();
            // A load failure is only printed, and the instance is still kept, so later calls
            // return it with whatever fields got set; screenTypes stays null if loadConfig throws.
            try {
                instance.loadConfig();
                instance.screenTypes = new ArrayList<>();
                // Adds one What's New screen per config entry; a missing screens array makes this
                // throw, leaving the list empty with no Remove Ads screen.
                for( int i = 0 ; i < instance.screens.length() ; i++){
                    instance.screenTypes.add( OnBoardingUpdatesScreenType.WHATS_NEW  );
                }

                if( !BillingHandler.getInstance().hasPurchases()) {
                    instance.screenTypes.add( OnBoardingUpdatesScreenType.REMOVE_ADS  );
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }

        return( instance );
    }

    public final void loadConfig() throws JSONException , IOException {
        String json = Utils.readStream(SubwayApplication.getAppContext().getAssets().open("onboarding/onboardingUpdates.json"));
        config = new JSONObject( json );
        JSONObject versionJSON = config.optJSONObject( "version");
        // A missing version object makes this line throw, so version stays 0 and screens stays
        // null.
        version = versionJSON.optInt("versionNumber" , 0);
        screens = config.optJSONArray( "screens");
    }

    public enum OnBoardingUpdatesScreenType{
        WHATS_NEW,
        REMOVE_ADS
    }

    public void saveVersion() {
        AdvertManager.onAppOpenedFromDeepLink();
        Context context = SubwayApplication.getAppContext();
        SharedPreferences sp = context.getSharedPreferences("ONBOARDING_UPDATES_MANAGER_PREFS",Context.MODE_PRIVATE);
        sp.edit().putInt("ONBOARDING_UPDATES_VERSION_NUM",version).apply();
    }

    /** Whether this version has pages that saveVersion() has not yet marked seen. */
    public boolean hasUnseenUpdates() {
        Context context = SubwayApplication.getAppContext();
        int seenVersion = context.getSharedPreferences("ONBOARDING_UPDATES_MANAGER_PREFS", Context.MODE_PRIVATE).getInt("ONBOARDING_UPDATES_VERSION_NUM", 0);
        // Stored 3 with config version 4 gives true until saveVersion stores 4; before any save
        // the stored value reads as 0.
        return screens != null && screens.length() > 0 && seenVersion != version;
    }

}
