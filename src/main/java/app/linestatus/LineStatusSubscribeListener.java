/*
 * Toggles the notification subscription for one line when its alert icon is tapped, then rewrites
 * the stored list in LineNotificationManager and refreshes the line-status list. The click first
 * checks whether the line's slug is already subscribed, then rebuilds every subscribed name as a
 * comma-joined string and splits it back into an array before saving. Subscribing from an empty
 * list also fires a one-off first-setup analytics event carrying the nudge counters kept in shared
 * preferences.
 */
package app.linestatus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import app.analytics.Analytics;
import app.notify.LineNotificationManager;
import app.ui.screens.LineStatusFragment;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.LineStatus;

public final class LineStatusSubscribeListener implements View.OnClickListener {
    public final LineStatusAdapter lineStatusAdapter;
    public final LineStatus lineStatus;
    public final LineStatusAdapter.LineStatusViewHolder viewHolder;

    public LineStatusSubscribeListener(LineStatusAdapter lineStatusAdapter, LineStatus lineStatus, LineStatusAdapter.LineStatusViewHolder viewHolder) {
        this.lineStatusAdapter = lineStatusAdapter;
        this.lineStatus = lineStatus;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        // Runs on every tap, whatever the subscription outcome.
        lineStatusAdapter.markTooltipsSeen();
        boolean lineRemoved = false;
        ArrayList<String> lineNames = LineNotificationManager.getInstance().getLineNames();
        // With at least one subscription, the slug is matched ignoring case; the icon only changes
        // here when a match is found.
        if (lineNames.size() > 0) {
            for (String lineName : lineNames) {
                if (lineName.equalsIgnoreCase(lineStatus.getSlug())) {
                    //Line is subscribed so unsubscribe
                    lineRemoved = true;
                    viewHolder.alertImage.setImageDrawable(lineStatusAdapter.context.getDrawable(R.drawable.subscribe_light));
                    break;
                }
            }
        } else {
            // Only reached when nothing is subscribed yet, so this tap always ends up adding the
            // line.
            viewHolder.alertImage.setImageDrawable(lineStatusAdapter.context.getDrawable(R.drawable.unsubscribe));

            // The flag reads false when absent, so the event fires once; after apply() it is true
            // and later taps on an empty list skip this block.
            if (lineStatusAdapter.context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getBoolean("HasUserSetLineStatusNotificationFirstTime", false) == false) {

                //Analytics
                int userNudgeLocation = lineStatusAdapter.context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getInt("LocationBasedLineStatusNudgeDisplayed", 0);
                int userNudgeGeneral = lineStatusAdapter.context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).getInt("GeneralLineStatusNudgeDisplayed", 0);

                Bundle bundle = new Bundle();
                bundle.putInt("user_nudge_location", userNudgeLocation);
                bundle.putInt("user_nudge_general", userNudgeGeneral);
                Analytics.logFirebaseEventWithBundle("LineStatus_Notifications_FirstSetUp", bundle);

                SharedPreferences.Editor editor = lineStatusAdapter.context.getSharedPreferences("IxteVoPreferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("HasUserSetLineStatusNotificationFirstTime", true);
                editor.apply();
            }

        }

        LineStatusFragment fragment = (LineStatusFragment) lineStatusAdapter.listener;
        ArrayList<String> subscribedLines = LineNotificationManager.getInstance().getLineNames();
        StringBuilder builder = new StringBuilder();
        // With subscribed names a and b, removing b builds "a," and adding c builds "a,b,c"; split
        // drops the trailing empty string, so both give clean arrays.
        if (lineRemoved) {
            // Keep every subscribed line except this one
            for (String lineName : subscribedLines) {
                if (!lineName.equalsIgnoreCase(lineStatus.getSlug())) {
                    builder.append(lineName);
                    builder.append(",");
                }
            }
        } else {
            for (String lineName : subscribedLines) {
                builder.append(lineName);
                builder.append(",");
            }
            builder.append(lineStatus.getSlug());
        }
        // Removing the only subscribed line leaves the builder empty, and splitting "" would yield
        // one empty string, so an empty array is stored instead.
        if (builder.toString().equals("")) {
            LineNotificationManager.getInstance().setLineNames(new String[0]);
        } else {
            LineNotificationManager.getInstance().setLineNames(builder.toString().split(","));
        }
        LineNotificationManager.getInstance().save();
        fragment.adapter.refreshItems();
    }
}
