package uk.co.teldera.isubway.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import app.analytics.Analytics;
import app.data.UberTimeComparator;
import app.data.ConfigManager;
import app.network.servertest.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.comms.HttpRequest;

public class UberManager implements HttpRequest.RequestListener
{
    public final ArrayList<UberPrice> uberPrices = new ArrayList<>();
    public static UberManager instance;

    public static class UberPrice
    {
        /**
         * Copied from the integer "duration" field of each price entry.
         */
        public int duration;
        /**
         * Kept as a string because the reply may carry "null" or an empty value. `priceComparator`
         * overwrites such values with the text of Integer.MAX_VALUE.
         */
        public String lowEstimate;
        public String highEstimate;
        public String displayName;
        public String productId;
        public float surgeMultiplier;
        public String estimate;
        public String currencyCode;
    }

    public static class UberLabel
    {
        public String text;
    }

    /**
     * Being an inner, non-static class, each UberTime holds a reference to an UberManager, so it
     * can only be built from instance code such as `onSuccess`.
     */
    public class UberTime
    {
        public int estimate;
    }

    /**
     * The method is synchronized, so two threads making the first call at once still share one
     * manager.
     */
    public synchronized static UberManager getInstance()
    {
        if (instance == null)
        {
            instance = new UberManager();
        }

        return instance;
    }

    public static boolean isUberSupported()
    {
        // Throws NullPointerException when the config manager is not available; otherwise it
        // returns false.
        Objects.requireNonNull(ConfigManager.getInstance());
        return false;
    }

    public static boolean isUberPreferenceSupported()
    {
        // Reads "UberPreferenceSupported" from the private "AboutPreferences" file, and an absent
        // key counts as true.
        SharedPreferences prefs = SubwayApplication.getAppContext().getSharedPreferences("AboutPreferences", Context.MODE_PRIVATE);
        return prefs.getBoolean("UberPreferenceSupported", true);
    }

    public static boolean isUberInstalled()
    {
        try
        {
            PackageManager pm = SubwayApplication.getAppContext().getPackageManager();
            // `getPackageInfo` throws when "com.ubercab" is not installed, and the catch below
            // turns that, or any other failure, into false.
            pm.getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e)
        {

        }

        return false;
    }

    public static String getClientId()
    {
        Objects.requireNonNull(ConfigManager.getInstance());
        return SubwayApplication.getAppContext().getString(R.string.uber_client);
    }

    public void onRouteClicked(final UberPrice uberPrice, LatLng pickupLocation, String pickupNickname, LatLng dropoffLocation, String dropoffNickname)
    {
        // The double-brace map is an anonymous HashMap subclass. `isUberInstalled` runs here and
        // again below, so the package lookup happens twice per click.
        Analytics.logFlurryEventWithParams("Route Result - Uber - Uber clicked", new HashMap<String, String>(){{
            put("Deep-Link Destination", isUberInstalled() ? "App" : "Website");
        }});

        if (isUberInstalled())
        {
            openUberApp(buildDeepLink(uberPrice, pickupLocation, pickupNickname, dropoffLocation, dropoffNickname));
        }
        else
        {
            openInBrowser(buildWebLink(uberPrice, pickupLocation, pickupNickname, dropoffLocation, dropoffNickname));
        }
    }

