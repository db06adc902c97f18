package com.melnedex.CoolerMasterCpu.utils;

import android.content.Context;

import com.melnedex.CoolerMasterCpu.R;

import java.util.Locale;

/**
 * Formats temperatures given in tenths of a degree Celsius.
 */
public final class TemperatureUtils {

    private TemperatureUtils() {
    }

    /** Returns {number with one decimal, unit}, e.g. 415 gives {"41.5", "°C"}. */
    public static String[] formatTemperature(Context ctx, int tenths) {
        // Locale.ENGLISH keeps a dot as the decimal mark, where some locales would print "41,5".
        String number = String.format(Locale.ENGLISH, "%.1f", tenths / 10f);
        return new String[] {number, ctx.getString(R.string.temperature_unit_celsius)};
    }
}
