/* Stand-in for Firebase Auth (the sign-in service is not here). */
package com.google.firebase.auth;

public class TwitterAuthProvider {
    public static final String PROVIDER_ID = "twitter.com";

    public static AuthCredential getCredential(String token, String secret) {
        // The secret is dropped here, unlike Firebase.
        return new AuthCredential(PROVIDER_ID, token);
    }
}
