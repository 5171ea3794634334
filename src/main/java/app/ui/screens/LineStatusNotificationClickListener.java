/*
 * Builds and posts a sample line-status notification from the About screen. Tapping the
 * notification fires a VIEW intent on the app's own scheme URI. The notification uses the default
 * notification sound, a big-text style and the "linestatus" group, and it dismisses itself when
 * tapped.
 */
package app.ui.screens;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import androidx.core.app.NotificationCompat;

import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.ui.HomeActivity;

public final class LineStatusNotificationClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public LineStatusNotificationClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent action = new Intent(fragment.getContext(), HomeActivity.class).setAction("uk.co.teldera.isubway.intent.action.LINE_STATUS");
        action.putExtra("uk.co.teldera.isubway.intent.action.LINE_STATUS", "test test test");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.primary_scheme) + "://" + "uk.co.teldera.isubway.intent.action.LINE_STATUS"));
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated taps reuse one matching
        // PendingIntent and update it rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(fragment.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = fragment.getString(R.string.main_notification_channel);
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(fragment.getHomeActivity(), channelId);
        builder.setContentTitle("TEST Line Status");
        builder.setContentText("TEST Line Status Message");
        builder.setAutoCancel(true);
        builder.setSound(defaultUri);
        builder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText("TEST Line Status Message");
        builder.setStyle(style);
        // Overrides the channel id given to the builder's constructor; the last value set is the
        // one the built notification carries.
        builder.setChannelId("main_notification_channel");
        builder.setGroup("linestatus");
        builder.setSmallIcon(R.drawable.ic_notification_logo);
        NotificationManager notificationManager = (NotificationManager) fragment.getHomeActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; in that case nothing is logged or posted.
        if (notificationManager != null) {
            AppLog.log("AboutFragment", "Displaying a notification to user");
            // Notification id 0 is fixed, so each tap replaces the previous test notification
            // instead of adding another.
            notificationManager.notify(0, builder.build());
        }
    }
}
