package app.ui.screens;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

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
        AboutFragment aboutFragment = this.fragment;
        Intent action = new Intent(aboutFragment.getContext(), HomeActivity.class).setAction("uk.co.teldera.isubway.intent.action.LINE_STATUS");
        action.putExtra("uk.co.teldera.isubway.intent.action.LINE_STATUS", "test test test");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(aboutFragment.getString(R.string.primary_scheme) + "://" + "uk.co.teldera.isubway.intent.action.LINE_STATUS"));
        PendingIntent activity = PendingIntent.getActivity(aboutFragment.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String string = aboutFragment.getString(R.string.main_notification_channel);
        Uri defaultUri = RingtoneManager.getDefaultUri(2);
        e.i.b.m_2 builder = new e.i.b.m_2(aboutFragment.getHomeActivity(), string);
        builder.e("TEST Line Status");
        builder.d("TEST Line Status Message");
        builder.c(true);
        builder.g(defaultUri);
        builder.f = activity;
        e.i.b.l_2 style = new e.i.b.l_2();
        style.b("TEST Line Status Message");
        builder.h(style);
        builder.q = "main_notification_channel";
        builder.l = "linestatus";
        builder.s.icon = 2131231259;
        NotificationManager notificationManager = (NotificationManager) aboutFragment.getHomeActivity().getSystemService("notification");
        if (notificationManager != null) {
            AppLog.log("AboutFragment", "Displaying a notification to user");
            notificationManager.notify(0, builder.a());
        }
    }
}
