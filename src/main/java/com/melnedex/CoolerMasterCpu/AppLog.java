package com.melnedex.CoolerMasterCpu;

import android.util.Log;

import java.util.Locale;

/**
 * Thin wrapper over android.util.Log used throughout the app.
 */
public final class AppLog {

    private AppLog() {
    }

    public static void error(String tag, Throwable t) {
        // String.valueOf gives the text "null" for a null throwable instead of throwing.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Logs at debug level after formatting with {@link Locale#ENGLISH}. */
    public static void debugFormat(String tag, String fmt, Object... args) {
        // Locale.ENGLISH keeps digits and decimal points the same whatever the device language is.
        Log.d(tag, String.format(Locale.ENGLISH, fmt, args));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Logs at info level. The text is formatted only when arguments are given, so a plain message
     * containing '%' is written as is.
     */
    public static void log(String tag, String fmt, Object... args) {
        // A null args array is treated like no arguments.
        String msg = args != null && args.length > 0 ? String.format(Locale.ENGLISH, fmt, args) : fmt;
        Log.i(tag, msg);
    }
}
