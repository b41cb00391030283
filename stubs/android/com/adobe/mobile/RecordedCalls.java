// Part of the analytics SDK stand-in (com.adobe.mobile), not of the SDK itself: what the app told
// Analytics, Config and Media, in order, where a test can read it.
package com.adobe.mobile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RecordedCalls {
    /**
     * Every call in the order made, e.g. ("trackAction", "AppStartup", {..}, null) or
     * ("mediaPlay", "video1", null, 12.0).
     */
    public static final List<Call> CALLS = new CopyOnWriteArrayList<>();

    public static final class Call {
        /** trackState, trackAction, mediaOpen, mediaPlay, mediaStop, mediaClose, setPrivacyStatus,
         *  setPushIdentifier, setDebugLogging, setSmallIconResourceId, collectLifecycleData or
         *  pauseCollectingLifecycleData. */
        public final String method;
        /** The state, action or video name, the push identifier, or the activity's class name. */
        public final String name;
        /** A copy of the context data passed with a state or action. */
        public final Map<String, Object> data;
        /** The MediaSettings, the media offset in seconds, the privacy status, flag or resource id. */
        public final Object value;

        Call(String method, String name, Map<String, Object> data, Object value) {
            this.method = method;
            this.name = name;
            this.data = data == null ? null : new HashMap<>(data);
            this.value = value;
        }

        @Override
        public String toString() {
            return method + "(" + name + ", " + data + ", " + value + ")";
        }
    }

    private RecordedCalls() {
    }

    /**
     * Forgets the calls and what Config holds in memory (context, privacy status, ids); what was
     * stored on the device stays.
     */
    public static void reset() {
        CALLS.clear();
        Config.reset();
    }

    static void add(String method, String name, Map<String, Object> data, Object value) {
        CALLS.add(new Call(method, name, data, value));
    }
}
