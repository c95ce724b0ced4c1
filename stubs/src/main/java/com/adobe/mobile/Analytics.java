// Stand-in for the outside analytics SDK, which no registry serves: records each tracked call (kind, name, copy of data) for tests and the log; no network.
package com.adobe.mobile;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {
    /** One tracked call: kind is "state", "action" or "media.open"/"media.play"/"media.stop"/"media.close". */
    public static final class Call {
        public final String kind;
        public final String name;
        public final Map<String, Object> data;

        Call(String kind, String name, Map<String, Object> data) {
            this.kind = kind;
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() { return kind + " " + name + " " + data; }
    }

    private static final List<Call> _calls = Collections.synchronizedList(new ArrayList<Call>());

    private Analytics() {}

    public static void trackState(String state, Map<String, Object> data) { record("state", state, data); }
    public static void trackAction(String action, Map<String, Object> data) { record("action", action, data); }
    /** No tracking id exists without the collection service; the app falls back to its own. */
    public static String getTrackingIdentifier() { return null; }

    /** For tests: a copy of the calls recorded so far, oldest first. */
    public static List<Call> getRecordedCalls() {
        synchronized (_calls) { return new ArrayList<Call>(_calls); }
    }

    public static void clearRecordedCalls() { _calls.clear(); }

    static void record(String kind, String name, Map<String, Object> data) {
        Call call = new Call(kind, name, data == null ? null : Collections.unmodifiableMap(new HashMap<String, Object>(data)));
        _calls.add(call);
        log(call.toString());
    }

    static void log(String message) {
        if (Config._debugLogging) Log.d("AnalyticsStandIn", message); else Log.i("AnalyticsStandIn", message);
    }
}
