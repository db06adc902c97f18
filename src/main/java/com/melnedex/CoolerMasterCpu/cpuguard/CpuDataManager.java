/*
 * Keeps the CPU-protection configuration in a private SharedPreferences file and decides whether
 * the device qualifies. Configuration JSON arrives through DataPipe under
 * AppKeys.CPU_PROTECT_LIST, either pushed to pipeListener once registerPipe has run or pulled by
 * refreshFromPipe. Both paths pass it to applyConfigJson and then notify the ConfigListener given
 * to setListener. The getters read the stored values back with built-in defaults, and
 * isCpuSupported and isDeviceSupported compare them with values from CpuUtils, ScreenUtils and the
 * SDK level.
 */
package com.melnedex.CoolerMasterCpu.cpuguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ascalapi.library.notify.DataPipe;
import com.melnedex.CoolerMasterCpu.AppKeys;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.utils.CpuUtils;
import com.melnedex.CoolerMasterCpu.utils.ScreenUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuDataManager {
    private final SharedPreferences prefs;
    private final Context appContext;
    private final String listKey = "cpu_pro_list";
    private static CpuDataManager instance;
    private ConfigListener listener;

    /**
     * CoolerMasterApp.instance must already be set when getInstance is first called.
     */
    private CpuDataManager() {
        appContext = CoolerMasterApp.instance.getApplicationContext();
        prefs = appContext.getSharedPreferences("cpu_protect_list",
                Context.MODE_PRIVATE);
    }

    public static CpuDataManager getInstance() {
        if (instance == null) {
            instance = new CpuDataManager();
        }
        return instance;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Other keys are ignored. The listener is notified after the edit is applied, even when the
     * value was empty and nothing was stored.
     */
    DataPipe.Listener pipeListener = new DataPipe.Listener() {

        @Override
        public void onDataChanged(String key, String value) {
            if (key != null && AppKeys.CPU_PROTECT_LIST.equals(key)) {
                AppLog.debugFormat("CpuDataMgr", "registDataPipe cpu protect list === %s", value);
                applyConfigJson(value);

                if (listener != null) {
                    listener.onConfigChanged();
                }
            }

        }
    };

    public void registerPipe() {
        DataPipe.register(AppKeys.CPU_PROTECT_LIST, pipeListener);
    }

    /**
     * Applies whatever DataPipe holds right now and notifies the listener unconditionally,
     * including when that value is empty.
     */
    public void refreshFromPipe() {
        final String value = DataPipe.getData(AppKeys.CPU_PROTECT_LIST);
        AppLog.debugFormat("CpuDataMgr", "getDataPipe cpu protect list === %s", value);
        applyConfigJson(value);
        if (listener != null) {
            listener.onConfigChanged();
        }
    }

    /**
     * Null or empty input returns before an editor is created. Malformed JSON makes the JSONObject
     * constructor throw; the exception is swallowed, apply commits an empty edit and the stored
     * values stay. Keys missing from the object also keep their stored values.
     */
    private void applyConfigJson(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        SharedPreferences.Editor ed = prefs.edit();
        try {
            JSONObject obj = new JSONObject(configJson);
            // An empty or missing cpl leaves the stored list as it was, so this path cannot clear
            // it.
            String cpuProList = obj.optString("cpl");
            if (!TextUtils.isEmpty(cpuProList)) {
                ed.putString(listKey, cpuProList);
            }

            int value;
            // optInt gives -1 when a key is absent or not numeric, and every negative value is
            // skipped: a cpu_num of -3 changes nothing, while 2 is stored.
            value = obj.optInt("low_cpu_temp", -1);
            if (value >= 0) {
                ed.putInt("low_cpu_temp", value);
            }

            value = obj.optInt("low_cpu_usage", -1);
            if (value >= 0) {
                ed.putInt("low_cpu_usage", value);
            }

            value = obj.optInt("hight_cpu_temp", -1);
            if (value >= 0) {
                ed.putInt("hight_cpu_temp", value);
            }

            value = obj.optInt("hight_cpu_usage", -1);
            if (value >= 0) {
                ed.putInt("hight_cpu_usage", value);
            }

            value = obj.optInt("cpu_num", -1);
            if (value >= 0) {
                ed.putInt("cpu_num", value);
            }

            value = obj.optInt("cpu_fre", -1);
            if (value >= 0) {
                ed.putInt("cpu_fre", value);
            }

            value = obj.optInt("cpu_ram", -1);
            if (value >= 0) {
                ed.putInt("cpu_ram", value);
            }

            value = obj.optInt("version", -1);
            if (value >= 0) {
                ed.putInt("version", value);
            }

            value = obj.optInt("screen_height", -1);
            if (value >= 0) {
                ed.putInt("screen_height", value);
            }

            value = obj.optInt("screen_width", -1);
            if (value >= 0) {
                ed.putInt("screen_width", value);
            }

        } catch (JSONException e) {
        }

        ed.apply();
    }

    /**
     * Returns a new set on each call. The stored string is split on commas without trimming and
     * duplicates collapse, so "a,b,a" gives {a, b}; a missing or empty value gives an empty set.
     */
    public Set<String> getCpuProtectList() {
        final Set<String> result = new HashSet<>();
        final String value = prefs.getString(listKey, null);
        if (!TextUtils.isEmpty(value)) {
            String[] split = value.split(",");
            for (String pkg : split) {
                result.add(pkg);
            }
        }
        return result;
    }

    /**
     * Each getter falls back to its literal default while applyConfigJson has never stored that
     * key.
     */
    public int getLowCpuTemp() {
        return prefs.getInt("low_cpu_temp", 55);
    }

    public int getLowCpuUsage() {
        return prefs.getInt("low_cpu_usage", 70);
    }

    public int getHighCpuTemp() {
        return prefs.getInt("hight_cpu_temp", 40);
    }

    public int getHighCpuUsage() {
        return prefs.getInt("hight_cpu_usage", 50);
    }

    /**
     * 版本限制
     */
    private int getVersionLimit() {
        return prefs.getInt("version", 11);
    }

    /**
     * 手机的宽高，只要任意一个超出，则支持
     */
    private int getScreenHeightLimit() {
        return prefs.getInt("screen_height", 480);
    }

    private int getScreenWidthLimit() {
        return prefs.getInt("screen_width", 320);
    }

    /**
     * CPU限制
     */
    private int getCpuNumLimit() {
        return prefs.getInt("cpu_num", 1);
    }

    /**
     * CPU频率
     */
    private int getCpuFreLimit() {
        return prefs.getInt("cpu_fre", 1024);
    }

    /**
     * CPU内存
     */
    private int getCpuRamLimit() {
        return prefs.getInt("cpu_ram", 1024);
    }

    /**
     * True only when the device is at or below every limit: core count, RAM and, when CpuUtils
     * reports a frequency, clock. With the defaults (1, 1024, 1024), a single-core device
     * reporting "1000" and RAM 512 passes, while a second core fails.
     */
    public boolean isCpuSupported() {
        int cpuNum = CpuUtils.getCpuCount();
        long ramSize = CpuUtils.getRamSize();
        String freValue = CpuUtils.getCpuFrequency();
        int freValueI = 0;
        AppLog.debugFormat("CpuDataMgr", "cpuNum = %d,ramSize = %d, freValue = %s", cpuNum, ramSize, freValue);

        int cpuNumLimit = getCpuNumLimit();
        long ramSizeLimit = getCpuRamLimit();
        int freValueLimit = getCpuFreLimit();

        AppLog.debugFormat("CpuDataMgr", "cpuNumLimit = %d,ramSizeLimit = %d, freValueLimit = %s",
                cpuNumLimit, ramSizeLimit, freValueLimit);

        boolean result = false;

        if (freValue == null) {
            if (cpuNum <= cpuNumLimit
                    && ramSize <= ramSizeLimit) {
                result = true;
            }
        } else {
            // freValue must be a plain decimal integer; otherwise Integer.valueOf throws
            // NumberFormatException out of this method.
            freValueI = Integer.valueOf(freValue);
            if (cpuNum <= cpuNumLimit && freValueI <= freValueLimit
                    && ramSize <= ramSizeLimit) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The SDK level must be strictly above the version limit (default 11, so 12 and up); after
     * that, one screen dimension above its limit is enough. With the defaults, a 480x800 screen
     * passes on width alone because 480 > 320.
     */
    public boolean isDeviceSupported() {
        int version = Build.VERSION.SDK_INT;

        AppLog.debugFormat("CpuDataMgr", "version = %d, screenWidth = "
                        + "%d ,screenHeight = %d,"
                        + "versionLimit = %d ,screenWidthLimt = %d,screenHeightLimit = %d",
                version, ScreenUtils.getScreenWidth(appContext), ScreenUtils.getScreenHeight(appContext),
                getVersionLimit(), getScreenWidthLimit(), getScreenHeightLimit());

        if (version <= getVersionLimit()) {
            return false;
        }

        return ScreenUtils.getScreenWidth(appContext) > getScreenWidthLimit() ||
                ScreenUtils.getScreenHeight(appContext) > getScreenHeightLimit();
    }

    /**
     * Runs on the thread that delivered onDataChanged or called refreshFromPipe, after the new
     * values are in prefs.
     */
    public interface ConfigListener {
        void onConfigChanged();
    }
}
