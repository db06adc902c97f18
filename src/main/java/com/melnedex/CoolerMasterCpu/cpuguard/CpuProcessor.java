/*
 * Keeps a one-hour history of CPU temperature and load, and runs a normal, suspect and abnormal
 * state machine over readings pushed by a shared CpuDataCollector. The singleton registers its
 * CpuMonitor with the collector when it is built. Each reading is posted to the main-looper
 * handler, fed to the current state, then stored through recordSample; state changes drive the
 * notification and the StateCallback listeners. requestScan registers a short-lived ScanProcessor
 * that stores four readings and reports the recent average load and per-process entries. The three
 * parallel history lists share the timestamps lock, and the base temperature comes from received
 * broadcasts or setTemperature.
 */
package com.melnedex.CoolerMasterCpu.cpuguard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melnedex.CoolerMasterCpu.AppKeys;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardNotifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

/**
 * Obtained through getInstance; as a receiver it only updates the base temperature that
 * recordSample compares readings against.
 */
public class CpuProcessor
extends BroadcastReceiver {
    /**
     * Created on the first getInstance call.
     */
    private static CpuProcessor instance;
    /**
     * The three lists are parallel: index i of each belongs to one sample, and they are changed
     * together while holding the timestamps lock.
     */
    private final LinkedList<Long> timestamps = new LinkedList();
    private final LinkedList<Double> temperatures = new LinkedList();
    private final LinkedList<Integer> loads = new LinkedList();
    private final Random random = new Random();
    /**
     * Base temperature in whole degrees; it starts at 34 until a broadcast or setTemperature
     * replaces it.
     */
    private int temperature = 34;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CpuDataCollector collector = CpuDataCollector.getInstance();
    /**
     * Field initializers run in textual order, so handler and collector must be declared before
     * monitor, which captures both.
     */
    private final CpuMonitor monitor = new CpuMonitor(this.collector, this.handler, this);

    private CpuProcessor() {
        // Registers the monitor under collector type 5. A rejected registration throws, which
        // leaves instance unset, so the next getInstance tries again.
        if (!this.collector.addCallback(this.monitor, 5)) {
            throw new IllegalStateException("failed registion");
        }
    }

    public static CpuProcessor getInstance() {
        if (instance == null) {
            instance = new CpuProcessor();
        }
        return instance;
    }

    public void addStateCallback(StateCallback callback) {
        this.monitor.addCallback(callback);
    }

    /**
     * Here "normal" means any state but abnormal (id 3), so the suspect state still counts as
     * normal.
     */
    public boolean isNormal() {
        return this.monitor.isStateNormal();
    }

    /**
     * Only acts while abnormal; in other states the call is ignored.
     */
    public void removeProcess(String processName) {
        if (!this.isNormal()) {
            this.monitor.removeEntry(processName);
        }
    }

    /**
     * While abnormal, clears the entries and forces a fresh normal state; that switch also
     * notifies listeners and may schedule the notification cancel.
     */
    public void reset() {
        if (!this.isNormal()) {
            this.monitor.clearEntries();
            this.resetMonitor();
        }
    }

    private void resetMonitor() {
        this.monitor.resetToNormal();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is read in tenths of a degree with integer division, so 352 becomes 35; a
        // missing extra yields 0.
        if (intent != null) {
            this.temperature = intent.getIntExtra("temperature", 0) / 10;
        }
    }

    /**
     * Derives the temperature to store from the reading and the base temperature, bounded by the
     * current state, then appends it with the load.
     */
    private void recordSample(int sampleTemp, int usage) {

        double temp_next;
        double temp_cur = this.temperature;
        // When the reading is not above the base, the result is the base plus a random fraction
        // below 1. It is moved into 37–40 if that reached 40 while not abnormal, or into 40–43 if
        // it stayed below 40 while abnormal.
        if (sampleTemp <= temp_cur) {
            temp_next = temp_cur + this.random.nextDouble();
            if (isNormal()) {
                if (temp_next >= 40.0) {
                    // 37.0 ~ 40.0
                    temp_next = 37.0 + this.random.nextDouble() * 3.0;
                }
            } else if (temp_next < 40.0) {
                // 40.0 ~ 43.0
                temp_next = 40.0 + this.random.nextDouble() * 3.0;
            }
        } else {
            // When the reading is above the base, the result closes 60% of the gap in normal and
            // 70% in suspect or abnormal. Base 35 and reading 45 in normal give 41, which is
            // replaced by a 37–40 value; in abnormal they give 42, which stays, and reading 60
            // gives 52.5, replaced by 45–48.
            switch (this.monitor.getStateId()) {
                case 1:
                    temp_next = temp_cur + ((sampleTemp - temp_cur) * 6.0) / 10.0;
                    if (temp_next >= 40.0) {
                        // 37.0 ~ 40.0
                        temp_next = 37.0 + this.random.nextDouble() * 3.0;
                    }
                    break;
                case 2:
                    temp_next = temp_cur + ((sampleTemp - temp_cur) * 7.0) / 10.0;
                    if (temp_next >= 40.0) {
                        // 37.0 ~ 40.0
                        temp_next = 37.0 + this.random.nextDouble() * 3.0;
                    }
                    break;
                case 3:
                    temp_next = temp_cur + ((sampleTemp - temp_cur) * 7.0) / 10.0;
                    if (temp_next < 40.0) {
                        // 40.0 ~ 43.0
                        temp_next = 40.0 + this.random.nextDouble() * 3.0;
                    }
                    if (temp_next > 48.0) {
                        // 45.0 ~ 48.0
                        temp_next = 45.0 + this.random.nextDouble() * 3.0;
                    }
                    break;
                // Any other state id stores nothing for this reading.
                default:
                    return;
            }
        }

        // A value 10 or more away from the last stored one is dropped; with 38.2 stored, a
        // candidate of 48.5 is discarded.
        if (!this.temperatures.isEmpty() && Math.abs(this.temperatures.getLast() - temp_next) >= 10.0) {
            return;
        }
        synchronized (this.timestamps) {
            long time_cur = System.currentTimeMillis();
            // Expired samples are trimmed before appending, so the lists only span the last hour.
            this.trimOldSamples(time_cur);
            this.timestamps.add(time_cur);
            // Stored rounded to one decimal: 38.46 becomes 38.5.
            this.temperatures.add(Math.round(temp_next * 10.0) / 10.0);
            this.loads.add(usage);
        }
    }

    /**
     * Callers must hold the timestamps lock, since this edits all three lists.
     */
    private void trimOldSamples(long time_cur) {
        Long last = this.timestamps.peekLast();
        if (last == null) {
            return;
        }
        // The clock moved behind the newest timestamp, so the whole history is discarded instead
        // of keeping out-of-order times.
        if (time_cur < last.longValue()) {
            this.timestamps.clear();
            this.temperatures.clear();
            this.loads.clear();
            return;
        }

        // One hour in milliseconds.
        long cutoff = time_cur - 3600000;

        Iterator<Long> iterator = this.timestamps.iterator();
        // Timestamps are appended in rising order, so expired ones sit at the front. Removing the
        // head of the other two lists keeps them aligned, and the loop stops at the first
        // timestamp still inside the hour.
        while (iterator.hasNext() && iterator.next().longValue() < cutoff) {
            iterator.remove();
            this.temperatures.removeFirst();
            this.loads.removeFirst();
        }
    }

    /**
     * Integer mean of the loads recorded strictly after time, walking from newest back and
     * stopping at the first older sample. Loads 20, 30 and 45 give 95 / 3 = 31; no matching
     * samples give 0.
     */
    private int averageLoadSince(long time) {
        int total = 0;
        int count = 0;

        synchronized (timestamps) {
            // Both iterators start at the end and step together, which relies on the lists having
            // equal length.
            ListIterator<Long> iterTime = timestamps.listIterator(timestamps.size());
            ListIterator<Integer> iterLoad = loads.listIterator(loads.size());

            while (iterTime.hasPrevious()) {
                long prev = iterTime.previous().longValue();
                int prevLoad = iterLoad.previous().intValue();

                if (prev <= time)
                    break;

                total += prevLoad;
                count += 1;
            }
        }

        return count == 0 ? 0 : total / count;
    }

    /**
     * Copies the lists under the lock so the chart reads a snapshot without holding it.
     */
    public CpuGuard.TempHistory getHistory() {
        CpuGuard.TempHistory history = new CpuGuard.TempHistory();
        List<Long> timestampList = new ArrayList<>();
        List<Double> tempList = new ArrayList<>();

        synchronized (this.timestamps) {
            timestampList.addAll(this.timestamps);
            tempList.addAll(this.temperatures);
        }

        // Chart needs at least 2 points: fall back to fixed values
        if (tempList.size() < 2) {
            // The two fallback points, 34.0 and 35.5, are five seconds apart and are appended
            // after whatever was copied.
            double seed = 34.0;
            timestampList.add(System.currentTimeMillis() - 5000);
            tempList.add(seed);
            timestampList.add(System.currentTimeMillis());
            tempList.add(seed + 1.5);
        }

        history.timestamps = timestampList;
        history.temps = tempList;
        return history;
    }

    public List<CpuDataCollector.AppData> getEntries() {
        return this.monitor.getEntryList();
    }

    /**
     * While not abnormal, a new ScanProcessor is registered under collector type 11 and reports
     * after four readings. While abnormal, no scan runs: after 4 seconds the callback gets false
     * with the monitor's stored average load and entries.
     */
    public void requestScan(SampleCallback callback) {
        if (this.isNormal()) {
            if (!this.collector.addCallback(new ScanProcessor(callback, this.collector, this.handler, this), 11)) {
                throw new IllegalStateException("failed registion");
            }
        } else {
            this.handler.postDelayed(new Runnable(){

                @Override
                public void run() {
                    callback.onScanResult(false, CpuProcessor.this.monitor.getAverageLoad(), CpuProcessor.this.monitor.getEntryList());
                }
            }, 4000);
        }
    }

    @SuppressLint(value={"NewApi"})
    private void showNotification() {
        CpuGuardNotifier notifier = CpuGuardNotifier.getInstance();
        notifier.showNotification();
    }

    /**
     * Takes whole degrees directly, unlike onReceive, which divides by 10.
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * One-shot sampler: it stores each reading through recordSample, merges process entries, and
     * unregisters itself after reporting.
     */
    private static class ScanProcessor
            extends ProcessBase
            implements CpuDataCollector.CpuCallback {
        private SampleCallback callback;
        private int sampleCount;

        public ScanProcessor(SampleCallback callback, CpuDataCollector collector, Handler handler, CpuProcessor processor) {
            super(collector, handler, processor);
            this.callback = callback;
        }

        /**
         * Nulling the callback makes any runnable already posted for a later reading return
         * without effect.
         */
        private void finish() {
            this.callback = null;
            this.clearEntries();
            this.sampleCount = 0;
            this.collector.removeCallback(this);
        }

        @Override
        public void onCpuData(final CpuDataCollector.CpuData data) {
            this.handler.post(new Runnable(){

                @Override
                public void run() {
                    AppLog.log("ScanProcessor", data.toString());
                    if (ScanProcessor.this.callback != null) {
                        ScanProcessor.this.processor.recordSample(data.temperature, data.usage);
                        ScanProcessor.this.addEntries(data.appDataList);
                        ++ScanProcessor.this.sampleCount;
                        if (ScanProcessor.this.sampleCount >= 4) {
                            // The average covers every sample stored within the last 5 seconds,
                            // including the monitor's, not only these four.
                            ScanProcessor.this.callback.onScanResult(true, processor.averageLoadSince(System.currentTimeMillis() - 5000), ScanProcessor.this.getEntryList());
                            ScanProcessor.this.finish();
                        }
                    }
                }
            });
        }

    }

    /**
     * Drives the three-state classifier; a reading counts as abnormal only when temperature and
     * usage both reach their thresholds.
     */
    private static class CpuMonitor
            extends ProcessBase
            implements CpuDataCollector.CpuCallback {
        private static int tempThreshold;
        private static int usageThreshold;
        /**
         * The initial state is built directly, so its onEnter does not run.
         */
        private AbstractState state;
        private long stateEntryTime;
        private int averageLoad;
        private boolean advanced;
        private final List<StateCallback> callbacks;
        private final CpuDataManager settings;
        /**
         * The last scheduled notification cancel, kept so that entering abnormal can remove it.
         */
        private Runnable pendingCancel;

        public CpuMonitor(CpuDataCollector collector, Handler handler, CpuProcessor processor) {
            super(collector, handler, processor);
            this.state = new NormalState(new LinkedList(), 0, 10, 70);
            this.stateEntryTime = 0L;
            this.callbacks = new LinkedList();
            this.settings = CpuDataManager.getInstance();
            this.loadSettings();
            this.settings.setListener(new CpuDataManager.ConfigListener() {
                @Override
                public void onConfigChanged() {
                    CpuMonitor.this.loadSettings();
                }
            });
        }

        /**
         * The flag only picks which stored pair is read. Both thresholds are static, so all
         * monitors share them.
         */
        private void loadSettings() {
            advanced = CpuDataManager.getInstance().isCpuSupported();
            if (advanced) {
                tempThreshold = CpuDataManager.getInstance().getLowCpuTemp();
            } else {
                tempThreshold = CpuDataManager.getInstance().getHighCpuTemp();
            }
            if (advanced) {
                usageThreshold = CpuDataManager.getInstance().getLowCpuUsage();
            } else {
                usageThreshold = CpuDataManager.getInstance().getHighCpuUsage();
            }
        }

        /**
         * Duplicate callbacks are ignored; the list is guarded because switchState copies it under
         * the same lock.
         */
        public void addCallback(StateCallback callback) {
            synchronized (this.callbacks) {
                if (!this.callbacks.contains(callback)) {
                    this.callbacks.add(callback);
                }
            }
            AppLog.log("CpuProcessor", "setCpuStateCallBack");
        }

        /**
         * One samples list is handed from state to state, and each subclass's onEnter clears it,
         * so a new state starts with an empty window. thresholdPercent is compared with
         * abnormalCount * 100 divided by a size, using integer division.
         */
        private abstract class AbstractState {
            protected int windowSize;
            protected int thresholdPercent;
            protected int abnormalCount;
            protected final LinkedList<Boolean> samples;

            AbstractState(LinkedList<Boolean> samples, int abnormalCount, int windowSize, int thresholdPercent) {
                this.samples = samples;
                this.abnormalCount = abnormalCount;
                this.windowSize = windowSize;
                this.thresholdPercent = thresholdPercent;
            }

            // 1 = normal, 2 = suspect, 3 = abnormal
            abstract int getId();

            abstract void addSample(boolean isAbnormal);

            void onEnter(int fromStateId) {
            }

            void onExit() {

            }
        }

        /**
         * Gathers a fresh window of 10 readings and then decides between normal and abnormal.
         */
        private class SuspectState extends AbstractState {

            SuspectState(LinkedList<Boolean> samples, int abnormalCount, int windowSize, int thresholdPercent) {
                super(samples, abnormalCount, windowSize, thresholdPercent);
            }

            @Override
            final int getId() {
                return 2;
            }

            @Override
            void addSample(boolean isAbnormal) {
                if (this.samples.size() > this.windowSize) {
                    throw new IllegalStateException("Data max count at state B is " + this.windowSize);
                }
                this.samples.add(isAbnormal);
                if (isAbnormal) {
                    ++this.abnormalCount;
                }

                int samplesCount = this.samples.size();

                // Case 1: threshold can no longer be reached, back to normal
                if (samplesCount < this.windowSize && (this.windowSize - samplesCount + this.abnormalCount) * 100 / this.windowSize < this.thresholdPercent) {
                    switchState(this, new NormalState(this.samples, this.abnormalCount, 10, 70));
                } else {
                    if (samplesCount == this.windowSize) {
                        // Case 2: window full, decide between abnormal and normal
                        if ((this.abnormalCount * 100 / this.windowSize) >= this.thresholdPercent) {
                            switchState(this, new AbnormalState(this.samples, this.abnormalCount, 24, 30));
                        } else {
                            switchState(this, new NormalState(this.samples, this.abnormalCount, 10, 70));
                        }
                    }

                }
            }

            @Override
            void onEnter(int fromStateId) {
                super.onEnter(fromStateId);
                if (fromStateId != 1) {
                    throw new IllegalStateException("B state must be switched from A");
                }
                // While suspect, the monitor is re-registered under collector type 7; a rejected
                // update throws.
                if (!collector.updateCallback(CpuMonitor.this, 7)) {
                    throw new RuntimeException("updateCollectType failed");
                }
                this.samples.clear();
                this.abnormalCount = 0;
            }

            @Override
            void onExit() {
                super.onExit();
                // Restores type 5 on every exit, including the move to abnormal.
                if (!collector.updateCallback(CpuMonitor.this, 5)) {
                    throw new RuntimeException("updateCollectType failed");
                }
            }
        }

        /**
         * Keeps a sliding window of the last 24 readings and returns to normal once at most 30%
         * are abnormal.
         */
        private class AbnormalState extends AbstractState {

            AbnormalState(LinkedList<Boolean> samples, int abnormalCount, int windowSize, int thresholdPercent) {
                super(samples, abnormalCount, windowSize, thresholdPercent);
            }

            /**
             * Drops the oldest samples beyond the window, lowering the count for each abnormal one
             * removed.
             */
            private void trimWindow() {
                while (samples.size() > windowSize) {
                    if (samples.removeFirst()) {
                        --abnormalCount;
                    }
                }
            }

            @Override
            void onEnter(int fromId) {
                super.onEnter(fromId);
                // Only reachable from suspect; any other origin throws before the window is
                // cleared.
                if (fromId != 2) {
                    throw new IllegalStateException("C state must be switched from B");
                }
                samples.clear();
                abnormalCount = 0;
            }

            @Override
            int getId() {
                return 3;
            }

            @Override
            void addSample(boolean isAbnormal) {
                // Add new sample.
                this.samples.add(isAbnormal);
                if (isAbnormal) {
                    ++this.abnormalCount;
                }

                // No decision is made until 24 readings have arrived after entry. Then 7 of 24
                // gives 700 / 24 = 29, at most 30, back to normal; 8 gives 33 and stays.
                if(samples.size() >= windowSize) {
                    trimWindow();
                    // Back to normal once the abnormal ratio drops to the threshold
                    if ((this.abnormalCount * 100 / this.samples.size()) <= this.thresholdPercent) {
                        switchState(this, new NormalState(this.samples, this.abnormalCount, 10, 70));
                    }
                }
            }
        }

        /**
         * Keeps a sliding window of the last 10 readings.
         */
        private class NormalState extends AbstractState {

            NormalState(LinkedList<Boolean> samples, int abnormalCount, int windowSize, int thresholdPercent) {
                super(samples, abnormalCount, windowSize, thresholdPercent);
            }

            @Override
            void onEnter(int fromStateId) {
                // Runs on every switch into normal, including normal to normal through
                // resetToNormal, and checks no origin.
                super.onEnter(fromStateId);
                samples.clear();
                abnormalCount = 0;
            }

            @Override
            final int getId() {
                return 1;
            }

            @Override
            void addSample(boolean isAbnormal) {
                if (samples.size() > windowSize) {
                    throw new IllegalStateException("Data max count at state A is " + windowSize);
                }

                samples.add(isAbnormal);
                if (isAbnormal) {
                    ++abnormalCount;
                }

                // The ratio is only checked once an 11th sample arrives and the oldest is dropped,
                // so at least 11 readings pass in normal. Then 7 abnormal among the latest 10
                // gives 70 and moves to suspect.
                if (samples.size() == windowSize + 1) {
                    if (samples.removeFirst()) {
                        --abnormalCount;
                    }

                    if ((abnormalCount * 100 / windowSize) >= thresholdPercent) {
                        switchState(this, new SuspectState(samples, abnormalCount, 10, 70));
                    }
                }
            }
        }

        /**
         * The old state's onExit runs before the new state's onEnter, which receives the old id to
         * check its origin.
         */
        private void switchState(AbstractState oldState, AbstractState newState) {
            // Entering normal discards the collected process entries.
            if (newState.getId() == 1) {
                clearEntries();
            }

            oldState.onExit();
            state = newState;
            state.onEnter(oldState.getId());

            int newStateId = newState.getId();
            int oldStateId = oldState.getId();

            long now = System.currentTimeMillis();
            // Entering suspect stamps the time, so that entering abnormal can average the loads
            // stored since then.
            if (newStateId == 2) {
                stateEntryTime = now;
            } else if (newStateId == 3) {
                averageLoad = processor.averageLoadSince(stateEntryTime);
                // A cancel left from the last abnormal spell would close this one's notification.
                handler.removeCallbacks(pendingCancel);
                processor.showNotification();
            }

            CpuGuardNotifier notifier = CpuGuardNotifier.getInstance();
            // Leaving abnormal while the notification is shown schedules its cancel after the
            // configured minutes.
            if (3 == oldStateId && notifier.isNotificationShown()) {
                int cancelTime = AppKeys.getCancelTimeMinutes();
                AppLog.log("CpuProcessor", "cancelTime = " + cancelTime);
                if (cancelTime > 0) {
                    // The delayed cancel lands on the main looper. A cancel time of 0 or less
                    // leaves the notification shown.
                    pendingCancel = new Runnable() {
                        @Override
                        public void run() {
                            notifier.cancelNotification();
                        }
                    };
                    handler.postDelayed(pendingCancel, cancelTime * 60000L);
                }
            }

            // Listeners hear only about entering or leaving abnormal, with true meaning the new
            // state is not abnormal. They are called on a copy made under the lock, so the lock is
            // not held during callbacks.
            if (3 == oldStateId || 3 == newStateId) {
                AppLog.log("CpuProcessor", "onAbusualStateChange");
                if (this.callbacks != null && !this.callbacks.isEmpty()) {
                    List<StateCallback> copy;
                    synchronized (this.callbacks) {
                        copy = new LinkedList<>(this.callbacks);
                    }
                    for (StateCallback callback : copy) {
                        callback.onAbnormalChanged(3 != newState.getId());
                    }
                }
            }
        }

        int getAverageLoad() {
            return this.averageLoad;
        }

        boolean isStateNormal() {
            return this.state.getId() != 3;
        }

        /**
         * Starts a new empty window from whichever state is current; leaving suspect this way
         * still restores collector type 5.
         */
        void resetToNormal() {
            this.switchState(this.state, new NormalState(new LinkedList<Boolean>(), 0, 10, 70));

        }

        int getStateId() {
            return this.state.getId();
        }

        @Override
        public void onCpuData(final CpuDataCollector.CpuData data) {
            // The state update and the sample storing both run on the main looper, where
            // ScanProcessor also runs its work.
            this.handler.post(new Runnable(){

                @Override
                public void run() {
                    // Entries accumulate only while suspect, so on entering abnormal they describe
                    // the suspect window; entering normal clears them.
                    if (2 == state.getId()) {
                        addEntries(data.appDataList);
                    }

                    boolean isAbnormal = data.temperature >= tempThreshold && data.usage >= usageThreshold;

                    state.addSample(isAbnormal);
                    // recordSample runs after addSample, so its bounds use the state this reading
                    // may have just switched to.
                    processor.recordSample(data.temperature, data.usage);
                }
            });
        }

    }

    /**
     * Per-process table keyed by processName, used by both the monitor and the scan, and guarded
     * by its own lock.
     */
    private static class ProcessBase {
        protected final Handler handler;
        protected final CpuDataCollector collector;
        protected final CpuProcessor processor;
        private HashMap<String, CpuDataCollector.AppData> entries = new HashMap();

        ProcessBase(CpuDataCollector collector, Handler handler, CpuProcessor processor) {
            this.collector = collector;
            this.handler = handler;
            this.processor = processor;
        }

        /**
         * The first element seen for a name is stored as is, and later duplicates add their
         * memoryKb into that stored object; 1200 and 800 for one name give 2000. A null list or
         * null elements are skipped.
         */
        void addEntries(List<CpuDataCollector.AppData> list) {
            if (list == null) {
                return;
            }
            synchronized (this.entries) {
                for (CpuDataCollector.AppData elem : list) {
                    if (elem == null) continue;
                    CpuDataCollector.AppData value = this.entries.get(elem.processName);
                    if (value == null) {
                        this.entries.put(elem.processName, elem);
                        continue;
                    }
                    value.memoryKb += elem.memoryKb;
                }
            }
        }

        void clearEntries() {
            synchronized (this.entries) {
                this.entries.clear();
            }
        }

        void removeEntry(String processName) {
            synchronized (this.entries) {
                this.entries.remove(processName);
            }
        }

        /**
         * Builds a new list of each entry's copy() under the lock, so callers iterate without
         * holding it.
         */
        List<CpuDataCollector.AppData> getEntryList() {
            ArrayList<CpuDataCollector.AppData> result = new ArrayList<CpuDataCollector.AppData>();
            synchronized (this.entries) {
                Collection<CpuDataCollector.AppData> values = this.entries.values();
                for (CpuDataCollector.AppData a : values) {
                    result.add(a.copy());
                }
            }
            return result;
        }
    }

    /**
     * Receives false when abnormal is entered and true when it is left.
     */
    public static interface StateCallback {
        void onAbnormalChanged(boolean isNormal);
    }

}
