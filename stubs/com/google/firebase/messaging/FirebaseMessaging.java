/* Stand-in for Firebase Cloud Messaging (Google's service is not here): it keeps the topics the app subscribes to and sends nothing. */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Only records the topic; Firebase returns a Task and subscribes through its servers.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
