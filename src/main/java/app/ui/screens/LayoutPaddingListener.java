/*
 * Sets the held view's top padding to the host activity's toolbar height each time a layout change
 * is reported, so the content starts below the toolbar even when the toolbar's height changes.
 */
package app.ui.screens;

import android.view.View;

public final class LayoutPaddingListener implements View.OnLayoutChangeListener {
    public final RoutePlannerSelectFragment fragment;
    public final View view;

    public LayoutPaddingListener(RoutePlannerSelectFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // When the fragment has no home activity or the toolbar is not set yet, nothing changes
        // and the view keeps its previous padding until a later layout pass.
        if (fragment.getHomeActivity() != null && fragment.getHomeActivity().toolbar != null) {
            view.setPadding(view.getPaddingStart(), fragment.getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());
        }
    }
}
