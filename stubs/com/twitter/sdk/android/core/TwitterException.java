/* Stand-in for the Twitter SDK (Twitter sign-in is not here). */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
