/*
 * Handles Firebase Cloud Messaging data messages and token refreshes for the app.
 * onMessageReceived first checks for a config flag, then requires an mxd_type entry and dispatches
 * on it case-insensitively. Some types only log or record an analytics event, while SIMPLE, URL,
 * DEEPLINK and MONITOR go through showNotification. showNotification builds the tap action from
 * the same data map, records the message id as an analytics event and posts the notification under
 * that id. onNewToken rechecks push registration and subscribes to a topic.
 */
package uk.co.teldera.isubway.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.network.servertest.ScreenTracker;
import app.push.PushRegistration;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.SubwayApplication;
import uk.co.teldera.isubway.ui.HomeActivity;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public static final String TAG = FirebaseMessagingService.class.getName();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLog.info(TAG, "Received a remote message");

        // A CONFIG_STATE message only marks remote config as stale in shared preferences and
        // returns before validation. It therefore never needs mxd_type and never shows a
        // notification.
        if (remoteMessage.getData().containsKey("CONFIG_STATE")) {

            SubwayApplication.getAppContext().getSharedPreferences("RemoteConfigDefault", Context.MODE_PRIVATE).edit().putBoolean("CONFIG_STALE", true).apply();
            return;
        }

        // Messages with an empty data map or no mxd_type are rejected here, so the get("mxd_type")
        // calls below do not return null.
        if ((remoteMessage.getData() == null) || (remoteMessage.getData() != null && (remoteMessage.getData().size() <= 0 || remoteMessage.getData().get("mxd_type") == null))) {
            AppLog.error(TAG, "Notification received but invalid");
            return;
        }

        Map<String, String> params = remoteMessage.getData();
        // Every key and value is logged at debug level, including for types that match none of the
        // branches below.
        for (String key : params.keySet()) {
            AppLog.debug(TAG, "key = [" + key + "] value = " + params.get(key));
        }

        // Because of equalsIgnoreCase, "url" and "URL" take the same branch. A type that matches
        // none of these is accepted but does nothing further.
        if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("ANALYTIC")) {

            // Firebase analytics is initialised before each event is logged, both here and in
            // showNotification.
            Analytics.initFirebase(getApplicationContext());

            Bundle bundle = new Bundle();
            bundle.putString("Notification_Triggered_Analytic", remoteMessage.getData().get("mxd_event"));
            Analytics.logFirebaseEventLogged("Notification_Triggered_Analytic", bundle);
            AppLog.info(TAG, "ANALYTIC_NOTIFICATION: " + remoteMessage.getData().get("mxd_event"));
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("PING")) {
            AppLog.info(TAG, "PING_NOTIFICATION");
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("DEBUG")) {
            AppLog.info(TAG, "DEBUG_NOTIFICATION");
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("SIMPLE")) {
            showNotification(remoteMessage);
            AppLog.info(TAG, "SIMPLE_NOTIFICATION");
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("URL")) {
            AppLog.info(TAG, "URL_NOTIFICATION");
            showNotification(remoteMessage);
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("DEEPLINK")) {
            AppLog.info(TAG, "DEEP_LINK_NOTIFICATION");
            showNotification(remoteMessage);
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {
            showNotification(remoteMessage);
            AppLog.info(TAG, "LINE_STATUS_NOTIFICATION");
        }
    }

    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // After a token change, registration is rechecked and the device subscribes to the PUSH_RC
        // topic.
        PushRegistration.getInstance().checkRegistration();

        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_RC");

    }

    /**
     * mxd_msg_id must be a decimal integer, because Integer.parseInt throws NumberFormatException
     * when it is missing or not numeric, and then no notification is posted. A later message with
     * the same id replaces the earlier notification.
     */
    public final void showNotification(RemoteMessage remoteMessage) {
        int notificationId = Integer.parseInt(remoteMessage.getData().get("mxd_msg_id"));

        // Set as soon as a notification is being built, before the user has tapped it.
        ScreenTracker.fromNotification = true;

        Analytics.initFirebase(getApplicationContext());

        Bundle bundle = new Bundle();
        bundle.putString("Notification_Triggered_Analytic", String.valueOf(notificationId));
        Analytics.logFirebaseEventLogged("Notification_Triggered_Analytic", bundle);

        android.app.PendingIntent intent;
        // This is the tap action for SIMPLE messages: it opens HomeActivity with the whole
        // RemoteMessage as a parcelable extra, and FLAG_ONE_SHOT lets the pending intent fire only
        // once.
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.setAction("intentRemoteMessage");
        homeIntent.putExtra("intentRemoteMessage", remoteMessage);
        // Every pending intent here uses request code 0, so with FLAG_UPDATE_CURRENT a matching
        // existing intent keeps its identity but takes this message's extras.
        intent = android.app.PendingIntent.getActivity(this, 0, homeIntent, android.app.PendingIntent.FLAG_ONE_SHOT);

        // MONITOR, URL and DEEPLINK replace that action with an ACTION_VIEW intent. For example, a
        // MONITOR message with mxd_action "status" opens the primary_scheme value followed by
        // "://status".
        if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            String pageAction = remoteMessage.getData().get("mxd_action");
            linkIntent.setData(Uri.parse(getString(R.string.primary_scheme) + "://" + pageAction));
            intent = android.app.PendingIntent.getActivity(this, 0, linkIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("URL")) {
            Intent linkIntent = new Intent(android.content.Intent.ACTION_VIEW);
            String docUrl = remoteMessage.getData().get("mxd_doc_url");
            // URL messages always target the fixed URL host and carry the document address and
            // title as extras.
            linkIntent.setData(Uri.parse(getString(R.string.primary_scheme) + "://URL"));
            linkIntent.putExtra("mxd_title", remoteMessage.getData().get("mxd_title"));
            linkIntent.putExtra("mxd_doc_url", docUrl);
            intent = android.app.PendingIntent.getActivity(this, 0, linkIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("DEEPLINK")) {
            Intent linkIntent = new Intent(android.content.Intent.ACTION_VIEW);
            String deeplink = remoteMessage.getData().get("mxd_deeplink");
            // DEEPLINK uses the mxd_deeplink value unchanged as the data URI.
            linkIntent.setData(Uri.parse(deeplink));
            linkIntent.putExtra("mxd_title", remoteMessage.getData().get("mxd_title"));
            linkIntent.putExtra("mxd_body", remoteMessage.getData().get("mxd_body"));
            intent = android.app.PendingIntent.getActivity(this, 0, linkIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = getString(R.string.main_notification_channel);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The literal channel id set last in this chain replaces the resource value passed to the
        // builder.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(remoteMessage.getData().get("mxd_title"))
                .setContentText(remoteMessage.getData().get("mxd_body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.getData().get("mxd_body")))
                .setChannelId("main_notification_channel");

        if (remoteMessage.getData().get("mxd_type").equalsIgnoreCase("MONITOR")) {
            // Line-status notifications share one group key, so the system can bundle them
            // together.
            notificationBuilder.setGroup("linestatus");
        }

        // A small icon must be set before the notification is built, because notify rejects a
        // notification without one.
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_logo);
        notificationBuilder.setColor(getResources().getColor(R.color.accent_colour));

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // When the service lookup returns null, the notification is dropped without any message.
        if (notificationManager != null) {
            AppLog.info(TAG, "Displaying a notification to user");

            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }
}
