/*
 * Stand-in for Firebase messaging (a push server can't be had here): keeps the topics the app is
 * subscribed to, as the server would, and logs each change under the tag "FirebaseMessaging".
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging s_instance = new FirebaseMessaging();
    private final Set<String> m_topics = new LinkedHashSet<String>();

    public static FirebaseMessaging getInstance() {
        return s_instance;
    }

    public void subscribeToTopic(String topic) {
        m_topics.add(topic);
        Log.i("FirebaseMessaging", "topics " + m_topics);
    }

    public void unsubscribeFromTopic(String topic) {
        m_topics.remove(topic);
        Log.i("FirebaseMessaging", "topics " + m_topics);
    }
}
