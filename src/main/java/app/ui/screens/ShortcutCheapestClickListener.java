/*
 * Click handler for the cheapest-route shortcut on the route selection screen. It first counts the
 * selection in stored settings and logs it. It then searches the fragment's single results for the
 * one matching the selected journey; on a match it copies the fragment's result sets into
 * RouteState and opens the result screen. With no match, the journey's mode or supplier picks a
 * fallback.
 */
package app.ui.screens;

import android.view.View;

import java.util.Iterator;

import org.json.JSONObject;

import app.analytics.Analytics;
import app.journey.results.RouteSearchState;
import app.transit.data.RouteState;
import uk.co.teldera.isubway.utils.Utils;

public final class ShortcutCheapestClickListener implements View.OnClickListener {
    public final RoutePlannerSelectFragment fragment;

    public ShortcutCheapestClickListener(RoutePlannerSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.getContext() != null) {
            // The stored count is raised before logging, so the first click logs 1; the stored
            // result time is also saved into fragment.resultTime.
            int count = Utils.getResultSelectCount(fragment.getContext());
            Utils.setResultSelectCount(fragment.getContext(), count + 1);
            Analytics.logJourneyPlanResultSelect(this.fragment.resultTime = Utils.getResultTime(fragment.getContext()), count + 1, "shortcut_cheapest");
        }

        Iterator<RouteSearchState> iterator = this.fragment.singleResults.iterator();

        while (iterator.hasNext()) {
            RouteSearchState result = iterator.next();
            JSONObject fareJson;
            // && binds tighter than ||, so a result matches if its fareJson equals
            // journeyDataJson, or if its legsJson exact_cost text equals its own exactCost
            // ignoring case. JSONObject does not override equals, so the first test matches only
            // the same object. The first match in iteration order wins.
            if ((fareJson = result.fareJson) != null && fareJson.equals(this.fragment.journeyDataJson) || result.legsJson != null && result.legsJson.optString("exact_cost").equalsIgnoreCase(String.valueOf(result.exactCost))) {
                // The shared route state is filled in before the screen switch.
                RouteState.selectedRoute = result;
                RouteState.alternatives = this.fragment.alternatives;
                RouteState.singleResults = this.fragment.singleResults;
                RouteState.multiResults = this.fragment.multiResults;
                RouteState.ticketDataJson = this.fragment.ticketDataJson;
                RouteState.journeyDataJson = this.fragment.journeyDataJson;
                this.fragment.getHomeActivity().showFragment("RoutePlannerResultBaseFragment", null, null);
                return;
            }
        }

        JSONObject journeyData;
        // No match: BUS mode opens the bus view, otherwise the supplier check may call
        // showUberPrices, and any other journey does nothing.
        if ((journeyData = this.fragment.journeyDataJson) != null) {
            if (journeyData.optString("mode").equalsIgnoreCase("BUS")) {
                this.fragment.openBusLondon();
            } else if (this.fragment.journeyDataJson.optString("supplier").equalsIgnoreCase("UBER")) {
                this.fragment.showUberPrices();
            }

        }
    }
}
