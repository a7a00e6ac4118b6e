/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging), whose
 * registry build needs AndroidX and a Firebase project. It is not that library: it reaches no push
 * service and only keeps the topics subscribed to.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * Records the topic, as given; subscribing twice keeps it once.
     */
    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(topic);
    }

    /**
     * The topics subscribed to so far, in subscription order.
     */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mTopics));
    }
}
