package com.melnedex.CoolerMasterCpu.utils;

import java.util.Calendar;

/**
 * Date comparisons on millisecond timestamps.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** True when both timestamps fall on the same calendar day in the default time zone. */
    public static boolean isSameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        // The year is compared too, because day-of-year alone would match the same date in
        // different years. Local midnight decides the day.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }
}
