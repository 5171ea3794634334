/* Stand-in for the Twitter SDK's sign-in (Twitter sign-in is not here): authorizing fails unless a test supplies an account (account). */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    // the session the authorize screen would return; set only by a test
    public static TwitterSession account;

    // Answers at once: the account becomes the active session
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Without an account every call fails at once; Twitter would open its sign-in flow.
        if (account == null) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterCore.getInstance().getSessionManager().setActiveSession(account);
        callback.success(new Result<>(account));
    }

    // The e-mail is the Firebase account's: the stand-in only answers whether there is a session
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session == null) {
            callback.failure(new TwitterException("No active session."));
        } else {
            callback.success(new Result<String>(null));
        }
    }
}
