/*
 * Ad consent is kept as one boolean under "consent" in a private prefs file named after TAG.
 * hasConsent reads it, defaulting to false, and grantConsent writes true. The lazily made
 * singleton also carries a listener list that this class itself never calls.
 */
package app.ads;

import android.content.Context;

import java.util.ArrayList;

public class ConsentManager {

    public static final String TAG = "ConsentManager";

    public static ConsentManager instance;

    public final ArrayList<ConsentListener> listeners = new ArrayList<>();

    public interface ConsentListener {
        void onConsentGranted();
    }

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    // The user's consent is kept in the prefs; a user who has not decided has none
    public boolean hasConsent(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getBoolean("consent", false);
    }

    /**
     * apply saves to disk in the background, but hasConsent sees true at once; renewed does not
     * change what is written.
     */
    public void grantConsent(Context context, boolean renewed) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putBoolean("consent", true).apply();
    }
}
