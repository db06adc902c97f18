package com.melnedex.CoolerMasterCpu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's and the CPU guard's stored settings.
 */
public class AppSettings {
    private static final String ABNORMAL_PACKAGES = "abnormal_packages";

    private static SharedPreferences prefs() {
        return CoolerMasterApp.instance.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static long getCpuGuardFinishTime() {
        return prefs().getLong("cpu_guard_finish_time", 0);
    }

    public static void setCpuGuardFinishTime(long time) {
        prefs().edit().putLong("cpu_guard_finish_time", time).apply();
    }

    public static long getAbnormalRecordTime() {
        return prefs().getLong("abnormal_record_time", 0);
    }

    public static void setAbnormalRecordTime(long time) {
        prefs().edit().putLong("abnormal_record_time", time).apply();
    }

    private static List<String> getAbnormalPackages() {
        // A missing key reads as "", which the check below turns into an empty list.
        String value = prefs().getString(ABNORMAL_PACKAGES, "");
        List<String> list = new ArrayList<>();
        // Needed because "".split(",") gives one empty entry, which would count as a package.
        if (!TextUtils.isEmpty(value)) {
            // Package names contain no commas, so the joined string splits back into the same
            // entries.
            Collections.addAll(list, value.split(","));
        }
        return list;
    }

    /**
     * Replaces the day's abnormal packages; null clears them.
     */
    public static void setAbnormalPackages(List<String> packages) {
        // A null list and an empty list are both stored as "".
        prefs().edit().putString(ABNORMAL_PACKAGES, packages == null ? "" : TextUtils.join(",", packages)).apply();
    }

    /**
     * Adds to the day's abnormal packages; a package seen again is kept again, so it counts twice.
     */
    public static void addAbnormalPackages(List<String> packages) {
        List<String> list = getAbnormalPackages();
        // A null list throws here. Order and repeats are kept as given.
        list.addAll(packages);
        setAbnormalPackages(list);
    }

    public static int getAbnormalCount() {
        return prefs().getInt("abnormal_count", 0);
    }

    public static void setAbnormalCount(int count) {
        prefs().edit().putInt("abnormal_count", count).apply();
    }

    /**
     * How often the package was among the day's abnormal packages.
     */
    public static int getAbnormalCount(String packageName) {
        // A package never recorded gives 0.
        return Collections.frequency(getAbnormalPackages(), packageName);
    }

    /**
     * Set when the user confirmed an untick with its tick set; the prompt is then no longer shown.
     */
    public static boolean isUnselectPromptDisabled() {
        return prefs().getBoolean("unselect_confirmed", false);
    }

    public static void setUnselectConfirmed(boolean confirmed) {
        prefs().edit().putBoolean("unselect_confirmed", confirmed).apply();
    }

    public static boolean isCpuGuardEnabled() {
        // The guard counts as enabled until something writes false; this class has no setter for
        // it.
        return prefs().getBoolean("cpu_guard_enabled", true);
    }

    public static boolean isRateClicked() {
        return prefs().getBoolean("rate_clicked", false);
    }

    public static void setRateClicked(boolean clicked) {
        prefs().edit().putBoolean("rate_clicked", clicked).apply();
    }

    /**
     * When the app was first installed, from the package manager.
     */
    public static long getInstallTime() {
        try {
            // Flags 0 are enough, since only firstInstallTime is read.
            return CoolerMasterApp.instance.getPackageManager()
                    .getPackageInfo(CoolerMasterApp.instance.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("AppSettings", e);
            // A failed lookup reads as 0, as if installed at the epoch.
            return 0;
        }
    }
}
