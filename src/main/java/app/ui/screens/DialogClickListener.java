/*
 * Forwards the index of the item chosen in a dialog, unchanged, to the owning
 * RoutePlannerFragment's selectTimeZone.
 */
package app.ui.screens;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {

  public final RoutePlannerFragment owner;

  public DialogClickListener( RoutePlannerFragment fragment ) {
    owner = fragment;
  }

  @Override
  public final void onClick( DialogInterface dialog, int which ) {
    owner.selectTimeZone( which );
  }
}
