package com.melnedex.CoolerMasterCpu;

import org.json.JSONObject;

/**
 * Writes analytics events, name and content, to the log (tag "Analytics"); the stats service that
 * would receive them is outside the app.
 */
public final class Analytics {
    /**
     * Every overload writes at info level as "name content" under this tag; nothing is sent
     * anywhere else.
     */
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void report(String name, JSONObject content) {
        AppLog.log(TAG, "%s %s", name, content);
    }

    public static void logEvent(String name, String value) {
        AppLog.log(TAG, "%s %s", name, value);
    }

    public static void logEvent(String name, JSONObject content) {
        AppLog.log(TAG, "%s %s", name, content);
    }

    public static void logEvent(String name, String value, int count) {
        // The count is joined to the value with a space: "ad" and 3 log as "name ad 3".
        AppLog.log(TAG, "%s %s", name, value + " " + count);
    }

    /** Logs an activity-level event with its description. */
    public static void logEvent(int level, String text) {
        // The level becomes the name: level 2 with "start" logs "level2 start".
        AppLog.log(TAG, "%s %s", "level" + level, text);
    }
}
