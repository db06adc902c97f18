package com.melnedex.CoolerMasterCpu.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size helpers and colour blending.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** Makes the view at least as large as the screen, so it fills the window. */
    public static void adjustForScreen(View v, Context c) {
        if (v == null) {
            return;
        }
        // Only sets minimums, so the view may still grow beyond the screen.
        v.setMinimumWidth(getScreenWidth(c));
        v.setMinimumHeight(getScreenHeight(c));
    }

    /** Linear blend of each ARGB channel: ratio 0 gives {@code from}, 1 gives {@code to}. */
    public static int blendColor(int from, int to, float ratio) {
        // Each channel is shifted down and masked to 0..255 before blending.
        int a = blend((from >>> 24) & 0xff, (to >>> 24) & 0xff, ratio);
        int r = blend((from >> 16) & 0xff, (to >> 16) & 0xff, ratio);
        int g = blend((from >> 8) & 0xff, (to >> 8) & 0xff, ratio);
        int b = blend(from & 0xff, to & 0xff, ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blend(int from, int to, float ratio) {
        // Example: blending 0 to 255 at ratio 0.5 gives 127.5, which Math.round turns into 128.
        return Math.round(from + (to - from) * ratio);
    }
}
