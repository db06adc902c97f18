package com.melnedex.CoolerMasterCpu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * General device checks used by the app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** True when the active network is connected, so ads can be fetched. */
    @SuppressWarnings("deprecation")
    public static boolean canLoadAds(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as having no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }
}
