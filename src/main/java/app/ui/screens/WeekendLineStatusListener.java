/*
 * On each click, asks AboutFragment to send a test deep-link notification for the weekend line
 * status path on behalf of its owner.
 */
package app.ui.screens;

import android.view.View;

public class WeekendLineStatusListener implements View.OnClickListener {

  public final AboutFragment owner;

  public WeekendLineStatusListener( AboutFragment fragment ) {
    this.owner = fragment;
  }

  @Override
  public void onClick( View v ) {
    AboutFragment.sendTestDeeplinkNotification( owner, "linestatus/weekend" );
  }
}
