/*
 * Click handler for an internal notification's positive button: it opens the deeplink held in the
 * notification data, logs the tap, and then closes the notification activity.
 */
package app.ui.screens;

import android.view.View;

import java.util.Map;

import app.analytics.Analytics;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.ui.InternalNotificationActivity;
import uk.co.teldera.isubway.utils.Utils;

public final class NotificationButtonListener implements View.OnClickListener {

     public final InternalNotificationActivity activity;
     public final Map data;

     public NotificationButtonListener(InternalNotificationActivity activity, Map data) {
          this.activity = activity;
          this.data = data;
     }

     @Override
     public final void onClick(View v) {
          // The "mx_deeplink" entry is cast to String, so the map must hold a String or null under
          // that key.
          Utils.openDeeplink(SubwayApplication.getAppContext(), (String)data.get("mx_deeplink"));
          Analytics.logFlurryEvent("Internal Notification - Possitive button tapped");
          activity.finish();
     }
}
