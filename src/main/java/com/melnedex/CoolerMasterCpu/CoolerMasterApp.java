package com.melnedex.CoolerMasterCpu;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataCollector;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataManager;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuProcessor;
import com.melnedex.CoolerMasterCpu.utils.DateUtils;
import com.phonelove.core.resultcard.ResultCardProvider;

/**
 * The app's start: keeps the instance, loads the config from DataPipe, starts the CPU watch and
 * feeds it the battery broadcast.
 */
public class CoolerMasterApp extends Application {
    /**
     * How many times a day a counter may be used.
     */
    private static final int DAILY_COUNTER_LIMIT = 5;

    public static CoolerMasterApp instance;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the prefs helpers and counters reached from the calls below read
        // CoolerMasterApp.instance.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        ResultCardProvider.init(this);

        CpuDataManager dataManager = CpuDataManager.getInstance();
        dataManager.registerPipe();
        dataManager.refreshFromPipe();

        // Creates CpuProcessor, whose monitor registers with the collector.
        CpuGuard.getInstance();
        IntentFilter battery = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Two receivers share one filter. Since ACTION_BATTERY_CHANGED is sticky, each gets the
        // current battery state as soon as it registers.
        registerReceiver(CpuProcessor.getInstance(), battery);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppState.getInstance().updateBattery(intent);
                // The extra is in tenths of a degree; the collector takes whole degrees.
                CpuDataCollector.getInstance().updateBatteryTemp(intent.getIntExtra("temperature", 0) / 10);
            }
        }, battery);
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        // Runs on the main thread. The handler is null before onCreate.
        handler.postDelayed(runnable, delayMs);
    }

    public static Counter getCounter(String key) {
        // Every counter gets the same limit of 5, whatever its key.
        return new Counter(key, DAILY_COUNTER_LIMIT);
    }

    /**
     * A use counter per key that starts again each day.
     */
    public static class Counter {
        private final SharedPreferences prefs;
        private final String key;
        private final int limit;

        Counter(String key, int limit) {
            // All counters share the "counters" file, storing the count under key and the day
            // stamp under key + "_day".
            this.prefs = instance.getSharedPreferences("counters", Context.MODE_PRIVATE);
            this.key = key;
            this.limit = limit;
        }

        public int getUsedToday() {
            // 0 when the counter has never been increased.
            long day = prefs.getLong(key + "_day", 0);
            // A count stamped on an earlier day reads as 0, so nothing has to clear it at
            // midnight.
            return DateUtils.isSameDay(day, System.currentTimeMillis()) ? prefs.getInt(key, 0) : 0;
        }

        public int getRemaining() {
            // Negative once increase() has run more than limit times in a day; increase() does not
            // check the limit.
            return limit - getUsedToday();
        }

        public void increase() {
            // Reads through getUsedToday, so the first increase of a new day stores 1, not
            // yesterday's count + 1.
            prefs.edit().putInt(key, getUsedToday() + 1)
                    .putLong(key + "_day", System.currentTimeMillis()).apply();
        }
    }
}
