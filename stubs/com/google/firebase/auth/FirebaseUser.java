/* Stand-in for Firebase Auth's user (the sign-in service is not here). */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    public String uid;
    public String email;
    public String displayName;
    public Uri photoUrl;
    // the provider the account signed in with ("google.com", "facebook.com", "twitter.com")
    public String providerId;

    public String getUid() { return uid; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
    public Uri getPhotoUrl() { return photoUrl; }
    public String getProviderId() { return providerId; }

    public List<? extends UserInfo> getProviderData() {
        return providerId == null ? Collections.<UserInfo>emptyList() : Collections.singletonList(this);
    }
}
