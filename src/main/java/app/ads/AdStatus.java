/*
 * A lazily created singleton builds a one-line text from two values: the consent flag read from
 * the prefs and ConsentState's adsPurchased flag. For a new user this gives "consent[false]
 * adsPurchased[false]".
 */
package app.ads;

import android.content.Context;

public class AdStatus {

    public static AdStatus instance;

    public static AdStatus getInstance() {
        if (instance == null) {
            instance = new AdStatus();
        }
        return instance;
    }

    // The ad consent state, for the support e-mail
    public String describe(Context context) {
        return "consent[" + ConsentManager.getInstance().hasConsent(context) + "] adsPurchased[" + ConsentState.getInstance().adsPurchased + "]";
    }
}
