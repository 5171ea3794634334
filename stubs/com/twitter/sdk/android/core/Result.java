/* Stand-in for the Twitter SDK (Twitter sign-in is not here). */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
