/*
 * Click handler that has the stored AboutFragment send a test deeplink notification, tagged
 * "linestatus", on every click.
 */
package app.ui.screens;

import android.view.View;

public class LineStatusClickListener implements View.OnClickListener {
    public final AboutFragment fragment;

    public LineStatusClickListener(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AboutFragment.sendTestDeeplinkNotification(fragment, "linestatus");
    }
}
