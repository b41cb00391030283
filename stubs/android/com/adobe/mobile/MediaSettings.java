// Stand-in for the analytics SDK's video tracking settings (com.adobe.mobile).
package com.adobe.mobile;

public class MediaSettings {
    public final String name;
    /** Length in seconds. */
    public final double length;
    public final String playerName;
    public final String playerID;
    public String milestones = null;
    public boolean segmentByMilestones = false;
    public int completeCloseOffsetThreshold = 0;

    MediaSettings(String name, double length, String playerName, String playerID) {
        this.name = name;
        this.length = length;
        this.playerName = playerName;
        this.playerID = playerID;
    }
}
