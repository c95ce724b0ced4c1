// Stand-in for the outside analytics SDK, which no registry serves: keeps context, privacy status and lifecycle state; no network.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {
    static volatile Context _context = null;
    static volatile MobilePrivacyStatus _privacyStatus = MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN;
    static volatile boolean _debugLogging = false;
    static volatile boolean _collectingLifecycle = false;

    private Config() {}

    public static void setContext(Context context) { _context = context; }
    public static MobilePrivacyStatus getPrivacyStatus() { return _privacyStatus; }
    public static void setPrivacyStatus(MobilePrivacyStatus status) { _privacyStatus = status; Analytics.log("privacy " + status); }
    public static void setDebugLogging(Boolean debugLogging) { _debugLogging = Boolean.TRUE.equals(debugLogging); }
    /** No user id is set by the app, so none is known. */
    public static String getUserIdentifier() { return null; }
    public static void collectLifecycleData(Activity activity) { _collectingLifecycle = true; Analytics.log("lifecycle on " + activity); }
    public static void pauseCollectingLifecycleData() { _collectingLifecycle = false; Analytics.log("lifecycle paused"); }
}
