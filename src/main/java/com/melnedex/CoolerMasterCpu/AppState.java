package com.melnedex.CoolerMasterCpu;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * What the app knows of the device's state, taken from the battery broadcast.
 */
public class AppState {
    private static AppState instance;
    private final BatteryInfo batteryInfo = new BatteryInfo();

    public static AppState getInstance() {
        // Created on first call and kept for the life of the process.
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    /**
     * Fed by the battery receiver registered in CoolerMasterApp.
     */
    void updateBattery(Intent intent) {
        // When the extra is missing, the status is set back to unknown rather than keeping the
        // last value.
        batteryInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
    }

    public static class BatteryInfo {
        /**
         * A BatteryManager.BATTERY_STATUS_* value; 2 is charging.
         */
        public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    }
}
