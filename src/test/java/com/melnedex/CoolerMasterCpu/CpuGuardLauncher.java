/*
 * Runs the real app under Robolectric with only the device faked. playDevice installs packages,
 * publishes one process per package, and feeds their dalvik PSS through ShadowAmWithPss before it
 * sends a sticky battery broadcast. waitForList then advances the main looper until the screen's
 * list has rows. The shadow's two static collections are shared by everything that uses the shadow
 * and are reset at each play. The start test ties these steps together, prints the visible texts
 * and every list row, and renders the decor view into a PNG.
 */
package com.melnedex.CoolerMasterCpu;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: runs the app in Robolectric from its manifest, plays the device's part only
 * (battery broadcast, installed apps, running processes with their memory), opens the main
 * screen, prints what it shows and saves a screenshot to target/cpu-guard.png.
 * Run with: mvn -q test -Dtest=CpuGuardLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CpuGuardLauncher.ShadowAmWithPss.class, qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CpuGuardLauncher {

    /**
     * The device's memory per process, which Robolectric does not give, and the packages killed.
     */
    @Implements(ActivityManager.class)
    public static class ShadowAmWithPss extends ShadowActivityManager {
        /**
         * Maps pid to dalvik PSS in kB. It is static, so every shadow instance reads the same map,
         * and playDevice clears it between plays.
         */
        static final Map<Integer, Integer> PSS_KB = new HashMap<>();
        /**
         * A copy-on-write list lets a test iterate it while other threads may append. Recording is
         * all a kill does, and the process list set by playDevice stays unchanged.
         */
        public static final List<String> KILLED = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            KILLED.add(packageName);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // Returns one MemoryInfo per requested pid, in request order; a pid that was never
            // played reports 0 instead of failing.
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                result[i].dalvikPss = PSS_KB.getOrDefault(pids[i], 0);
            }
            return result;
        }
    }

    /**
     * Installs the packages, runs one process each with the given memory (kB) and sends the
     * battery broadcast (temperature in tenths of a degree, BatteryManager status).
     */
    public static void playDevice(String[] packages, int[] pssKb, int batteryTenths, int batteryStatus) {
        Context context = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Both collections are cleared first, so a second play in the same test starts from only
        // the given packages and no earlier kills.
        ShadowAmWithPss.PSS_KB.clear();
        ShadowAmWithPss.KILLED.clear();
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.name = packages[i];
            // The label is the text after the last dot, so com.example.game shows as game; a name
            // with no dot is kept whole because lastIndexOf returns -1.
            info.applicationInfo.nonLocalizedLabel = packages[i].substring(packages[i].lastIndexOf('.') + 1);
            shadowOf(context.getPackageManager()).installPackage(info);
            // Pids are 1000 plus the index, so the third package runs as pid 1002, and the same
            // pid keys its memory for getProcessMemoryInfo. pssKb must be at least as long as
            // packages, or the lookup throws ArrayIndexOutOfBoundsException.
            int pid = 1000 + i;
            processes.add(new ActivityManager.RunningAppProcessInfo(packages[i], pid, new String[] {packages[i]}));
            ShadowAmWithPss.PSS_KB.put(pid, pssKb[i]);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // The broadcast is sticky, so a receiver registered later still gets this battery state;
        // the extras use BatteryManager's temperature and status keys.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", batteryTenths).putExtra("status", batteryStatus));
        // Runs the main looper's pending tasks so the app handles the broadcast before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper's clock on until the list has rows or the time is up.
     */
    public static void waitForList(ListView list, int seconds) throws InterruptedException {
        // Polls four times per requested second of looper time, so 30 seconds gives at most 120
        // rounds of 250 ms. The short real sleep gives other threads time to post their work
        // before the clock moves. On timeout it returns silently, and the caller's assertions then
        // see the empty list.
        for (int i = 0; i < seconds * 4 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    @Test
    public void start() throws Exception {
        // Four packages with falling memory, and the battery at 38.0 degrees with status 2,
        // BatteryManager's charging value.
        playDevice(new String[] {"com.example.game", "com.example.video", "com.example.chat", "com.example.notes"},
                new int[] {90000, 60000, 20000, 4000}, 380, 2);
        CpuGuardActivity activity = Robolectric.buildActivity(CpuGuardActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.cpu_app_list);
        waitForList(list, 30);
        // Three more seconds of looper time let pending animations and updates run before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen ==");
        printTexts(root);
        System.out.println("== App list ==");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row, so the printed texts come from
            // the adapter and not from a recycled row.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.cpu_name)).getText()
                    + "  grade " + ((TextView) row.findViewById(R.id.percent_title)).getText()
                    + "  " + list.getAdapter().getItem(i) + "  ticked " + ((android.widget.CheckBox) row.findViewById(R.id.cpu_checkbox)).isChecked());
        }
        // The bitmap takes the decor view's laid-out size, which the w360dp-h720dp qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A manual draw does not apply the ended fade-in's fill in Robolectric: drop it first.
        list.clearAnimation();
        // NATIVE graphics mode makes this draw produce real pixels. compress then writes them as
        // PNG, a lossless format for which the quality of 100 has no effect.
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file goes under the working directory's target folder; if
        // that folder is missing, FileOutputStream throws FileNotFoundException.
        File png = new File("target/cpu-guard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each visible, non-empty text. A view that is not
     * visible hides its whole subtree, and the list is skipped because its rows are printed
     * separately.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || view instanceof ListView) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
