/*
 * Wraps one PackageInfo with the package manager that produced it. The label and the icon are
 * loaded from the package manager on each call, not cached.
 */
package com.melnedex.CoolerMasterCpu.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app: its package, label and icon.
 */
public class AppInfo {
    public final String pkgName;
    private final PackageInfo packageInfo;
    private final PackageManager packageManager;

    AppInfo(PackageInfo packageInfo, PackageManager packageManager) {
        this.pkgName = packageInfo.packageName;
        this.packageInfo = packageInfo;
        this.packageManager = packageManager;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    /**
     * Without applicationInfo, the package name stands in for the label and the default activity
     * icon for the icon.
     */
    public String getName() {
        return packageInfo.applicationInfo == null ? pkgName
                : packageInfo.applicationInfo.loadLabel(packageManager).toString();
    }

    public Drawable getIcon() {
        return packageInfo.applicationInfo == null ? packageManager.getDefaultActivityIcon()
                : packageInfo.applicationInfo.loadIcon(packageManager);
    }
}
