// Stand-in for the outside analytics SDK, which no registry serves: settings of one tracked video.
package com.adobe.mobile;

public class MediaSettings {
    public final String name;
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
