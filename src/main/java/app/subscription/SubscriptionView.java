/*
 * Contract implemented by the free-trial and upsell screens: attach adds content to a parent, bind
 * wires views and callbacks, and the rest handle resize and purchase results.
 */
package app.subscription;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface SubscriptionView {

    void onLayoutResized();

    void reportSuccess();

    void bind(SubscriptionDialogFragment fragment, View root, PurchaseAnimator callbacks);

    void showFailure(boolean tracked, boolean purchaseCancelled);

    void attach(Activity activity, ViewGroup parent, boolean fromWelcome);
}
