package com.melnedex.CoolerMasterCpu.apps;

import android.content.pm.PackageManager;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;

/**
 * Looks installed apps up in the package manager.
 */
public class AppInfoRepository {
    /**
     * The installed app of that package, or null when no such package is installed.
     */
    public static AppInfo getAppInfo(String pkgName) {
        PackageManager pm = CoolerMasterApp.instance.getPackageManager();
        try {
            // Flags 0 leave out activities, permissions and similar details.
            return new AppInfo(pm.getPackageInfo(pkgName, 0), pm);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers must handle null; the exception is not logged.
            return null;
        }
    }
}
