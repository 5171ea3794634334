package app.ui.screens;

import android.view.View;

import com.facebook.login.widget.LoginButton;

public final class FacebookLoginClickListener implements View.OnClickListener {
    public final UserLoginFragment fragment;

    public FacebookLoginClickListener(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        (new LoginButton(this.fragment.getContext())).performClick();
    }
}
