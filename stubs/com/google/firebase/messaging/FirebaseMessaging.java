/*
 * Stand-in for Firebase Cloud Messaging: gives this install's registration token (made once, at
 * random) and keeps the topics subscribed to; a topic name that FCM would refuse fails its task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final String TOPIC_PATTERN = "[a-zA-Z0-9-_.~%]{1,900}";
    private static FirebaseMessaging sInstance = null;
    private final Set<String> mTopics = new LinkedHashSet<String>();
    private String mToken = null;

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    /**
     * The token is a random id made on the device and the task completes at once, while FCM
     * fetches the token from its servers, and that task can fail.
     */
    public synchronized Task<String> getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString().replace("-", "");
        }
        Task<String> task = new Task<String>();
        task.setResult(mToken);
        return task;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return changeTopic(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return changeTopic(topic, false);
    }

    private synchronized Task<Void> changeTopic(String topic, boolean subscribe) {
        Task<Void> task = new Task<Void>();
        if (topic == null || !topic.matches(TOPIC_PATTERN)) {
            task.setException(new IllegalArgumentException("Invalid topic name: " + topic));
            return task;
        }
        if (subscribe) {
            mTopics.add(topic);
        } else {
            mTopics.remove(topic);
        }
        task.setResult(null);
        return task;
    }

    public synchronized Set<String> getTopics() {
        return new LinkedHashSet<String>(mTopics);
    }
}
