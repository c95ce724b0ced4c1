// Stand-in for the outside analytics SDK, which no registry serves: records media calls through Analytics; no network.
package com.adobe.mobile;

import java.util.HashMap;
import java.util.Map;

public final class Media {
    private Media() {}

    public static MediaSettings settingsWith(String name, double length, String playerName, String playerID) {
        return new MediaSettings(name, length, playerName, playerID);
    }

    /** The callback (the app passes null) is not called: the stand-in has no media events to report. */
    public static void open(MediaSettings settings, Object callback) {
        if (settings == null) { Analytics.log("media.open without settings, ignored"); return; }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("length", settings.length);
        data.put("playerName", settings.playerName);
        data.put("playerID", settings.playerID);
        data.put("milestones", settings.milestones);
        data.put("segmentByMilestones", settings.segmentByMilestones);
        data.put("completeCloseOffsetThreshold", settings.completeCloseOffsetThreshold);
        Analytics.record("media.open", settings.name, data);
    }

    public static void play(String name, double offset) { Analytics.record("media.play", name, offset(offset)); }
    public static void stop(String name, double offset) { Analytics.record("media.stop", name, offset(offset)); }
    public static void close(String name) { Analytics.record("media.close", name, null); }

    private static Map<String, Object> offset(double offset) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("offset", offset);
        return data;
    }
}
