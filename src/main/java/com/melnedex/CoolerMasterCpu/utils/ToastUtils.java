package com.melnedex.CoolerMasterCpu.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    /** Shows a string resource for a short time. */
    public static void show(Context context, int resId) {
        // The duration is fixed at short; use the other overload for a long toast.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * duration is passed straight to Toast, for example Toast.LENGTH_LONG.
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
