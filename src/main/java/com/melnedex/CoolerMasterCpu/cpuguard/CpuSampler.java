package com.melnedex.CoolerMasterCpu.cpuguard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the CPU load from /proc/stat and the running processes with their memory.
 */
class CpuSampler {
    /**
     * False by default, so getAppDataList returns an empty list until this is switched on.
     */
    private boolean collectAppInfo;
    /**
     * A negative lastTotal means no earlier reading, so the first call measures against boot
     * rather than against a previous sample.
     */
    private long lastTotal = -1;
    private long lastIdle;

    void setCollectAppInfo(boolean collectAppInfo) {
        this.collectAppInfo = collectAppInfo;
    }

    /**
     * Percent of CPU time busy since the last call (since boot on the first), or 0 when
     * /proc/stat can't be read.
     */
    int getCpuUsage() {
        String line;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            line = reader.readLine();
        } catch (IOException e) {
            AppLog.error("CpuSampler", e);
            return 0;
        }
        if (line == null || !line.startsWith("cpu ")) {
            return 0;
        }
        // Splitting on runs of whitespace handles the wide gap after the "cpu" label; fields[0] is
        // that label and the counters start at index 1.
        String[] fields = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        // idle and iowait
        long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
        long totalDelta = lastTotal < 0 ? total : total - lastTotal;
        long idleDelta = lastTotal < 0 ? idle : idle - lastIdle;
        lastTotal = total;
        lastIdle = idle;
        // Example: total rises by 1000 while idle rises by 750, giving (1000 - 750) * 100 / 1000 =
        // 25. Two calls within one kernel tick give a zero delta, which returns 0 instead of
        // dividing by zero.
        return totalDelta <= 0 ? 0 : (int) ((totalDelta - idleDelta) * 100 / totalDelta);
    }

    /**
     * The running processes, each under its package, with its memory (PSS, in kB); empty unless
     * app info is collected.
     */
    List<CpuDataCollector.AppData> getAppDataList() {
        List<CpuDataCollector.AppData> result = new ArrayList<>();
        if (!collectAppInfo) {
            return result;
        }
        // Needs CoolerMasterApp.instance, so the app must have started before this runs.
        ActivityManager am = (ActivityManager) CoolerMasterApp.instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return result;
        }
        int[] pids = new int[processes.size()];
        for (int i = 0; i < pids.length; i++) {
            pids[i] = processes.get(i).pid;
        }
        // The memory entries line up with pids by position, and that order is the order of
        // processes.
        Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(pids);
        if (memory == null) {
            return result;
        }
        // Stops at the shorter array so a short memory result cannot index past its end.
        for (int i = 0; i < pids.length && i < memory.length; i++) {
            ActivityManager.RunningAppProcessInfo process = processes.get(i);
            CpuDataCollector.AppData data = new CpuDataCollector.AppData();
            // A process such as "pkg:remote" counts for its package.
            data.processName = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : process.processName.split(":")[0];
            data.memoryKb = memory[i].getTotalPss();
            result.add(data);
        }
        return result;
    }
}
