/* Stand-in for the Twitter SDK's login button (Twitter sign-in is not here): no login comes back through it. */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
