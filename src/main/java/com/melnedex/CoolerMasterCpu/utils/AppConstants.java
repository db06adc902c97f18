package com.melnedex.CoolerMasterCpu.utils;

/**
 * Constant keys shared across the app.
 */
public final class AppConstants {
    /** Name of the counter that limits how many ads are shown. */
    public static final String AD_COUNTER_KEY = "ad_counter";

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private AppConstants() {
    }
}
