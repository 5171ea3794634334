/*
 * When tapped, starts the SDK's sign-in flow on the login fragment's home activity, with
 * TwitterLoginCallback receiving the result for that fragment.
 */
package app.ui.screens;

import android.view.View;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public final class TwitterSignInClickListener implements View.OnClickListener {
    public final UserLoginFragment fragment;

    public TwitterSignInClickListener(UserLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        new TwitterAuthClient().authorize(this.fragment.getHomeActivity(), new TwitterLoginCallback(this.fragment));
    }
}
