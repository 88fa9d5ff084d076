// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served here). No
// server: it keeps the events it is sent in memory for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** What the `Firebase.analytics` extension returns. */
    public static FirebaseAnalytics getDefault() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /**
     * Ignores the property, unlike Firebase, which attaches it to the events logged afterwards.
     */
    public void setUserProperty(String name, String value) {
    }
}
