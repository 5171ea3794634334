/*
 * Pads the subscription terms activity's root view by the top system window inset, and does so
 * only once. Each call logs the top and bottom insets. As soon as either inset is non-zero, the
 * top inset becomes the root's top padding and the listener detaches itself from the root.
 */
package app.subscription;

import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

import app.network.servertest.AppLog;
import app.util.MessageBuilder;
import uk.co.teldera.isubway.subscription.SubscriptionTermsActivity;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final SubscriptionTermsActivity activity;

    @Override // android.view.View.OnApplyWindowInsetsListener
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        SubscriptionTermsActivity subscriptionTermsActivity = this.activity;
        Objects.requireNonNull(subscriptionTermsActivity);
        StringBuilder message = MessageBuilder.startBuilder("setOnApplyWindowInsetsListener [");
        message.append(windowInsets.getSystemWindowInsetTop());
        message.append("] [");
        message.append(windowInsets.getSystemWindowInsetBottom());
        message.append("]");
        AppLog.log(SubscriptionTermsActivity.TAG, message.toString());
        // While both insets are zero, the listener stays attached so a later pass can still apply
        // them. The bottom inset only takes part in this check and never in the padding.
        if (windowInsets.getSystemWindowInsetTop() != 0 || windowInsets.getSystemWindowInsetBottom() != 0) {
            subscriptionTermsActivity.rootView.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, 0);
            AppLog.log(SubscriptionTermsActivity.TAG, "setOnApplyWindowInsetsListener set");
            subscriptionTermsActivity.rootView.setOnApplyWindowInsetsListener(null);
        }
        // The insets are passed on as they were received.
        return windowInsets;
    }

    public InsetsPaddingListener(SubscriptionTermsActivity subscriptionTermsActivity) {
        this.activity = subscriptionTermsActivity;
    }
}
