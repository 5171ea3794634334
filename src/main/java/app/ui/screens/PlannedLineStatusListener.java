/*
 * On each click, asks AboutFragment to send a test deep-link notification for the planned line
 * status path on behalf of its owner.
 */
package app.ui.screens;

import android.view.View;

public class PlannedLineStatusListener implements View.OnClickListener {

  public final AboutFragment owner;

  public PlannedLineStatusListener( AboutFragment fragment ) {
    this.owner = fragment;
  }

  @Override
  public void onClick( View v ) {
    AboutFragment.sendTestDeeplinkNotification( owner, "linestatus/planned" );
  }
}
