/*
 * Singleton that turns the data held by CpuProcessor into what the screens show: a guard level, a
 * graded list of per-app usage, adjusted temperature readings and summary strings. A scan starts
 * the data collector and asks the processor for a sample. On the main thread, each reported app
 * becomes an AppUsage row whose percent is its share of the summed memoryKb. The constructor
 * registers the instance as a processor state callback, so a switch to the abnormal state stores
 * the top-graded packages and a daily count in AppSettings.
 */
package com.melnedex.CoolerMasterCpu.cpuguard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.AppSettings;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.apps.AppInfo;
import com.melnedex.CoolerMasterCpu.apps.AppInfoRepository;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataCollector.AppData;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuProcessor.StateCallback;
import com.melnedex.CoolerMasterCpu.utils.DateUtils;
import com.melnedex.CoolerMasterCpu.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CpuGuard implements StateCallback {

    private final CpuProcessor processor;
    /**
     * Last value returned by getCurrentTemp. During the post-guard window each call lowers the
     * result from this value instead of reading the history.
     */
    private double lastTemp = 32.5;
    private Context context;
    private static CpuGuard instance;
    /**
     * Packages hidden from buildUsageList. killProcess adds a name only when asked to mark it, and
     * removes it again after 60 seconds. The set is static, so every instance shares it.
     */
    private static Set<String> pendingKillPackages = new HashSet<>();
    private final Random random;

    public interface ResultCallback {
        void onResult(boolean normal, List<AppUsage> list);
    }

    public static class AppUsage implements Comparable<AppUsage> {
        public AppInfo appInfo;
        public int percent;
        public boolean checked;
        public int grade;

        @Override
        public int compareTo(AppUsage o) {
            return compareWith(o);
        }

        /**
         * Orders by descending percent: the larger percent returns -1 and sorts first, and equal
         * percents return 0.
         */
        public int compareWith(AppUsage other) {
            return (this.percent <= other.percent) ? (this.percent == other.percent ? 0 : 1) : -1;
        }

        @Override
        public String toString() {
            return "appInfo.pkgName:" + this.appInfo.pkgName + " percent:" + this.percent + " isCheck:" + this.checked + " grade:" + this.grade;
        }
    }

    public static class TempHistory {
        public List<Long> timestamps;
        public List<Double> temps;
    }

    /**
     * Its constructor reads CoolerMasterApp.instance, so that must already exist on first use.
     */
    public static CpuGuard getInstance() {
        if (instance == null) {
            instance = new CpuGuard();
        }
        return instance;
    }

    private CpuGuard() {
        this.processor = CpuProcessor.getInstance();
        this.random = new Random();
        this.context = CoolerMasterApp.instance.getApplicationContext();
        addProcessorListener(this);
    }


    /**
     * Returns 4 for up to 300000 ms (five minutes) after the stored guard finish time. Otherwise
     * it returns 3 when the processor reports normal and 2 when it does not. A finish time in the
     * future gives a negative delta and falls through to the state check.
     */
    public int getGuardLevel() {
        long cpuGuardFinishTimestamp = AppSettings.getCpuGuardFinishTime();
        long delta = System.currentTimeMillis() - cpuGuardFinishTimestamp;
        if (delta > 0 && delta <= 300000) {
            return 4;
        }

        if (this.processor.isNormal()) {
            return 3;
        }
        return 2;
    }

    public void addProcessorListener(StateCallback callback) {
        this.processor.addStateCallback(callback);
    }


    //查杀 是有callback的
    public void scan(final ResultCallback callback) {
        CpuDataCollector.getInstance().startWorkRightNow();
        // Drops the abnormal package record when it was written on another day, so it only ever
        // holds same-day entries.
        if (!DateUtils.isSameDay(System.currentTimeMillis(), AppSettings.getAbnormalRecordTime())) {
            AppSettings.setAbnormalPackages(null);
        }
        this.processor.requestScan(new SampleCallback() {

            @Override
            public void onScanResult(final boolean normal, final int averageLoad, final List<AppData> apps) {
                // Both the list building and the callback are posted to the main looper, so the
                // callback runs on the main thread whichever thread delivers the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        List<AppUsage> appUsages = CpuGuard.this.buildUsageList(apps, normal);
                        callback.onResult(normal, appUsages);
                    }
                });
            }
        });
    }

    /**
     * Skips ignored packages, packages pending a kill and processes without app info. Each kept
     * app gets its truncated share of the summed memoryKb, and shares of 0 are dropped. When
     * normal, shares above 15 shrink to 15 percent of themselves. Example: 300, 100 and 100 KB
     * give 60, 20 and 20, which in the normal state become 9, 3 and 3 with grades 3, 1 and 1.
     */
    private List<AppUsage> buildUsageList(List<AppData> appDataList, boolean normal) {
        long totalMemory = 0;
        Map<AppData, AppInfo> appDataAppInfoMap = new HashMap<>();
        for (AppData appData : appDataList) {
            String pkgName = appData.processName;
            if (PackageUtils.isIgnoredPackage(pkgName)) continue;
            if (pendingKillPackages.contains(pkgName)) continue;
            AppInfo appInfo = AppInfoRepository.getAppInfo(pkgName);
            if (appInfo == null) continue;
            totalMemory = totalMemory + appData.memoryKb;
            appDataAppInfoMap.put(appData, appInfo);
        }
        List<AppUsage> appUsageList = new ArrayList<>();
        for (Map.Entry<AppData, AppInfo> entry : appDataAppInfoMap.entrySet()) {
            // The multiplication is done in long before dividing. A total of 0 yields 0, so the
            // row is dropped.
            int percent = totalMemory > 0 ? (int) (entry.getKey().memoryKb * 100L / totalMemory) : 0;
            if (percent > 0) {
                if (normal && percent > 15) {
                    percent = percent * 15 / 100;
                }

                AppUsage usage = new AppUsage();
                usage.appInfo = entry.getValue();
                //app占用的cpu百分比
                usage.percent = percent;
                usage.grade = getGradeForPercent(usage.percent);
                usage.checked = true;
                appUsageList.add(usage);
            }
        }

        // Sorting must come before markGrades, which works down from the largest entry. The map
        // has no fixed order, so rows with equal percent can come out in any order.
        Collections.sort(appUsageList);
        markGrades(normal, appUsageList);
        return appUsageList;
    }


    /**
     * Copies the history and rewrites only the last temperature, truncated, to match normal. When
     * normal, 40 or more becomes 37; when abnormal, below 40 becomes 41. An empty history makes
     * getLast throw NoSuchElementException.
     */
    public TempHistory getTempHistory(boolean normal) {
        TempHistory result = new TempHistory();
        LinkedList<Long> timestamps = new LinkedList<>();
        LinkedList<Double> temps = new LinkedList<>();
        TempHistory history = this.processor.getHistory();
        timestamps.addAll(history.timestamps);
        temps.addAll(history.temps);

        int latest = temps.getLast().intValue();
        if (normal) {
            if (latest >= 40) {
                temps.set(temps.size() - 1, 37d);
            }
        } else {
            if (latest < 40) {
                temps.set(temps.size() - 1, 41d);
            }
        }

        result.timestamps = timestamps;
        result.temps = temps;
        return result;
    }


    public LinkedList<Double> getTempList() {
        LinkedList<Double> list = new LinkedList<>();
        list.addAll(processor.getHistory().temps);
        return list;
    }

    /**
     * Within 45000 ms after the guard finish time, returns the previous result minus 0.2 to 0.4,
     * so repeated calls keep falling (32.5, then for example 32.2, 31.9). Otherwise it returns the
     * latest history value. An empty history throws.
     */
    public double getCurrentTemp() {
        LinkedList<Double> temps = new LinkedList<>();
        Double currentTemp;
        TempHistory history = this.processor.getHistory();
        temps.addAll(history.temps);
        currentTemp = temps.getLast();
        long cpuGuardFinishTimestamp = AppSettings.getCpuGuardFinishTime();
        long delta = System.currentTimeMillis() - cpuGuardFinishTimestamp;
        if (delta > 0 && delta <= 45000) {
            double val =  ((random.nextInt(3) + 2)/10.0);
            currentTemp = lastTemp - val;
        }
        lastTemp = currentTemp;
        return currentTemp;
    }


    /**
     * Applies the same rule around 40 as getTempHistory and returns tenths of a degree. Example:
     * 38.7 gives 380 when normal and 410 when abnormal. An empty history leaves -1, giving -10
     * when normal.
     */
    public int getTempLevel(boolean normal) {
        int temp = -1;
        TempHistory history = this.processor.getHistory();
        LinkedList<Double> temps = new LinkedList<>();
        temps.addAll(history.temps);

        if (!temps.isEmpty()) {
            temp = temps.getLast().intValue();
        }

        if (normal) {
            if (temp >= 40) {
                temp = 37;
            }
        } else {
            if (temp < 40) {
                temp = 41;
            }
        }


        return temp * 10;
    }

    @Override
    public void onAbnormalChanged(boolean normal) {
        if (normal) {
            return;
        }
        List<AppUsage> usageList =  buildUsageList(processor.getEntries(), false);
        if (usageList != null) {
            long currentTimeStamp = System.currentTimeMillis();
            List<String> pkgNames = new ArrayList<>();
            JSONObject jsonProp = new JSONObject();
            for (AppUsage usage : usageList) {
                if (usage.grade >= 4) {
                    // The loop stops at the first graded row lacking app info or package info, so
                    // later rows are neither logged nor recorded.
                    if(usage.appInfo ==null){
                        break;
                    }
                    PackageInfo pinfo =  usage.appInfo.getPackageInfo();
                    if (pinfo != null) {
                        try {
                            // The same JSONObject is reused, so each event's keys overwrite the
                            // previous package's values.
                            jsonProp.put("skap", pinfo.packageName);
                            jsonProp.put("skvn", pinfo.versionName);
                            jsonProp.put("skvc", pinfo.versionCode);
                            Analytics.logEvent("skcgc", jsonProp);
                        } catch (JSONException e) {
                        }
                        pkgNames.add(pinfo.packageName);
                    } else {
                        break;
                    }
                }
            }
            FirebaseAnalytics.getInstance(this.context).logEvent("abnormal_state", null);
            // On the same day as the stored record, the packages are appended and the count is
            // incremented. On any other day a new record starts with a count of 1.
            if(DateUtils.isSameDay(currentTimeStamp, AppSettings.getAbnormalRecordTime())){
                AppSettings.addAbnormalPackages(pkgNames);
                AppSettings.setAbnormalCount(AppSettings.getAbnormalCount()+1);
            }else {
                AppSettings.setAbnormalPackages(pkgNames);
                AppSettings.setAbnormalRecordTime(currentTimeStamp);
                AppSettings.setAbnormalCount(1);
            }
        }
    }

    /**
     * Acts only on a non-empty abnormal list whose top row is below grade 4; a top row of grade 4
     * or more returns true with no change. It walks down while each row is within 5 points of the
     * row before it. That run and the top row then get grade 4 and 14 added. Example: 12, 9, 5, 1
     * (gaps 3, 4, 4) become 26, 23, 19, 15. With 12 and 6, only the top row becomes 26, and true
     * is returned.
     */
    private boolean markGrades(boolean normal, List<AppUsage> usageList) {
        if (!normal && usageList != null && !usageList.isEmpty()) {
            int numberOfItems = usageList.size();
            AppUsage firstItem = usageList.get(0);
            if (firstItem.grade < 4) {
                int count = 0;
                AppUsage next;
                for (int i = 1; i < numberOfItems; i++) {
                    next = usageList.get(i);
                    if (firstItem.percent - next.percent < 5) {
                        count++;
                        firstItem = next;
                    } else {
                        break;
                    }
                }
                if (count <= numberOfItems) {
                    for (int j = 0; j <= count; j++) {
                        usageList.get(j).grade = 4;
                        usageList.get(j).percent += 14;
                    }
                }
                return count == 0;
            }
            return true;
        }
        return false;
    }


    /**
     * Bands: 0 to 3 gives grade 1, 4 to 7 gives 2, 8 to 15 gives 3, 16 to 50 gives 4, and above 50
     * gives 5.
     */
    private int getGradeForPercent(int percent) {
        int grade = 1;
        if (percent <= 3) {
            grade = 1;
        } else if (percent <= 7) {
            grade = 2;
        } else if (percent <= 15) {
            grade = 3;
        } else if (percent <= 50) {
            grade = 4;
        } else {
            grade = 5;
        }
        return grade;
    }

    /**
     * Passes false for markPendingKill, so killed apps can reappear in the next usage list.
     */
    public void killProcesses(final List<AppUsage> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) CpuGuard.this.context.getSystemService(Context.ACTIVITY_SERVICE);
                if (list != null && !list.isEmpty()) {
                    for (AppUsage usage : list) {
                        CpuGuard.this.killProcess(am, usage.appInfo.pkgName, false);
                    }
                }
            }
        }).start();
    }

    /**
     * With markPendingKill set, the name is hidden from buildUsageList until a removal posted for
     * 60000 ms later runs.
     */
    private void killProcess(ActivityManager activityManager, final String processName,
                             boolean markPendingKill) {
        activityManager.killBackgroundProcesses(processName);
        this.processor.removeProcess(processName);
        if (markPendingKill) {
            pendingKillPackages.add(processName);
            CoolerMasterApp.instance.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CpuGuard.pendingKillPackages.remove(processName);
                }
            }, 60000);
        }
    }


    public void stop() {
        this.processor.reset();
    }

    public int getSummaryResId(int grade) {
        int res = R.string.cpu_guard_dialog_summary1;
        if (grade <= 1) {
            res = R.string.cpu_guard_dialog_summary1;
        } else if (grade == 2) {
            res = R.string.cpu_guard_dialog_summary2;
        } else if (grade == 3) {
            res = R.string.cpu_guard_dialog_summary3;
        } else if (grade == 4) {
            res = R.string.cpu_guard_dialog_summary4;
        } else if (grade >= 5) {
            res = R.string.cpu_guard_dialog_summary5;
        }
        return res;
    }
}
