/*
 * Collects CPU samples on a background looper and pushes them to registered callbacks. Callers use
 * addCallback, updateCallback or removeCallback, and each call is wrapped in a Runnable. The
 * Runnable waits in pendingTasks until initTask has created the worker thread, which happens 10 s
 * after construction or sooner via startWorkRightNow; after that it is posted straight to the
 * worker, so CallbackController state is only touched on that thread. CallbackController counts
 * how many callbacks hold each flag bit and starts a PollTask loop when the foreground or
 * background style becomes active. Each tick builds a CpuData through dispatchSample and re-posts
 * itself while its style stays active.
 */
package com.melnedex.CoolerMasterCpu.cpuguard;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.melnedex.CoolerMasterCpu.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CpuDataCollector {
    /**
     * Bit flags a callback ORs together. The temperature and app-info bits choose what each sample
     * contains, while exactly one of the foreground and background bits picks which poll loop
     * delivers it.
     */
    private static final int FLAG_TEMPERATURE = 1;
    private static final int FLAG_APPINFO = 2;
    private static final int FLAG_FOREGROUND_ACTIVITY = 4;
    private static final int FLAG_BACKGROUND_ACTIVITY = 8;

    private static CpuDataCollector instance;
    /**
     * Written by updateBatteryTemp from any thread and read by PollTask on the worker thread,
     * hence volatile; it stays 0 until the first update.
     */
    private volatile int batteryTemp;
    private Handler workHandler;
    /**
     * Callback-change tasks submitted before the worker Handler exists; initTask drains them in
     * FIFO order, so queued add, update and remove calls keep their submission order.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            // compareAndSet lets only the first run create the worker thread, even if initTask
            // ends up posted more than once.
            if (initStarted.compareAndSet(false, true)) {
                AppLog.debug("CpuDataCollection", "initing...");
                HandlerThread workingThread = new HandlerThread("Cpu Collection");
                workingThread.start();
                workHandler = new Handler(workingThread.getLooper());
                // Draining under the same lock the public methods use to enqueue hands the waiting
                // tasks over in their queued order.
                synchronized (pendingTasks) {
                    while (!pendingTasks.isEmpty()) {
                        workHandler.post(pendingTasks.poll());
                    }
                }
                // The one-shot init fields are dropped here; with initStarted null, later
                // startWorkRightNow calls do nothing.
                initTask = null;
                mainHandler = null;
                initStarted = null;
            }
        }
    };

    private final CallbackController callbackController = new CallbackController();
    private final CpuTemperature estimator = new CpuTemperature();
    private Handler mainHandler;
    private AtomicBoolean initStarted;

    /**
     * Replaces the pending 10-second delayed init with an immediate post on the main looper. It
     * does nothing once init has run or after an earlier call, since mainHandler is then null. The
     * thread still starts asynchronously, so workHandler can be null right after this returns.
     */
    public void startWorkRightNow() {
        AppLog.debug("CpuDataCollection", "startWorkRightNow called");
        if (initStarted != null && !initStarted.get() && mainHandler != null) {
            mainHandler.removeCallbacks(initTask);
            mainHandler.post(initTask);
            mainHandler = null;
            AppLog.debug("CpuDataCollection", "startWorkRightNow: cancel last init msg and post it right now");
        }
    }

    /**
     * Schedules initTask on the main looper 10 seconds after the first getInstance call; until
     * then registrations only pile up in pendingTasks.
     */
    private CpuDataCollector() {
        mainHandler = new Handler(Looper.getMainLooper());
        initStarted = new AtomicBoolean(false);
        mainHandler.postDelayed(initTask, 10 * 1000L);
    }

    public static CpuDataCollector getInstance() {
        if (instance == null) {
            instance = new CpuDataCollector();
        }
        return instance;
    }

    /**
     * The value is not checked here; the next PollTask tick passes it to the temperature
     * estimator.
     */
    public void updateBatteryTemp(int temp) {
        batteryTemp = temp;
        AppLog.debug("CpuDataCollection", "updateBatteryTemp with temp:" + temp);
    }

    public static class AppData {
        public long memoryKb;
        public String processName;

        /**
         * Field-by-field copy; a long and an immutable String mean the copy shares nothing mutable
         * with the source.
         */
        public AppData copy() {
            AppData d = new AppData();
            d.processName = this.processName;
            d.memoryKb = this.memoryKb;
            return d;
        }
    }

    public static class CpuData {
        public final int temperature;
        public final int usage;
        public final List<AppData> appDataList;

        /**
         * temperature receives the estimator score, or 0 when no callback asked for temperature.
         * appList is wrapped read-only, and null (app info not requested) stays null.
         */
        public CpuData(int temperature, int usage, List<AppData> appList) {
            this.temperature = temperature;
            this.usage = usage;
            this.appDataList = appList == null ? null : Collections.unmodifiableList(appList);
        }

        @Override
        public String toString() {
            return "temp:" + temperature + " percent:" + usage + " appData size:" + (appDataList == null ? 0 : appDataList.size());
        }
    }

    public interface CpuCallback {
        void onCpuData(CpuData data);
    }

    /**
     * Returns false without queuing anything for a null callback or invalid flags. true only means
     * the change was queued, because it runs later on the worker thread, where an already-known
     * callback is handled as an update.
     */
    public boolean addCallback(final CpuCallback callback, final int flags) {
        if (!isValidFlag(callback, flags)) {
            return false;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                callbackController.addCallback(callback, flags);
            }
        };

        if (workHandler == null) {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        } else {
            workHandler.post(task);
        }
        return true;
    }

    @SuppressWarnings("RedundantIfStatement")
    private static boolean isValidFlag(CpuCallback callback, int flags) {
        if (callback == null) {
            return false;
        }
        flags &= 0xF;
        flags &= 0xC;
        // exactly one of the foreground and background flags must be set
        if (flags == 0 || flags == 0xC) {
            return false;
        }
        return true;
    }


    /**
     * A null callback is ignored; removing an unknown callback changes nothing on the worker
     * thread.
     */
    public void removeCallback(final CpuCallback callback) {
        if (callback != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    callbackController.removeCallback(callback);
                }
            };
            if (workHandler == null) {
                synchronized (pendingTasks) {
                    pendingTasks.add(task);
                }
            } else {
                workHandler.post(task);
            }
        }
    }

    /**
     * Same validation and queuing as addCallback; on the worker thread an unregistered callback or
     * unchanged flags leave everything as is.
     */
    public boolean updateCallback(final CpuCallback callback, final int flags) {
        if (!isValidFlag(callback, flags)) {
            return false;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                callbackController.updateCallback(callback, flags);
            }
        };

        if (workHandler == null) {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        } else {
            workHandler.post(task);
        }
        return true;
    }

    /**
     * Holds the callback-to-flags map and the per-bit counts. It runs only on the worker thread,
     * so it has no locking. activeFlags has a bit set exactly while that bit's count is above
     * zero.
     */
    private class CallbackController {
        private SparseIntArray flagCounts = new SparseIntArray();
        private int activeFlags;
        private final SparseArray<PollTask> pollTasks = new SparseArray<>();
        private boolean fastPolling;

        private HashMap<CpuCallback, Integer> callbacks = new HashMap<>();

        CallbackController() {
            flagCounts.put(FLAG_FOREGROUND_ACTIVITY, 0);
            flagCounts.put(FLAG_BACKGROUND_ACTIVITY, 0);
            flagCounts.put(FLAG_TEMPERATURE, 0);
            flagCounts.put(FLAG_APPINFO, 0);
        }

        /**
         * Returns a fresh list of callbacks sharing any bit with flag, in HashMap iteration order,
         * which is unspecified.
         */
        List<CpuCallback> getCallbacksForFlag(int flag) {
            List<CpuCallback> result = new ArrayList<>();

            for (Map.Entry<CpuCallback, Integer> entry : callbacks.entrySet()) {
                int bitFlag = entry.getValue();
                if ((bitFlag & flag) != 0) {
                    result.add(entry.getKey());
                }
            }
            return result;
        }

        boolean hasFlag(int flag) {
            return (activeFlags & flag) != 0;
        }

        boolean isFlagSet(int flag) {
            return (activeFlags & flag) != 0;
        }

        /**
         * oldFlags is activeFlags before the change. On add, mask keeps the bits that are in flags
         * but not yet active: active 0x4 plus flags 0x9 gives mask 0x9, so only the background
         * loop starts. Each bit set in flags moves its count by one. Removal never starts or stops
         * a loop; a loop ends itself when PollTask finds its bit cleared.
         */
        private void updateFlags(int oldFlags, int flags, boolean add) {
            int mask = 0;
            if (add) {
                mask = ((oldFlags | flags) ^ oldFlags);
            } else {
                mask = oldFlags & flags;
            }

            /// foreground info
            if ((flags & FLAG_FOREGROUND_ACTIVITY) != 0) {
                adjustFlagCount(FLAG_FOREGROUND_ACTIVITY, add);
            }
            if (add && ((mask & FLAG_FOREGROUND_ACTIVITY) != 0)) {
                startPollTask(FLAG_FOREGROUND_ACTIVITY);
            }

            /// background info
            if ((flags & FLAG_BACKGROUND_ACTIVITY) != 0) {
                adjustFlagCount(FLAG_BACKGROUND_ACTIVITY, add);
            }
            if (add && ((mask & FLAG_BACKGROUND_ACTIVITY) != 0)) {
                startPollTask(FLAG_BACKGROUND_ACTIVITY);
            }

            /// temperature
            if ((flags & FLAG_TEMPERATURE) != 0) {
                adjustFlagCount(FLAG_TEMPERATURE, add);
            }

            /// appinfo
            if ((flags & FLAG_APPINFO) != 0) {
                adjustFlagCount(FLAG_APPINFO, add);
            }
        }

        /**
         * A loop of the same style whose next tick is still pending (its last holder left just
         * before) is dropped, so each style runs a single loop.
         */
        private void startPollTask(int style) {
            // Foreground ticks every 5 s (30 s when fastPolling is true) and background every 1 s;
            // each new loop gets its own CpuSampler.
            PollTask task = new PollTask(new CpuSampler(), style == FLAG_FOREGROUND_ACTIVITY
                    ? (fastPolling ? 30 * 1000L : 5 * 1000L) : 1 * 1000L, style);
            workHandler.removeCallbacks(pollTasks.get(style));
            pollTasks.put(style, task);
            // Posted without delay, so the first sample for the style arrives on the worker's next
            // turn.
            workHandler.post(task);
        }

        /**
         * Counts holders of one bit: going from 0 to 1 sets the bit in activeFlags, and going from
         * 1 to 0 clears it.
         */
        private void adjustFlagCount(int bitFlag, boolean add) {
            int currentCount = flagCounts.get(bitFlag);

            AppLog.debugFormat("CallbackController", "adjustFlagAndCount: bitFlag:%d add:%b count:%d",
                    bitFlag, add, currentCount);

            if (currentCount < 0) {
                AppLog.warn("CallbackController", "invalid count found");
            }
            if (add) {
                if (currentCount == 0) {
                    activeFlags |= bitFlag;
                    AppLog.debug("CallbackController", "add flag :" + bitFlag);
                }
                flagCounts.put(bitFlag, currentCount + 1);
            } else {
                flagCounts.put(bitFlag, --currentCount);
                if (currentCount == 0) {
                    activeFlags &= ~bitFlag;
                    AppLog.debug("CallbackController", "remove flag :" + bitFlag);
                }
            }
        }

        /**
         * A known callback goes through updateCallback so its earlier flags are not counted twice;
         * updateFlags runs before the put, against the current activeFlags.
         */
        void addCallback(CpuCallback cb, int flags) {
            AppLog.debugFormat("CallbackController", "addCallback: cb:%s flag:%d", cb, flags);

            if (callbacks.containsKey(cb)) {
                updateCallback(cb, flags);
            } else {
                updateFlags(activeFlags, flags, true);
                callbacks.put(cb, flags);
            }
        }

        /**
         * An unknown callback makes remove return null and changes nothing.
         */
        void removeCallback(CpuCallback cb) {
            AppLog.debugFormat("CallbackController", "removeCallback: cb:%s", cb);
            Integer flags = callbacks.remove(cb);
            if (flags != null) {
                updateFlags(activeFlags, flags, false);
            }
        }

        /**
         * Adjusts counts only for bits that differ (XOR). A style that was inactive starts its poll
         * loop, as in addCallback.
         */
        void updateCallback(CpuCallback callback, int newFlags) {
            Integer lastFlags = callbacks.get(callback);
            if (lastFlags == null || lastFlags == newFlags) {
                return;
            }
            // Snapshot taken before the counts change, so the loop below can tell which style bits
            // went from inactive to active.
            int oldFlags = activeFlags;

            // Example: last 0x5 and new 0x9 give mask 0xC; the foreground count drops, the
            // background count rises and temperature is untouched.
            int mask = lastFlags ^ newFlags;

            if ((mask & FLAG_FOREGROUND_ACTIVITY) != 0) {
                adjustFlagCount(FLAG_FOREGROUND_ACTIVITY, (newFlags & FLAG_FOREGROUND_ACTIVITY) != 0);
            }

            if ((mask & FLAG_BACKGROUND_ACTIVITY) != 0) {
                adjustFlagCount(FLAG_BACKGROUND_ACTIVITY, (newFlags & FLAG_BACKGROUND_ACTIVITY) != 0);
            }

            if ((mask & FLAG_TEMPERATURE) != 0) {
                adjustFlagCount(FLAG_TEMPERATURE, (newFlags & FLAG_TEMPERATURE) != 0);
            }

            if ((mask & FLAG_APPINFO) != 0) {
                adjustFlagCount(FLAG_APPINFO, (newFlags & FLAG_APPINFO) != 0);
            }

            // Only a style newly set in activeFlags starts a loop; a style that stays active keeps
            // the loop it already has.
            for (int style : new int[] {FLAG_FOREGROUND_ACTIVITY, FLAG_BACKGROUND_ACTIVITY}) {
                if ((activeFlags & ~oldFlags & style) != 0) {
                    startPollTask(style);
                }
            }
            callbacks.put(callback, newFlags);
        }
    }


    /**
     * One polling loop for one style; the same instance re-posts itself with an interval fixed at
     * creation.
     */
    private class PollTask implements Runnable {
        private final CpuSampler sampler;
        private long intervalMs;
        private final int style;

        /**
         * Only the two style flags are accepted; any other value throws IllegalArgumentException.
         */
        PollTask(CpuSampler sampler, long intervalMs, int style) {
            if (style != FLAG_FOREGROUND_ACTIVITY && style != FLAG_BACKGROUND_ACTIVITY) {
                throw new IllegalArgumentException("Invalid style arg");
            }
            this.sampler = sampler;
            this.intervalMs = intervalMs;
            this.style = style;
        }

        @Override
        public void run() {
            // Reads batteryTemp and the callback list at tick time, so changes posted earlier to
            // the worker are already in effect.
            dispatchSample(batteryTemp, callbackController.getCallbacksForFlag(style), sampler);

            // Once the last holder of this style has gone, the bit is clear and this tick is the
            // last. A tick already pending at removal still runs once and delivers to whatever
            // callbacks still hold the bit.
            if (callbackController.hasFlag(style)) {
                workHandler.postDelayed(this, intervalMs);
            }
        }
    }

    /**
     * The battery temperature and sampled usage go to CpuTemperature, and the result becomes
     * CpuData.temperature.
     */
    private int computeScore(int batteryTemp, int usage) {
        return estimator.estimate(batteryTemp, usage);
    }

    private void dispatchSample(int temp, List<CpuCallback> targetList,
                                CpuSampler sampler) {
        // App info and temperature follow the global flags, not the target callbacks' own flags,
        // so one active holder of a bit adds it to samples for every style.
        boolean retrieveAppInfo = callbackController.isFlagSet(FLAG_APPINFO);
        sampler.setCollectAppInfo(retrieveAppInfo);

        // The app-info setting is passed to the sampler before usage and the app list are read.
        int cpuUsage = sampler.getCpuUsage();
        List<AppData> appDataList = retrieveAppInfo ? sampler.getAppDataList() : null;

        int score;
        if (callbackController.isFlagSet(FLAG_TEMPERATURE)) {
            score = computeScore(temp, cpuUsage);
        } else {
            score = 0;
        }

        // A single CpuData object goes to all targets. Callbacks run on the worker thread before
        // the next tick is scheduled, so a slow callback delays the following sample.
        CpuData data = new CpuData(score, cpuUsage, appDataList);

        for (CpuCallback target : targetList) {
            target.onCpuData(data);
        }
    }
}
