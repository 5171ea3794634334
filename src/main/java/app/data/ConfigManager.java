/*
 * Lazily builds one shared instance that reads the bundled configuration/views.json asset and
 * keeps its "maps" array, so map settings can be fetched by index. Other values come from app
 * resources or are written to the AboutPreferences shared preferences.
 */
package app.data;

import android.content.Context;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.utils.Utils;

public class ConfigManager {
    public static ConfigManager instance;
    public JSONArray mapsConfig;

    public ConfigManager() {
        super();
        AppLog.info("ConfigManager", "Creating ConfigManager.");
    }

    /**
     * Synchronized so concurrent first calls still create a single instance. If loading the asset
     * throws, the error is printed and the instance is stored anyway with mapsConfig left null,
     * and later calls do not retry the load.
     */
    public static synchronized ConfigManager getInstance() {
        if (ConfigManager.instance == null) {
            ConfigManager.instance = new ConfigManager();
            try {
                ConfigManager.instance.loadViews();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ConfigManager.instance;
    }

    public String getPrimaryScheme() {
        return SubwayApplication.getAppContext().getString(R.string.primary_scheme);
    }

    /**
     * An index outside the maps array makes getJSONObject throw JSONException, so the method
     * returns null in that case.
     */
    public JSONObject getMap(int mapIndex) {
        try {
            return mapsConfig.getJSONObject(mapIndex);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces mapsConfig with the asset's "maps" array. It throws if the asset cannot be opened
     * or if the JSON has no maps key.
     */
    public final void loadViews() throws JSONException, IOException {
        String views = Utils.readStream(SubwayApplication.getAppContext().getAssets().open("configuration/views.json"));
        mapsConfig = new JSONObject(views).getJSONArray("maps");
    }

    public void setUberPreferenceSupported(boolean supported) {
        SubwayApplication.getAppContext().getSharedPreferences("AboutPreferences", Context.MODE_PRIVATE).edit().putBoolean("UberPreferenceSupported", supported).apply();
    }
}
