/*
 * Reads the CPU notification rules from config pushed through DataPipe as whole numbers, each with
 * its own default, and keeps the notification's show record (last and first show time, show count)
 * in the private "cpu_notify" preferences. Every rule is read fresh from DataPipe on each call, so
 * a newly pushed value takes effect on the next read. The preference accessors go through
 * CoolerMasterApp.instance, so they work only after the app's onCreate has set it.
 */
package com.melnedex.CoolerMasterCpu;

import android.content.Context;
import android.content.SharedPreferences;

import com.ascalapi.library.notify.DataPipe;

/**
 * Keys of the config pushed through DataPipe, the notification rules read from it, and the
 * notification's show record.
 */
public class AppKeys {
    public static final String CPU_PROTECT_LIST = "cpu_protect_list";
    /**
     * The next four keys are read through getRule; each getter below supplies the default used
     * when its key is absent.
     */
    public static final String CPU_NOTIFY_CANCEL_TIME = "cpu_notify_cancel_time";
    public static final String CPU_NOTIFY_NEW_USER_INTERVAL = "cpu_notify_new_user_interval";
    public static final String CPU_NOTIFY_INTERVAL = "cpu_notify_interval";
    public static final String CPU_NOTIFY_SHOW_LIMIT = "cpu_notify_show_limit";

    /**
     * A pushed whole number, or the default when none was pushed or it is no number.
     */
    private static int getRule(String key, int defaultValue) {
        String value = DataPipe.getData(key);
        try {
            // The value is trimmed first, so " 6 " parses as 6; a value such as "6h" throws and
            // drops to the catch.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // A malformed pushed value is logged and replaced by the default, so callers never see
            // the exception.
            AppLog.error("AppKeys", e);
            return defaultValue;
        }
    }

    public static int getCancelTimeMinutes() {
        return getRule(CPU_NOTIFY_CANCEL_TIME, 30);
    }

    public static int getNewUserIntervalHours() {
        return getRule(CPU_NOTIFY_NEW_USER_INTERVAL, 24);
    }

    public static int getIntervalHours() {
        return getRule(CPU_NOTIFY_INTERVAL, 6);
    }

    public static int getShowLimit() {
        return getRule(CPU_NOTIFY_SHOW_LIMIT, 2);
    }

    private static SharedPreferences prefs() {
        return CoolerMasterApp.instance.getSharedPreferences("cpu_notify", Context.MODE_PRIVATE);
    }

    /**
     * 0 means no show has been recorded yet.
     */
    public static long getLastShowTime() {
        return prefs().getLong("last_show_time", 0);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after sees the new value.
     */
    public static void setLastShowTime(long time) {
        prefs().edit().putLong("last_show_time", time).apply();
    }

    public static int getShowCount() {
        return prefs().getInt("show_count", 0);
    }

    public static void setShowCount(int count) {
        prefs().edit().putInt("show_count", count).apply();
    }

    public static long getFirstShowTime() {
        return prefs().getLong("first_show_time", 0);
    }

    public static void setFirstShowTime(long time) {
        prefs().edit().putLong("first_show_time", time).apply();
    }
}
