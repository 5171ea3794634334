/* Stand-in for the Twitter SDK (Twitter sign-in is not here): a session is active only once a test supplied one to TwitterAuthClient. */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * Always answers here; the Twitter SDK throws unless Twitter was initialized first.
     */
    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
