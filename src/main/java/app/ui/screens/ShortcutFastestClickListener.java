/*
 * Handles the route planner's "fastest" shortcut. It increments a stored result-select counter and
 * logs it with the result time. It then looks for the single-journey result whose fare JSON equals
 * the fragment's ticket data. It copies that result and the fragment's result lists into the
 * static RouteState fields, then asks the home activity to show the result fragment.
 */
package app.ui.screens;

import android.view.View;

import java.util.Iterator;

import app.analytics.Analytics;
import app.journey.results.RouteSearchState;
import app.transit.data.RouteState;
import uk.co.teldera.isubway.utils.Utils;

public final class ShortcutFastestClickListener implements View.OnClickListener {
    public final RoutePlannerSelectFragment fragment;

    public ShortcutFastestClickListener(RoutePlannerSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (fragment.getContext() != null) {
            // Reads the stored count, adds one and writes it back, so a stored 4 becomes 5 and 5
            // is the value logged.
            int shortcutCount = Utils.getResultSelectCount(fragment.getContext()) + 1;
            Utils.setResultSelectCount(fragment.getContext(), shortcutCount);
            // The assignment inside the call also stores the fetched result time on the fragment.
            Analytics.logJourneyPlanResultSelect(fragment.resultTime = Utils.getResultTime(fragment.getContext()), shortcutCount, "shortcut_fastest");
        }
        if (fragment.ticketDataJson != null) {
            Iterator<RouteSearchState> it = fragment.singleResults.iterator();
            while (it.hasNext()) {
                RouteSearchState next = it.next();
                // Compares with equals against each result's fare JSON; the first match wins and
                // the return ends the loop. With no match, or with null ticket data, nothing is
                // opened.
                if (fragment.ticketDataJson.equals(next.fareJson)) {
                    // All of these static fields are assigned before showFragment is called.
                    RouteState.selectedRoute = next;
                    RouteState.alternatives = fragment.alternatives;
                    RouteState.singleResults = fragment.singleResults;
                    RouteState.multiResults = fragment.multiResults;
                    RouteState.ticketDataJson = fragment.ticketDataJson;
                    RouteState.journeyDataJson = fragment.journeyDataJson;
                    fragment.getHomeActivity().showFragment("RoutePlannerResultBaseFragment", null, null);
                    return;
                }
            }
        }
    }
}
