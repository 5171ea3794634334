package app.ui.screens;

import android.view.View;

public final class SettingsShareClickListener implements View.OnClickListener {
    public final UserLoginFragment fragment;

    public SettingsShareClickListener(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        new f.l.d.a.a.r.j_2().a(this.fragment.getHomeActivity(), new LoginShareCallback(this.fragment));
    }
}