    public final void openInBrowser(String weblink)
    {
        try
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
            // The new-task flag is required because the activity is started from the application
            // context rather than from an activity. A failure such as no app handling the URI is
            // logged and swallowed.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppLog.debug("Uber", "open Uber Web Intent " + weblink);
            SubwayApplication.getAppContext().startActivity(browserIntent);
        }
        catch (Exception e)
        {
            AppLog.error("BROWSER INTENT", e.getMessage());
            e.printStackTrace();
        }
    }

    public final void openUberApp(String deepLink)
    {
        Intent intent = SubwayApplication.getAppContext().getPackageManager().getLaunchIntentForPackage("com.ubercab");
        if (intent != null)
        {
            intent.setData(Uri.parse(deepLink));
            AppLog.debug("Uber", "open Uber Intent " + deepLink);
            Context context = SubwayApplication.getAppContext().getApplicationContext();
            context.startActivity(intent);
        }
        else
        {
            openInBrowser(deepLink);
        }
    }

    public final String buildDeepLink(Object price, LatLng pickupLocation, String pickupNickname, LatLng dropoffLocation, String dropoffNickname)
    {
        try
        {
            String link = "uber://?client_id=" + getClientId() +
                          "&action=setPickup&pickup[latitude]=" + pickupLocation.latitude +
                          "&pickup[longitude]=" + pickupLocation.longitude +
                          "&pickup[nickname]=" + Uri.encode(pickupNickname, "@#&=*+-_.,:!?()/~'%");

            // Dropoff and product parameters are added only when `price` is an UberPrice. Any
            // other object, or null, yields a pickup-only link.
            if (price instanceof UberPrice)
            {
                link += "&dropoff[latitude]=" + dropoffLocation.latitude +
                        "&dropoff[longitude]=" + dropoffLocation.longitude;

                if (dropoffNickname != null)
                {
                    link += "&dropoff[nickname]=" + Uri.encode(dropoffNickname, "@#&=*+-_.,:!?()/~'%");
                }

                link += "&product_id=" + ((UberPrice) price).productId;
            }

            AppLog.debug("Uber", "Uber deep link " + link);
            return link;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "uber://?client_id=" + getClientId();
    }

    public final String buildWebLink(Object price, LatLng pickupLocation, String pickupNickname, LatLng dropoffLocation, String dropoffNickname)
    {
        try
        {
            // Mirrors `buildDeepLink` with underscore-style query parameters, but it never appends
            // a product id.
            String link = "https://m.uber.com/sign-up?client_id=" + getClientId() +
                          "&pickup_latitude=" + pickupLocation.latitude +
                          "&pickup_longitude=" + pickupLocation.longitude +
                          "&pickup_nickname=" + Uri.encode(pickupNickname, "@#&=*+-_.,:!?()/~'%");

            if (price instanceof UberPrice)
            {
                link += "&dropoff_latitude=" + dropoffLocation.latitude +
                        "&dropoff_longitude=" + dropoffLocation.longitude;

                if (dropoffNickname != null)
                {
                    link += "&dropoff_nickname=" + Uri.encode(dropoffNickname, "@#&=*+-_.,:!?()/~'%");
                }
            }

            AppLog.debug("Uber", "Uber web link " + link);
            return link;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "https://m.uber.com";
    }


    @Override
    public void onSuccess(HttpRequest httpRequest, String response)
    {
        // Dispatches on the request tag. Tags other than the three cases are ignored, and a null
        // tag would make the string switch throw NullPointerException.
        switch (httpRequest.tag)
        {
            case "price":
                try
                {
                    JSONObject json = new JSONObject(response);
                    // `getJSONArray` throws when "prices" is absent, and the catch below absorbs
                    // that.
                    JSONArray jsonArray = json.getJSONArray("prices");
                    // Starting from an empty array lets the sort run even when the reply lists no
                    // prices.
                    UberPrice[] items = new UberPrice[0];
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        items = new UberPrice[jsonArray.length()];
                        JSONObject jsonItem;
                        UberPrice up;
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            jsonItem = jsonArray.getJSONObject(i);
                            up = new UberPrice();
                            // Although their values are dropped, these reads still throw if
                            // "localized_display_name" or "distance" is missing. One malformed
                            // entry therefore abandons parsing of the whole reply.
                            jsonItem.getString("localized_display_name");
                            up.duration = jsonItem.getInt("duration");
                            up.lowEstimate = jsonItem.getString("low_estimate");
                            up.highEstimate = jsonItem.getString("high_estimate");
                            up.displayName = jsonItem.getString("display_name");
                            up.productId = jsonItem.getString("product_id");
                            double distance = jsonItem.getDouble("distance");
                            // A surge of 1.25 in the JSON is narrowed from double to float.
                            up.surgeMultiplier =  (float)jsonItem.getDouble("surge_multiplier");
                            up.estimate = jsonItem.getString("estimate");
                            up.currencyCode = jsonItem.getString("currency_code");

                            items[i] = up;
                        }
                    }

                    // Orders the entries from cheapest to dearest by low estimate, using
                    // `priceComparator`.
                    Arrays.sort(items, priceComparator);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case "time":
                try
                {
                    JSONObject json = new JSONObject(response);
                    JSONArray jsonArray = json.getJSONArray("times");
                    UberTime[] items = new UberTime[0];
                    if (jsonArray != null && jsonArray.length() > 0)
                    {
                        items = new UberTime[jsonArray.length()];
                        JSONObject jsonItem;
                        UberTime ut;
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            jsonItem = jsonArray.getJSONObject(i);
                            ut = new UberTime();

                            // Each time entry must contain "localized_display_name",
                            // "display_name" and "product_id" as strings, or parsing stops in the
                            // catch.
                            jsonItem.getString("localized_display_name");
                            ut.estimate = jsonItem.getInt("estimate");
                            jsonItem.getString("display_name");
                            jsonItem.getString("product_id");

                            items[i] = ut;
                        }
                    }

                    Arrays.sort(items, new UberTimeComparator(this));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;

            case "promotion":
                try
                {
                    JSONObject json = new JSONObject(response);
                    // A promotion reply must contain "display_text", "localized_value" and "type"
                    // as strings, or the read throws and is caught.
                    json.getString("display_text");
                    String localisedValue = json.getString("localized_value");
                    String type = json.getString("type");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onError(HttpRequest httpRequest, Exception e)
    {
        // None of the tags has error handling, so a failed request leaves nothing changed.
        switch (httpRequest.tag)
        {
            case "price":

                break;

            case "time":

                break;

            case "promotion":

                break;
        }
    }

    /**
     * The comparator is declared raw, so each argument is cast to UberPrice. A missing, "null" or
     * empty low estimate is replaced in place on the object by "2147483647", which sorts it after
     * every real estimate.
     */
    public final Comparator<UberPrice> priceComparator = new Comparator()
    {
        @Override
        public int compare(Object arg0, Object arg1)
        {
            int value1 = 0;
            int value2 = 0;
            UberPrice s1 = (UberPrice)arg0;
            UberPrice s2 = (UberPrice)arg1;
            if (s1.lowEstimate == null || s1.lowEstimate.equals("null") || s1.lowEstimate.equals("")) s1.lowEstimate = "" + Integer.MAX_VALUE;
            if (s2.lowEstimate == null || s2.lowEstimate.equals("null") || s2.lowEstimate.equals("")) s2.lowEstimate = "" + Integer.MAX_VALUE;

            // A non-integer estimate such as "5.5" makes `parseInt` throw NumberFormatException.
            // Inside `onSuccess` that ends the sort in the surrounding catch.
            value1 = Integer.parseInt(s1.lowEstimate);
            value2 = Integer.parseInt(s2.lowEstimate);

            // Plain comparisons are used instead of subtraction. Subtracting 5 from
            // Integer.MAX_VALUE is harmless, but subtracting a negative estimate from
            // Integer.MAX_VALUE would overflow.
            if (value2 > value1) return -1;
            else if (value1 > value2) return 1;
            else return 0;
        }
    };


}
