package uk.co.teldera.isubway.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.data.ConfigManager;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.model.datamanager.Line;

public final class Utils {

    /** A map's tile set: highRes (the map's own pixels), XhighRes (x1.5) or XXhighRes (x2); LOW_RES (x0.5) has none. */
    public enum TileResolution { LOW_RES, HIGH_RES, XHIGH_RES, XXHIGH_RES }

    /** The largest tile set the map has, up to the screen's density; a null or tile-set config stands for map 0. */
    public static TileResolution getTileResolution(Resources resources, JSONObject mapConfig) {
        JSONObject map = mapConfig != null && mapConfig.has("highRes") ? mapConfig : ConfigManager.getInstance().getMap(0);
        int dpi = resources.getDisplayMetrics().densityDpi;
        if (dpi >= DisplayMetrics.DENSITY_XXXHIGH && map.has("XXhighRes")) {
            return TileResolution.XXHIGH_RES;
        }
        return dpi >= DisplayMetrics.DENSITY_XXHIGH && map.has("XhighRes") ? TileResolution.XHIGH_RES : TileResolution.HIGH_RES;
    }

    /** A drawable tinted with a colour resource. */
    public static Drawable getTintedDrawable(int drawableRes, int colourRes) {
        return getTintedDrawableFromColour(drawableRes, SubwayApplication.getAppContext().getColor(colourRes));
    }

    public static Drawable getDrawable(int drawableRes) {
        return SubwayApplication.getAppContext().getDrawable(drawableRes);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The action bar's subtitle for a screen: the route results (0) have one, the others none. */
    public static CharSequence resolveTitle(int titleCode) {
        return titleCode == 0 ? SubwayApplication.getAppContext().getString(R.string.route_planner_result_title) : null;
    }

    public static float convertDpToPixel(float dp) {
        return dp * SubwayApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static String readStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            SubwayApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens a link (an app deep link or a web page) with whatever handles it. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // How many route results were opened since the last results came (JourneyPlanPreferences)
    public static int getResultSelectCount(Context context) {
        return context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE).getInt("ResultSelectCount", 0);
    }

    public static void setResultSelectCount(Context context, int count) {
        context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE).edit().putInt("ResultSelectCount", count).apply();
    }

    /** When the route results were last requested. */
    public static String getResultTime(Context context) {
        return context.getSharedPreferences("JourneyPlanPreferences", Context.MODE_PRIVATE).getString("ResultTime", "");
    }

    /** Sorts a list of names alphabetically, in place. */
    public static void sortStrings(java.util.List<String> strings) {
        java.util.Collections.sort(strings);
    }

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** A status description (simple HTML) as styled text. */
    public static CharSequence formatDetail(String detail) {
        return Html.fromHtml(detail, Html.FROM_HTML_MODE_LEGACY);
    }

    /** A place's name as the route header shows it. */
    public static String formatLocation(String name) {
        return name == null ? "" : name.trim();
    }

    /** A drawable tinted with a colour value. */
    public static Drawable getTintedDrawableFromColour(int drawableRes, int colour) {
        Drawable drawable = SubwayApplication.getAppContext().getDrawable(drawableRes).mutate();
        drawable.setTint(colour);
        return drawable;
    }

    /** A titled message with an OK button. */
    public static AlertDialog.Builder createDialogBuilder(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null);
    }

    /** A line's icon: the asset <line_icons>Line-Icon_<code>@2x.png. */
    public static Drawable getLineIcon(Line line) {
        Context context = SubwayApplication.getAppContext();
        try (InputStream in = context.getAssets().open(context.getString(R.string.line_icons) + "Line-Icon_" + line.code + "@2x.png")) {
            return Drawable.createFromStream(in, line.code);
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens one of the app's links (<primary_scheme>://<screen>) in the app, as a push message's tap does. */
    public static void openDeeplink(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Opens the app's page in the Play Store. */
    public static void openAppStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The system's App info page of this app (its version, storage, notifications). */
    public static void showAppInfo(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        }
    }

    /** Opens the user's e-mail app with a message to this address. */
    public static void sendEmail(Activity activity, String to, String subject, String body) {
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            activity.startActivity(intent);
        }
    }

    /** Opens an installed app, else its Play Store page (with the campaign's referrer when given). */
    public static void launchApp(Context context, String packageName, String source, String campaign) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            String referrer = source == null ? "" : "&referrer=" + Uri.encode("utm_source=" + source + (campaign == null ? "" : "&utm_campaign=" + campaign));
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + referrer));
        }
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The Play Store licence key the billing library checks purchases with. */
    public static String getProductIds(Activity activity) {
        return activity.getString(R.string.billing_public_key);
    }

    /** The click sound of a purchase button. */
    public static void onButtonClick(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
