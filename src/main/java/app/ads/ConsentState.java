/*
 * A lazily created singleton of plain flags about consent, purchase and app state, with a
 * StateListener list; the class neither sets the flags nor calls the listeners, leaving both to
 * callers.
 */
package app.ads;

import java.util.ArrayList;

public class ConsentState {

    public static final String TAG = "ConsentState";

    public static ConsentState instance;

    public boolean consentGiven;
    public boolean consentDenied;
    public boolean adsPurchased;
    public boolean openedFromDeepLink;
    public boolean inBackground;
    public final ArrayList<StateListener> listeners = new ArrayList<>();

    public interface StateListener {
        void onStateChanged();
    }

    public static ConsentState getInstance() {
        if (instance == null) {
            instance = new ConsentState();
        }
        return instance;
    }
}
