/*
 * Produces a CPU temperature score. It reads the first parseable file from a list of sysfs sensor
 * paths. When none parses or a reading is not positive, it builds a temperature from battery
 * temperature and usage, with random drift and limits on how fast the value changes. estimate caps
 * the result at 90 degrees and returns 80 percent of it, with a floor of 10.
 */
package com.melnedex.CoolerMasterCpu.cpuguard;

import android.os.SystemClock;

import com.melnedex.CoolerMasterCpu.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;

public class CpuTemperature {
    /**
     * Index of the path to try first. It stays on the last path that parsed, and once it runs past
     * the list every read returns -1.
     */
    private int sensorIndex;
    private boolean sensorAvailable;
    private int lastReading;
    private long lastTimestamp;
    private boolean firstReading;
    private float smoothedTemp;
    private String[] sensorPaths;
    /**
     * Read buffer shared by every instance through readFile.
     */
    private static byte[] buffer;
    private final Random random;

    static {
        CpuTemperature.buffer = new byte[128];
    }

    public CpuTemperature() {
        this.sensorIndex = 0;
        this.sensorAvailable = true;
        this.firstReading = true;
        this.sensorPaths = new String[14];
        this.random = new Random();
        this.sensorPaths[0] = "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
        this.sensorPaths[1] = "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
        this.sensorPaths[2] = "/sys/class/thermal/thermal_zone1/temp";
        this.sensorPaths[3] = "/sys/class/i2c-adapter/i2c-4/4-004c/temperature";
        this.sensorPaths[4] = "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
        this.sensorPaths[5] = "/sys/devices/platform/omap/omap_temp_sensor.0/temperature";
        this.sensorPaths[6] = "/sys/devices/platform/tegra_tmon/temp1_input";
        this.sensorPaths[7] = "/sys/kernel/debug/tegra_thermal/temp_tj";
        this.sensorPaths[8] = "/sys/devices/platform/s5p-tmu/temperature";
        this.sensorPaths[9] = "/sys/class/thermal/thermal_zone0/temp";
        this.sensorPaths[10] = "/sys/devices/virtual/thermal/thermal_zone0/temp";
        this.sensorPaths[11] = "/sys/class/hwmon/hwmon0/device/temp1_input";
        this.sensorPaths[12] = "/sys/devices/virtual/thermal/thermal_zone1/temp";
        this.sensorPaths[13] = "/sys/devices/platform/s5p-tmu/curr_temp";
        // sensorAvailable starts true only so this probe runs. It stays true only if the value
        // found is positive.
        this.sensorAvailable = (this.readFirstSensor() > 0);

        this.smoothedTemp = 6.0f;
    }

    /**
     * Returns the first path from sensorIndex onward that parses as an integer, even 0 or
     * negative. Missing or unparseable files advance the index, and -1 means none parsed.
     */
    private int readFirstSensor() {
        int value = -1;
        if (this.sensorAvailable) {
            while (this.sensorIndex <= this.sensorPaths.length - 1) {
                final String valueStr = readFile(this.sensorPaths[this.sensorIndex]);
                if (valueStr != null) {
                    try {
                        value = Integer.parseInt(valueStr);
                        return value;
                    }
                    catch (NumberFormatException e) {
                        AppLog.error("CpuTemp", e);
                    }
                }
                this.sensorIndex++;
            }
        }
        return value;
    }

    /**
     * Returns at most 128 bytes of the file as trimmed text, or null when the file does not exist
     * or reading fails before the text is built.
     */
    private static String readFile(final String file) {
        String str = null;
        final File f = new File(file);
        if (f.exists()) {
            FileInputStream is = null;
            int remaining = 128;
            int offs = 0;
            try {
                is = new FileInputStream(f);
                while (offs < remaining) {
                    final int len = is.read(CpuTemperature.buffer, offs, remaining);
                    if (len <= 0) {
                        break;
                    }
                    offs += len;
                    remaining -= len;
                }
                str = new String(CpuTemperature.buffer, 0, offs).trim();
            }
            catch (Exception e) {
                AppLog.error("CpuTemp", e);
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException e2) {
                        AppLog.error("CpuTemp", e2);
                    }
                }
            }
        }
        return str;
    }

    /**
     * Negative usage returns 0 with no state change. The first call sets the offset to (usage -
     * 30) / 1.8 above 30, otherwise to usage / 4 in integer division (66 gives 20, 30 gives 7).
     * Later calls drift toward usage / 1.8 by 0.1 to 0.6, or by -0.4 to 0.1 within 2 degrees of
     * it.
     */
    private int smoothTemp(final int batteryTemp, final int usage) {
        int result = 0;
        if (usage >= 0) {
            if (this.firstReading) {
                if (usage > 30) {
                    this.smoothedTemp = (float)((usage - 30) / 1.8);
                } else {
                    this.smoothedTemp = usage / 4;
                }
                this.firstReading = false;
            } else {
                final float normalizedTemp = (float)(usage / 1.8);
                if (this.smoothedTemp > normalizedTemp) {
                    if (this.smoothedTemp - normalizedTemp < 2.0f) {
                        this.smoothedTemp = (float)(this.smoothedTemp - (Math.random() / 2.0 - 0.4));
                    } else {
                        this.smoothedTemp = (float)(this.smoothedTemp - (Math.random() / 2.0 + 0.1));
                    }
                } else if (normalizedTemp - this.smoothedTemp < 2.0f) {
                    this.smoothedTemp = (float)(this.smoothedTemp + (Math.random() / 2.0 - 0.4));
                } else {
                    this.smoothedTemp = (float)(this.smoothedTemp + 0.1 + Math.random() / 2.0);
                }
            }
            // A battery temperature of 0 is treated as 25.
            float baseTemp = batteryTemp;
            if (baseTemp == 0.0f) {
                baseTemp = 25.0f;
            }
            result =(int)(this.smoothedTemp + baseTemp);
            final long now = SystemClock.elapsedRealtime();
            // Within 1.5 s, a change of more than 2 becomes a step of 1 or 2. Within 5.5 s, a
            // change of more than 5 becomes 3 to 5. Example: 50, one second after 45, becomes 46
            // or 47.
            final long diff = now - this.lastTimestamp;
            if (diff < 1500L) {
                if (result < this.lastReading - 2) {
                    result = this.lastReading - this.random.nextInt(2) - 1;
                } else if (result > this.lastReading + 2) {
                    result = this.lastReading + this.random.nextInt(2) + 1;
                }
            } else if (diff < 5500L) {
                if (result < this.lastReading - 5) {
                    result = this.lastReading - this.random.nextInt(3) - 3;
                } else if (result > this.lastReading + 5) {
                    result = this.lastReading + this.random.nextInt(3) + 3;
                }
            }
            this.lastReading = result;
            this.lastTimestamp = now;
        }
        return result;
    }

    public int estimate(final int batteryTemp, final int usage) {
        int temp = 0;
        if (this.sensorAvailable) {
            temp = this.readFirstSensor();
            // Thermal zone files report millidegrees.
            if (temp >= 1000) {
                temp /= 1000;
            }
            if (temp <= 0) {
                temp = this.smoothTemp(batteryTemp, usage);
            }
        } else {
            temp = this.smoothTemp(batteryTemp, usage);
        }
        // Values from 1 to 999 are taken as degrees. Example: 45000 becomes 45 and scores 36. A
        // reading of 10 scores 8, which is raised to 10.
        if (temp >= 90) {
            temp = 90;
        }
        final int score = temp * 8 / 10;
        return score >= 10 ? score : 10;
    }
}
