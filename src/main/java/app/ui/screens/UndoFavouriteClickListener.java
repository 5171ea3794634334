/*
 * Click handler for undoing a favourite: it logs an analytics event, then calls
 * toggleFavourite(true) on the result fragment it was built with.
 */
package app.ui.screens;

import android.view.View;

import java.util.Objects;

import app.analytics.Analytics;

public final class UndoFavouriteClickListener implements View.OnClickListener {
    public final RoutePlannerResultFragment fragment;

    public UndoFavouriteClickListener(RoutePlannerResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Throws NullPointerException on a null fragment before anything is logged.
        Objects.requireNonNull(fragment);
        Analytics.logFlurryEvent("Route Planner Result Undo Favourite");
        fragment.toggleFavourite(true);
    }
}
