/*
 * Forwards a click to the fragment's Facebook login button, so that button's own click handling
 * runs.
 */
package app.ui.screens;

import android.view.View;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final UserLoginFragment fragment;

    public FacebookLoginClickListener(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The button field is read at click time, so it must be set by then.
        this.fragment.facebookLoginButton.performClick();
    }
}
