package com.melnedex.CoolerMasterCpu.cpuguard;

import java.util.List;

/**
 * Gets the result of a CPU scan: whether the CPU is in its normal state, the average load and the apps found.
 */
public interface SampleCallback {
    void onScanResult(boolean normal, int averageLoad, List<CpuDataCollector.AppData> apps);
}
