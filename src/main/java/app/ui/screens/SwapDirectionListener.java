/*
 * Handles a tap on the journey planner's swap control. It reverses the start and end locations
 * held statically on RoutePlannerSelectFragment, copies them into RouteState and rewrites the
 * route label. It then empties every result list on the fragment, reloads routes from the saved
 * bundle when one was given, logs the swap, requests fresh online results and redraws the list.
 * All of its work goes through the fragment's public fields, so those views and lists must exist
 * before the first click.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import app.analytics.Analytics;
import app.transit.data.RouteState;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.model.SearchableLocation;
import uk.co.teldera.isubway.utils.Utils;

public final class SwapDirectionListener implements View.OnClickListener {
    public final RoutePlannerSelectFragment journeyFragment;
    public final TextView routeText;
    public final Bundle savedState;

    public SwapDirectionListener(RoutePlannerSelectFragment journeyFragment, TextView routeText, Bundle savedState) {
        this.journeyFragment = journeyFragment;
        this.routeText = routeText;
        this.savedState = savedState;
    }

    @Override public final void onClick(View v) {
        journeyFragment.sendPageAnalytics();

        journeyFragment.pendingRefresh = true;
        // The spin direction alternates: from 0 the button turns to 360, and from 360 back to 0,
        // so each tap is one full turn.
        float targetRotation = journeyFragment.swapButton.getRotation() < 180f ? 360f : 0f;
        journeyFragment.swapButton.animate()
                .rotation(targetRotation)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        // The button stays disabled while results refresh; this method enables it again only when
        // neither search mode is on.
        journeyFragment.swapButton.setEnabled(false);
        journeyFragment.fastestCheapestBar.setVisibility(View.GONE);

        // A three-step swap through a temporary. These fields are static, so every instance of the
        // fragment sees the new order.
        SearchableLocation temp = RoutePlannerSelectFragment.endLocation;
        RoutePlannerSelectFragment.endLocation = RoutePlannerSelectFragment.startLocation;
        RoutePlannerSelectFragment.startLocation = temp;

        RouteState.startLocation = RoutePlannerSelectFragment.startLocation;
        RouteState.endLocation = RoutePlannerSelectFragment.endLocation;

        routeText.setText("");
        routeText.append(Utils.formatLocation(RoutePlannerSelectFragment.startLocation.getName()));
        routeText.append(" " + journeyFragment.getString(R.string.to) + " ");
        routeText.append(Utils.formatLocation(RoutePlannerSelectFragment.endLocation.getName()));

        journeyFragment.noResultsText.setVisibility(View.GONE);
        if (!RoutePlannerSelectFragment.singleModeEnabled && !RoutePlannerSelectFragment.multiModeEnabled) {
            journeyFragment.swapButton.setEnabled(true);
            journeyFragment.thinkingLayout.setVisibility(View.GONE);
        } else {
            journeyFragment.thinkingLayout.setVisibility(View.VISIBLE);
        }

        // The lists are emptied before any reload so results for the old direction never mix with
        // the new ones.
        journeyFragment.resultsAdapter.items.clear();
        journeyFragment.routeResults.clear();
        journeyFragment.singleResults.clear();
        journeyFragment.multiResults.clear();
        journeyFragment.alternatives.clear();

        if (savedState != null) {
            journeyFragment.loadRoutes(savedState);
        }

        final Bundle bundle = new Bundle();
        bundle.putString("result_time", journeyFragment.resultTime);
        Analytics.logFirebaseEventWithBundle("JourneyPlan_SwapDirection", bundle);

        journeyFragment.requestOnlineResults();

        journeyFragment.updateEmptyState();
        // With neither search mode on, the adapter is handed the route results directly before the
        // redraw.
        if (!RoutePlannerSelectFragment.singleModeEnabled && !RoutePlannerSelectFragment.multiModeEnabled) {
            journeyFragment.resultsAdapter.setOnlineRoutes(journeyFragment.routeResults);
        }

        journeyFragment.resultsAdapter.notifyDataSetChanged();
    }
}
