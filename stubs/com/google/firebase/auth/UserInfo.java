/* Stand-in for Firebase Auth (the sign-in service is not here). */
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
