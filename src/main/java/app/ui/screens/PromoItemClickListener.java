/*
 * Handles a tap on one promoted-app row. It looks up the DrawerLinkItem at its stored position in
 * the fragment's apps list, logs an analytics event and a debug line, and then asks
 * Utils.launchApp to open it.
 */
package app.ui.screens;

import android.view.View;

import java.util.HashMap;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.navigation.DrawerLinkItem;
import uk.co.teldera.isubway.utils.Utils;

public class PromoItemClickListener implements View.OnClickListener {

    public final MoreAppsFragment fragment;
    public final int position;

    public PromoItemClickListener(MoreAppsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is built, so the list may have changed since; an
        // out-of-range index or a null entry makes the tap do nothing.
        if (fragment.apps.size() > position) {
            DrawerLinkItem item = fragment.apps.get(position);
            if (item != null) {
                // Log which promoted app was launched
                HashMap<String, String> details = new HashMap<>();
                details.put("name", item.title);
                // The item's url field is what gets logged as the package and is also the target
                // handed to launchApp.
                details.put("package", item.url);
                Analytics.logFlurryEventWithParams("Launched Exampleco Apps Link", details);

                AppLog.debug("MapwayAppsFragment", "Promo Launch requested for " + item.title);
                Utils.launchApp(fragment.getContext(), item.url, null, null);
            }
        }
    }
}
