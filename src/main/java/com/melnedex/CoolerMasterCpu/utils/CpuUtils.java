package com.melnedex.CoolerMasterCpu.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Reads CPU core count, RAM size and maximum CPU frequency from /sys and /proc.
 */
public class CpuUtils {
    /**
     * Matches "cpu0" or "cpu12" but not "cpufreq" or "cpuidle", which sit in the same folder.
     */
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    /** Number of cpuN entries in /sys/devices/system/cpu, or availableProcessors() if none. */
    public static int getCpuCount() {
        File[] entries = new File("/sys/devices/system/cpu").listFiles();
        int count = 0;
        if (entries != null) {
            for (File f : entries) {
                if (CPU_DIR.matcher(f.getName()).matches()) {
                    count++;
                }
            }
        }
        // listFiles returns null for an unreadable folder. That, or finding no match, falls back
        // to the runtime's count.
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /** MemTotal from /proc/meminfo in MB, or 0 if it cannot be read. */
    public static long getRamSize() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    String kb = line.substring("MemTotal:".length()).replace("kB", "").trim();
                    // Example: "MemTotal:  3891200 kB" gives 3891200 / 1024 = 3800 MB; integer
                    // division drops the remainder.
                    return Long.parseLong(kb) / 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
        // A file with no MemTotal line also gives 0.
        return 0;
    }

    /** Maximum frequency of cpu0 in MHz as a plain integer string, e.g. "1800"; null if unknown. */
    public static String getCpuFrequency() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            long khz = Long.parseLong(line.trim());
            // The file holds kHz, so "1800000" becomes "1800"; the remainder is dropped.
            return String.valueOf(khz / 1000);
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
