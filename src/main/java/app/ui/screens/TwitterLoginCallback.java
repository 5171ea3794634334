/*
 * Receives the result of a Twitter login for UserLoginFragment. On success it takes the active
 * Twitter session and asks for the account's email. It then signs in to Firebase with the
 * session's token and secret, stores a flag in the firebasecounters preferences and sets an
 * analytics user property.
 */
package app.ui.screens;

import android.content.SharedPreferences;

import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import app.analytics.Analytics;

public class TwitterLoginCallback extends Callback<TwitterSession> {
    public final UserLoginFragment loginFragment;

    public TwitterLoginCallback(UserLoginFragment fragment) {
        super();
        this.loginFragment = fragment;
    }

    @Override
    public void success(Result<TwitterSession> result) {
        // The session comes from the session manager's active session rather than from the result
        // argument.
        final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        //Get the email
        TwitterAuthClient authClient = new TwitterAuthClient();
        authClient.requestEmail(session, new Callback<String>() {
            @Override
            public void success(Result<String> result) {
                // The Firebase credential is built from the token and secret pair of the Twitter
                // session.
                UserLoginFragment.signInWithCredential(loginFragment,
                        TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret));
                SharedPreferences prefs = loginFragment.getHomeActivity().getSharedPreferences("firebasecounters", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("loggedInWithTwitter", true);
                editor.apply();
                Analytics.setFirebaseUserProperty("Logged_in_via_Twitter", String.valueOf(true));

            }

            @Override
            public void failure(TwitterException exception) {
                // The inner success never reads its argument, so passing null is enough to run the
                // same sign-in steps.
                exception.printStackTrace();
                // the email is not used: sign in all the same
                success(null);
            }
        });
    }

    /**
     * A failed Twitter login is ignored here.
     */
    @Override
    public void failure(TwitterException exception) {
    }
}
