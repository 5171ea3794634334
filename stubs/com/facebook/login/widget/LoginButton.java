/* Stand-in for the Facebook SDK's login button (Facebook sign-in is not here): a click logs in at once with the account
   a test supplied to LoginManager, else the login is cancelled. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            if (LoginManager.getInstance().account != null) {
                callback.onSuccess(new LoginResult(LoginManager.getInstance().account));
            } else {
                callback.onCancel();
            }
        }
        return handled;
    }
}
