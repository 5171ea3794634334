/* Stand-in for the Facebook SDK (Facebook sign-in is not here): nobody is logged in. */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
