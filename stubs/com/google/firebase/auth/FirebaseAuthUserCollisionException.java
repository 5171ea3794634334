/* Stand-in for Firebase Auth (the sign-in service is not here): the e-mail already belongs to an account of another provider. */
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
