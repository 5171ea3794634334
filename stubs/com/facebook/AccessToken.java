/* Stand-in for the Facebook SDK (Facebook sign-in is not here). */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
