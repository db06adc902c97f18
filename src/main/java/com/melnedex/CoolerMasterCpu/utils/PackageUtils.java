package com.melnedex.CoolerMasterCpu.utils;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataManager;

/**
 * Decides which packages the CPU guard leaves alone.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** True for this app's own package or a package on the CPU protect list. */
    public static boolean isIgnoredPackage(String pkg) {
        // A null package is never ignored.
        if (pkg == null) {
            return false;
        }
        // The app's own package is always ignored, even when it is not on the protect list.
        if (pkg.equals(CoolerMasterApp.instance.getPackageName())) {
            return true;
        }
        return CpuDataManager.getInstance().getCpuProtectList().contains(pkg);
    }
}
