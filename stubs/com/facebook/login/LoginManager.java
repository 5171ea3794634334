/* Stand-in for the Facebook SDK (Facebook sign-in is not here): nobody is logged in unless a test supplies an account (account). */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    // the account the login screen would return; set only by a test
    public AccessToken account;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
