/*
 * Starts Google sign-in on a tap. It builds the Intent from the fragment's googleApiClient and
 * launches it from that fragment under request code 4753, so the result returns to the fragment.
 */
package app.ui.screens;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.Auth;

public final class GoogleSignInListener implements View.OnClickListener {
  public final UserLoginFragment fragment;

  public final void onClick(View view) {
    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(fragment.googleApiClient);
    fragment.startActivityForResult(signInIntent, 4753);
  }

  public GoogleSignInListener(UserLoginFragment fragment) {
    this.fragment = fragment;
  }
}
