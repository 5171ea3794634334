/*
 * Opens the rating screen from the About page. It logs the tap, then starts RateAppActivity from
 * the home activity with an "eventLocation" extra of "AboutFragment" naming where it was opened.
 */
package app.ui.screens;

import android.content.Intent;
import android.view.View;

import java.util.Objects;

import app.network.servertest.AppLog;
import uk.co.teldera.isubway.ui.RateAppActivity;

public final class RateAppListener implements View.OnClickListener {
  public final AboutFragment fragment;

  public final void onClick(View view) {
    Objects.requireNonNull(fragment);
    AppLog.log("AboutFragment", "User clicked to show Rating");
    Intent intent = new Intent();
    intent.setClass(fragment.getHomeActivity(), RateAppActivity.class);
    intent.putExtra("eventLocation", "AboutFragment");
    fragment.getHomeActivity().startActivity(intent);
  }

  public RateAppListener(AboutFragment fragment) {
    this.fragment = fragment;
  }
}
