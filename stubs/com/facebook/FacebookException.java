/* Stand-in for the Facebook SDK (Facebook sign-in is not here). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
