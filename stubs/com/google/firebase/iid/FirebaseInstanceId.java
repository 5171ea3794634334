/* Stand-in for Firebase Instance ID (Google's service is not here): a fixed instance id and the token last handed to the messaging service. */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    public String id = "standin-instance-id";
    public String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    /**
     * Null until onNewToken runs; Firebase also starts fetching a token when there is none.
     */
    public String getToken() {
        return token;
    }
}
