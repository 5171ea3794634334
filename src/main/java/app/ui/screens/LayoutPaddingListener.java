package app.ui.screens;

import android.view.View;

public final class LayoutPaddingListener implements View.OnLayoutChangeListener {
    public final RoutePlannerSelectFragment fragment;
    public final View view;

    public LayoutPaddingListener(RoutePlannerSelectFragment fragment, View view2) {
        this.fragment = fragment;
        this.view = view2;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view2, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        BaseFragment baseFragment = this.fragment;
        View view3 = this.view;
        if (baseFragment.getHomeActivity() != null && baseFragment.getHomeActivity().toolbar != null) {
            view3.setPadding(view3.getPaddingStart(), baseFragment.getHomeActivity().toolbar.getHeight(), view3.getPaddingEnd(), view3.getPaddingBottom());
        }
    }
}
