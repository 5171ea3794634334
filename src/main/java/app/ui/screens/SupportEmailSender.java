/*
 * Builds and sends a support email describing the app and device state. The body is assembled from
 * values the AboutFragment already holds (version, proxy id, advertising id, push token), device
 * build fields, a root check, an ad status line and the local time and locale. The recipient comes
 * from remote config or falls back to a string resource. The subject changes when the user has
 * purchases. Everything happens in run(), so the fragment must be attached when it runs.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ads.AdStatus;
import app.config.AppPreferences;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.utils.Utils;

public final class SupportEmailSender implements Runnable {
    public final AboutFragment fragment;

    public SupportEmailSender(AboutFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        Context context = this.fragment.getContext();
        // Purchase state decides whether the ad status is described against the home activity with
        // an "(IAP)" suffix or against the plain context.
        boolean hasPurchases = BillingHandler.getInstance().hasPurchases();
        // Gives a time such as "14:05:09 +0100", so support can read the sender's local time
        // together with its offset.
        String currentTime = new SimpleDateFormat("HH:mm:ss ZZZ", Locale.UK).format(new Date());

        // The leading blank lines leave room for the user to type above the details, and the
        // trailing dashed line closes off the generated block.
        String bodyContent = "\n\n\n" +
                this.fragment.getString(R.string.support_email_body_details) +
                "\n- " + this.fragment.getString(R.string.app_name) + " v" + this.fragment.appVersionName + " (" + this.fragment.appVersionCode + ")" +
                "\n- " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + "): " + this.fragment.getString(R.string.support_email_body_os) + " " + Build.VERSION.RELEASE +
                "\n- " + this.fragment.getString(R.string.support_email_body_proxy) + " " + this.fragment.proxyCid +
                "\n- " + this.fragment.getString(R.string.support_email_body_ad_id) + " " + this.fragment.advertisingId +
                "\n- " + this.fragment.getString(R.string.support_email_body_root) + " " + isRooted() +
                "\n- " + this.fragment.getString(R.string.support_email_body_firebase_token) + " " + this.fragment.fcmToken +
                "\n- " + this.fragment.getString(R.string.support_email_body_consent) +
                "\n- " + (hasPurchases ? AdStatus.getInstance().describe(this.fragment.getHomeActivity()) + " (IAP)" : AdStatus.getInstance().describe(context)) +
                "\n- " + currentTime + " " + Locale.getDefault().getCountry() + "_" + Locale.getDefault().getLanguage() +
                "\n----------\n\n\n";

        String supportEmail = AppPreferences.getInstance().config.getString("support_email");
        // Both a null and an empty config value fall back to the bundled address.
        if (supportEmail == null || supportEmail.length() == 0) {
            supportEmail = this.fragment.getString(R.string.support_email_default);
        }

        String subject;
        // Purchasing users get the VIP header; both headers take the app name as their format
        // argument.
        if (BillingHandler.getInstance().hasPurchases()) {
            subject = this.fragment.getContext().getString(R.string.support_email_header_vip, this.fragment.getContext().getString(R.string.app_name));
        } else {
            subject = this.fragment.getContext().getString(R.string.support_email_header, this.fragment.getContext().getString(R.string.app_name));
        }

        // The host activity is passed, not the context, so the email is sent from the activity.
        Utils.sendEmail(this.fragment.getActivity(), supportEmail, subject, bodyContent);
    }

    private boolean isRooted() {
        String buildTags = Build.TAGS;
        // Builds signed with test-keys skip every check below and are reported as rooted.
        if (buildTags == null || !buildTags.contains("test-keys")) {
            String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
            boolean suExists = false;
            for (String path : paths) {
                if (new File(path).exists()) {
                    suExists = true;
                    break;
                }
            }
            if (!suExists) {
                Process process = null;
                suExists = false;
                try {
                    // If "which su" prints any line, a su binary was found on the PATH.
                    process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                    if (new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null) {
                        suExists = true;
                    }
                } catch (Throwable th) {
                    // A failed lookup counts as not rooted
                } finally {
                    if (process != null) {
                        // The child process is destroyed whether or not the lookup succeeds, so
                        // none is left running.
                        process.destroy();
                    }
                }
                return suExists;
            }
        }
        // Reached when the tags contain test-keys or one of the listed su paths exists.
        return true;
    }
}
