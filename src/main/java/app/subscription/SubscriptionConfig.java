/*
 * Reads the subscription screen format JSON from app preferences and exposes it per plan slot
 * (left, center, right). getPlan wraps one slot's object in a PlanConfig, and isValidConfiguration
 * accepts the config only when some slot has an android_id. Every call re-reads and re-parses the
 * preference string.
 */
package app.subscription;

import app.network.servertest.AppLog;
import app.config.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionConfig
{
    public static final String TAG = "g0";


    public interface SkuListener
    {
    }

    /**
     * Returns null when the config is empty, is not valid JSON, lacks the selector, or holds a
     * non-object under it, since getJSONObject throws JSONException in those cases.
     */
    public static PlanConfig getPlan(String selector)
    {
        String configJson = getRemoteConfigString();
        if (configJson != null && configJson.length() > 0) {
            PlanConfig plan = new PlanConfig();
            try {
                JSONObject root = new JSONObject(configJson);
                plan.json = root.getJSONObject(selector);
                return plan;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getRemoteConfigString()
    {
        return AppPreferences.getInstance().config.getString("subscription_screen_format");
    }

    public static boolean isValidConfiguration()
    {

        String configJson = getRemoteConfigString();
        if (configJson != null && configJson.length() > 0) {
            try {
                JSONObject root = new JSONObject(configJson);
                // Having a slot key is not enough: true is returned only when some slot's plan has
                // an android_id, so {"left":{}} fails while {"left":{},"right":{"android_id":"x"}}
                // passes.
                if (root.has("left") || root.has("center") || root.has("right")) {
                    AppLog.log(TAG, "isValidConfiguration remotes are valid");

                    PlanConfig left = getPlan("left");
                    PlanConfig center = getPlan("center");
                    PlanConfig right = getPlan("right");

                    if (left != null && left.hasAndroidId() == true)
                    {
                        return true;
                    }

                    if (center != null && center.hasAndroidId() == true)
                    {
                        return true;
                    }

                    if (right != null && right.hasAndroidId() == true)
                    {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppLog.log(TAG, "isValidConfiguration failed");
        return false;
    }

    public static class PlanConfig
    {
        /**
         * Set by getPlan before the instance is returned; the getters dereference it without a
         * null check.
         */
        public JSONObject json = null;


        public String    getAnalyticProductId()
        {
            // optString returns its empty default when the key is absent, and the boolean getters
            // below default to false.
            return json.optString("analytic_product_id");
        }

        public String    getAndroidId()
        {
            return json.optString("android_id");
        }

        public boolean  isShowMonthlyBreakdown()
        {
            return json.optBoolean("show_monthly_breakdown", false);
        }

        public boolean  isShowPopular()
        {
            return json.optBoolean("show_popular", false);
        }

        public boolean  isSelected()
        {
            return json.optBoolean("selected", false);
        }

        public boolean hasAndroidId()
        {
            return json.has("android_id");
        }
    }
}
