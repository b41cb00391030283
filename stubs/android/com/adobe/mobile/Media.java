// Stand-in for the analytics SDK's video tracking (com.adobe.mobile): records each call in
// RecordedCalls instead of sending it.
package com.adobe.mobile;

public class Media {
    /**
     * @param length the video's length in seconds
     */
    public static MediaSettings settingsWith(String name, double length, String playerName, String playerID) {
        return new MediaSettings(name, length, playerName, playerID);
    }

    /**
     * @param callback unused by the app, which passes null
     */
    public static void open(MediaSettings settings, Object callback) {
        RecordedCalls.add("mediaOpen", settings.name, null, settings);
    }

    public static void play(String name, double offset) {
        RecordedCalls.add("mediaPlay", name, null, offset);
    }

    public static void stop(String name, double offset) {
        RecordedCalls.add("mediaStop", name, null, offset);
    }

    public static void close(String name) {
        RecordedCalls.add("mediaClose", name, null, null);
    }
}
