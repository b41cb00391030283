// Stand-in for GCM topic subscription (com.google.android.gms): records the topics subscribed to, in
// SUBSCRIBED_TOPICS, where a test can read them.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class GcmPubSub {
    /** Every topic subscribed to, e.g. "/topics/global", in order. */
    public static final Set<String> SUBSCRIBED_TOPICS = new CopyOnWriteArraySet<>();

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        SUBSCRIBED_TOPICS.add(topic);
    }
}
