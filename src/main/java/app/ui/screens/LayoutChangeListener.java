/*
 * Keeps the owner fragment's root view below the toolbar. On each layout change it resets the top
 * padding to the toolbar's current height and keeps the other padding. Nothing happens while the
 * activity or toolbar is absent.
 */
package app.ui.screens;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

  public final RoutePlannerResultBaseFragment owner;

  public LayoutChangeListener( RoutePlannerResultBaseFragment fragment ) {
    owner = fragment;
  }

  @Override
  public final void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom ) {

    if( owner.getHomeActivity() != null && owner.getHomeActivity().toolbar != null ) {
      owner.rootView.setPadding( owner.rootView.getPaddingStart(), owner.getHomeActivity().toolbar.getHeight(), owner.rootView.getPaddingEnd(), owner.rootView.getPaddingBottom() );
    }
  }
}
