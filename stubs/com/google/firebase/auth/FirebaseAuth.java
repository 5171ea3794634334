/* Stand-in for Firebase Auth (the sign-in service is not here): nobody is signed in unless a test's own call supplies a user,
   as the current user or as the account of a provider's token (accounts). */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    public FirebaseUser currentUser;
    // the accounts a test supplies, by the token of the provider's credential
    public final Map<String, FirebaseUser> accounts = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Signs in the account of the credential's token, with that provider; an e-mail of an account of another provider collides
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.token);
        if (user == null) {
            return new Task<>(null, new Exception("The supplied auth credential is malformed or has expired."));
        }
        if (user.providerId != null && !user.providerId.equals(credential.provider)) {
            return new Task<>(null, new FirebaseAuthUserCollisionException("An account already exists with the same email address but different sign-in credentials."));
        }
        user.providerId = credential.provider;
        currentUser = user;
        return new Task<>(new AuthResult(user), null);
    }

    public void signOut() {
        currentUser = null;
    }
}
