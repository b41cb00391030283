// Stand-in for the analytics SDK's tracking calls (com.adobe.mobile): records each call in
// RecordedCalls instead of sending it.
package com.adobe.mobile;

import java.util.Map;

public class Analytics {
    public static void trackState(String state, Map<String, Object> contextData) {
        RecordedCalls.add("trackState", state, contextData, null);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        RecordedCalls.add("trackAction", action, contextData, null);
    }

    /**
     * A random id made once on this device and kept.
     */
    public static String getTrackingIdentifier() {
        return Config.deviceId("trackingIdentifier");
    }
}
