/* Stand-in for Firebase Auth's user (the sign-in service is not here). */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    public String uid;
    public String email;
    public String displayName;
    public Uri photoUrl;

    public String getUid() { return uid; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
    public Uri getPhotoUrl() { return photoUrl; }
}
