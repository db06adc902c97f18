/*
 * Robolectric tests of the CPU cooler's main screen: the scan list and its grades, the untick
 * prompt, the detail dialog, cool down, the temperature display, the lock-screen and battery tips,
 * the collector's polling, the processor's delayed scan and the temperature estimate. Most tests
 * seed a fake device with play() or CpuGuardLauncher.playDevice, optionally push the monitor
 * abnormal with makeAbnormal(), and only then open() the activity, so the first scan already sees
 * that state. The main looper is paused: idle() moves its clock on, and nothing posted runs until
 * it does. The CpuGuard, CpuProcessor and CpuDataCollector singletons, DataPipe and AppSettings
 * hold state that these tests read and change.
 */
package com.melnedex.CoolerMasterCpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ascalapi.library.notify.DataPipe;
import com.ascalapi.lockscreen.LockScreenManager;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataCollector;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuProcessor;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuTemperature;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.AnimationCallback;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.AnimationHelper;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuCleanDialog;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardActivity;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuUnselectDialog;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.GradientView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Issue 3: the main screen's jobs, each from the app's start, and the rules they rest on.
 */
@Config(qualifiers = "w360dp-h720dp")
public class MainScreenJobsTest extends AppTestBase {
    /**
     * Package names of the four seeded apps, in the order play() passes them with their memory
     * figures.
     */
    private static final String GAME = "com.example.game", VIDEO = "com.example.video",
            CHAT = "com.example.chat", NOTES = "com.example.notes";
    /**
     * Kept so tests can call pause().resume() to re-run the activity's resume path after changing
     * settings.
     */
    private ActivityController<CpuGuardActivity> controller;
    private CpuGuardActivity activity;
    /**
     * The scan list; click() and rows() index into its children and adapter.
     */
    private ListView list;

    /**
     * Seeds memory figures totalling 174000, so the raw shares are 90000/174000 = 51%, 34%, 11%
     * and 2%, as the abnormal rows show.
     */
    private static void play() {
        CpuGuardLauncher.playDevice(new String[] {GAME, VIDEO, CHAT, NOTES}, new int[] {90000, 60000, 20000, 4000}, 380, 2);
    }

    /**
     * setup() creates, starts and resumes the activity; the list is then polled until it fills,
     * and one more second runs anything the scan posted.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(CpuGuardActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.cpu_app_list);
        CpuGuardLauncher.waitForList(list, 30);
        idle(1000);
    }

    /** Thresholds of 0 make every sample abnormal: 11 samples to suspect, 10 more to abnormal. */
    private static void makeAbnormal() throws Exception {
        DataPipe.putData(AppKeys.CPU_PROTECT_LIST,
                "{\"low_cpu_temp\":0,\"low_cpu_usage\":0,\"hight_cpu_temp\":0,\"hight_cpu_usage\":0}");
        // Makes the collector sample at once instead of waiting for its schedule, so the state
        // change can start within the loop below.
        CpuDataCollector.getInstance().startWorkRightNow();
        // Each round gives the worker thread 5 ms of real time and the paused main looper one
        // second of clock; at most 400 rounds, then the assertion fails the test if the state
        // never changed.
        for (int i = 0; i < 400 && CpuProcessor.getInstance().isNormal(); i++) {
            Thread.sleep(5);
            idle(1000);
        }
        assertFalse(CpuProcessor.getInstance().isNormal());
    }

    /**
     * Runs every main-looper task due within the given span and moves the clock forward by it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Finds the view through whichever of Dialog, Activity or View was passed; it throws
     * ClassCastException if the view found is not a TextView.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared there.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Idles before the click so pending layout and list updates reach the row, and idles after it
     * so the click's posted work has run before the test checks.
     */
    private void click(int row, int id) {
        idle(100);
        list.getChildAt(row).findViewById(id).performClick();
        idle(100);
    }

    /** Each row as the user sees it: name, percent, grade, grade colour, highlight, bar, tick. */
    private String rows() throws Exception {
        int red = activity.getResources().getColor(R.color.cpu_guard_progress_bar_red);
        int blue = activity.getResources().getColor(R.color.cpu_guard_progress_bar_blue);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text reflects the
            // adapter's data even for rows the list has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            CpuGuard.AppUsage usage = (CpuGuard.AppUsage) list.getAdapter().getItem(i);
            int color = ((TextView) row.findViewById(R.id.percent_title)).getCurrentTextColor();
            // A marker such as " ?", " bar?" or " no icon" shows up only when the colour is
            // neither red nor blue, the bar's progress differs from the grade, or the icon has no
            // background, so any expected string without them also asserts those three rules.
            s.append(text(row, R.id.cpu_name)).append(' ').append(usage.percent).append("% ")
                    .append(text(row, R.id.percent_title)).append(color == red ? " red" : color == blue ? " blue" : " ?")
                    .append(row.findViewById(R.id.cpu_icon_highlight).getVisibility() == View.VISIBLE ? " hot" : "")
                    .append(field(row.findViewById(R.id.percent_bar), "progress").equals(usage.grade) ? "" : " bar?")
                    .append(row.findViewById(R.id.cpu_icon).getBackground() == null ? " no icon" : "")
                    .append(usage.checked ? "" : " unticked").append("; ");
        }
        return s.toString();
    }

    @Test
    public void scanListsTheInstalledAppsByGrade() throws Exception {
        // Puts com.example.kept on the protect list, so the scan is expected to leave it out
        // despite its large memory figure.
        DataPipe.putData(AppKeys.CPU_PROTECT_LIST, "{\"cpl\":\"com.example.kept\"}");
        Context app = RuntimeEnvironment.getApplication();
        CpuGuardLauncher.playDevice(new String[] {GAME, VIDEO, CHAT, NOTES, "com.example.kept", "com.example.gone"},
                new int[] {90000, 60000, 20000, 4000, 500000, 500000}, 380, 2);
        // A package that is still running but no longer installed; the expected rows show it
        // dropped.
        shadowOf(app.getPackageManager()).deletePackage("com.example.gone");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(am.getRunningAppProcesses());
        // Adds the app's own process with a large PSS; it too is absent from the expected rows.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2000, new String[] {app.getPackageName()}));
        CpuGuardLauncher.ShadowAmWithPss.PSS_KB.put(2000, 500000);
        shadowOf(am).setProcesses(processes);
        open();
        // A normal scan: percents of the listed apps' memory, above 15 scaled by 15/100.
        assertEquals("chat 11% 3 blue; game 7% 2 blue; video 5% 2 blue; notes 2% 1 blue; ", rows());
        // An empty status line together with an enabled cool-down button is what a non-empty scan
        // shows.
        assertEquals("", text(activity, R.id.scan_status));
        assertTrue(activity.findViewById(R.id.cool_down_btn).isEnabled());
    }

    @Test
    public void scanOfAppsThatUseNoMemoryShowsTheEmptyList() throws Exception {
        // With zero memory for every app no share can be computed, and the status line shows the
        // empty-list text instead.
        CpuGuardLauncher.playDevice(new String[] {GAME, VIDEO}, new int[] {0, 0}, 380, 2);
        open();
        assertEquals(activity.getString(R.string.cpu_guard_list_empty), text(activity, R.id.scan_status));
    }

    /**
     * AnimationHelper is driven on two bare views; 3 s of clock is assumed to be enough for the
     * whole sequence with a 100 ms duration.
     */
    @Test
    public void scanAnimationTellsAnyCallbackItsStepsThenFadesInTheSecondView() {
        Context c = RuntimeEnvironment.getApplication();
        View first = new View(c), second = new View(c);
        List<String> steps = new ArrayList<>();
        AnimationHelper.startAnimationSequence(first, second, 100, new AnimationCallback() {
            public void onAnimationStart(Animation animation) {
                steps.add("start");
            }

            public void onAnimationEnd(Animation animation) {
                steps.add("end");
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        idle(3000);
        // Exactly one start and one end: the callback is not told of each step more than once.
        assertEquals(List.of("start", "end"), steps);
        assertNotNull(second.getAnimation());
    }

    @Test
    public void untickingAHotAppAsksFirstUnlessTheUserSaidNotTo() throws Exception {
        play();
        makeAbnormal();
        open();
        // With the monitor abnormal, shares are not scaled: game 51% is grade 5 and video 34%
        // grade 4, both red and highlighted, while chat and notes stay blue.
        assertEquals("game 51% 5 red hot; video 34% 4 red hot; chat 11% 3 blue; notes 2% 1 blue; ", rows());
        // notes is grade 1 and not hot, so unticking it shows no dialog.
        click(3, R.id.cpu_checkbox);
        assertNull(ShadowDialog.getLatestDialog());
        click(0, R.id.cpu_checkbox);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CpuUnselectDialog && dialog.isShowing());
        assertEquals("game", text(dialog, R.id.cpu_unselect_dialog_app_title));
        assertTrue(text(dialog, R.id.cpu_unselect_dialog_content_summary).contains("grade 5"));
        assertNotNull(((ImageView) dialog.findViewById(R.id.cpu_unselect_dialog_icon)).getDrawable());
        // Cancel closes the dialog and leaves the row ticked.
        dialog.findViewById(R.id.cpu_unselect_dialog_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        idle(100);
        assertTrue(((android.widget.CheckBox) list.getChildAt(0).findViewById(R.id.cpu_checkbox)).isChecked());
        // Confirmed without the tick: unticked, and the next hot row asks again.
        click(0, R.id.cpu_checkbox);
        ShadowDialog.getLatestDialog().findViewById(R.id.cpu_unselect_dialog_confirm_btn).performClick();
        assertFalse(AppSettings.isUnselectPromptDisabled());
        // The second hot row prompts again because the first confirm left the "don't ask" box
        // clear; ticking that box on this prompt is what sets the setting.
        click(1, R.id.cpu_checkbox);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cpu_guard_unselect_check).performClick();
        dialog.findViewById(R.id.cpu_unselect_dialog_confirm_btn).performClick();
        assertTrue(AppSettings.isUnselectPromptDisabled());
        assertEquals("game 51% 5 red hot unticked; video 34% 4 red hot unticked; chat 11% 3 blue; notes 2% 1 blue unticked; ", rows());
        // With the tick set, a hot row (ticked again) unticks at once.
        click(0, R.id.cpu_checkbox);
        click(0, R.id.cpu_checkbox);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(dialog.isShowing() || ((CpuGuard.AppUsage) list.getAdapter().getItem(0)).checked);
    }

    @Test
    public void rowClickShowsTheAppsDetail() throws Exception {
        play();
        makeAbnormal();
        // game and video were recorded when the monitor turned abnormal; chat is added by hand.
        AppSettings.addAbnormalPackages(List.of(CHAT));
        open();
        Context c = activity;
        // Indexed by row; row 1 (video) is skipped, and 0 means the count is hidden and its colour
        // not checked.
        int[] expectedColor = {R.color.cpu_guard_temp_abnormal_color, 0, R.color.cpu_guard_temp_normal_color, 0};
        String[] expected = {
                "game|Uses a lot: 51% of the apps' CPU time|" + c.getString(R.string.cpu_guard_dialog_summary5)
                        + "|Overheated the CPU 1 times today",
                null,
                "chat|Uses only 11% of the apps' CPU time|" + c.getString(R.string.cpu_guard_dialog_summary3)
                        + "|Overheated the CPU 1 times today",
                "notes|Uses only 2% of the apps' CPU time|" + c.getString(R.string.cpu_guard_dialog_summary1) + "|gone"};
        // game is grade 5 and red, chat is grade 3 in the normal colour, and notes was never
        // recorded, so its count is hidden.
        for (int i : new int[] {0, 2, 3}) {
            click(i, R.id.rippleLayout_list_item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CpuCleanDialog && dialog.isShowing());
            TextView count = dialog.findViewById(R.id.cpu_content_title);
            assertEquals(expected[i], text(dialog, R.id.cpu_app_title) + "|" + text(dialog, R.id.cpu_app_summary) + "|"
                    + text(dialog, R.id.cpu_content_summary) + "|"
                    + (count.getVisibility() == View.VISIBLE ? count.getText() : "gone"));
            assertNotNull(((ImageView) dialog.findViewById(R.id.cpu_icon)).getDrawable());
            if (expectedColor[i] != 0) {
                assertEquals(c.getResources().getColor(expectedColor[i]), count.getCurrentTextColor());
            }
            dialog.findViewById(R.id.ic_close).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void coolDownStopsTheTickedAppsAndEndsTheAbnormalState() throws Exception {
        play();
        makeAbnormal();
        open();
        CpuGuard guard = CpuGuard.getInstance();
        // Level 2 before cool down, while the monitor is abnormal.
        assertEquals(2, guard.getGuardLevel());
        // Unticks notes, so it should survive while the three ticked apps are stopped.
        click(3, R.id.cpu_checkbox);
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.cool_down_btn).performClick();
        // The kills happen on another thread: i == 0 forces at least one 10 ms sleep, and the wait
        // ends once three kills are recorded or after 200 rounds.
        for (int i = 0; i < 200 && (i == 0 || CpuGuardLauncher.ShadowAmWithPss.KILLED.size() < 3); i++) {
            Thread.sleep(10);
        }
        idle(2500); // lets a colour change that began at the click end
        assertEquals(Set.of(GAME, VIDEO, CHAT), new HashSet<>(CpuGuardLauncher.ShadowAmWithPss.KILLED));
        assertEquals(3, CpuGuardLauncher.ShadowAmWithPss.KILLED.size());
        assertTrue(CpuProcessor.getInstance().isNormal());
        assertEquals(4, guard.getGuardLevel());
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_page).getVisibility());
        // The temperature falls by 0.2 to 0.4 a reading for 45 s, then follows the samples again;
        // the level stays 4 for 5 minutes (the app reads the wall clock: the finish time is moved back).
        double before = guard.getCurrentTemp();
        // Two reads with nothing between them, so their difference is a single step of the
        // cool-down fall.
        double after = guard.getCurrentTemp();
        assertTrue(before - after >= 0.19 && before - after <= 0.41);
        controller.pause().resume();
        assertEquals(GradientView.ColorType.GREEN, ((GradientView) activity.findViewById(R.id.gradient_view)).getCurrentType());
        long finish = AppSettings.getCpuGuardFinishTime();
        assertTrue(finish >= start && finish <= System.currentTimeMillis());
        // Moving the stored finish time back stands in for time passing: 44 s after finishing the
        // reading still falls, and at 46 s it is the last sample again.
        AppSettings.setCpuGuardFinishTime(finish - 44000);
        assertTrue(guard.getCurrentTemp() < after);
        AppSettings.setCpuGuardFinishTime(finish - 46000);
        assertEquals(guard.getTempList().getLast(), guard.getCurrentTemp(), 0);
        // The same trick probes the 5-minute edge: 299 s after finishing the level is still 4, 301
        // s after it is 3.
        AppSettings.setCpuGuardFinishTime(finish - 299000);
        assertEquals(4, guard.getGuardLevel());
        AppSettings.setCpuGuardFinishTime(finish - 301000);
        assertEquals(3, guard.getGuardLevel());
    }

    @Test
    public void temperatureFollowsTheRecordedSamples() throws Exception {
        play();
        open();
        CpuGuard guard = CpuGuard.getInstance();
        // The first pass checks the normal state; the second makes the monitor abnormal and gives
        // it 10 s of clock before the same checks.
        for (boolean abnormal : new boolean[] {false, true}) {
            if (abnormal) {
                makeAbnormal();
                idle(10000);
            }
            controller.pause().resume();
            List<Double> temps = guard.getTempList();
            double last = temps.get(temps.size() - 1);
            // At least four readings, and the last is below 40 when normal and 40 or above when
            // abnormal.
            assertTrue(temps.size() >= 4 && (abnormal ? last >= 40 : last < 40));
            assertTrue(temps.contains(Double.parseDouble(text(activity, R.id.cpu_temp_num))));
            assertEquals("°C", text(activity, R.id.cpu_temp_unit));
            // The flag says "normal": a normal CPU shows at most 37, an abnormal one at least 41.
            assertEquals(abnormal ? 370 : (int) last * 10, guard.getTempLevel(true));
            assertEquals(abnormal ? (int) last * 10 : 410, guard.getTempLevel(false));
            for (boolean flag : new boolean[] {true, false}) {
                CpuGuard.TempHistory history = guard.getTempHistory(flag);
                assertEquals(temps.size(), history.timestamps.size());
                // When the flag matches the actual state, the last entry of the history is clamped
                // to 37 (abnormal) or 41 (normal); otherwise it keeps the real reading.
                assertEquals(flag == abnormal ? (abnormal ? 37 : 41) : last, history.temps.get(temps.size() - 1), 0);
            }
            assertEquals(abnormal ? GradientView.ColorType.RED : GradientView.ColorType.BLUE,
                    ((GradientView) activity.findViewById(R.id.gradient_view)).getCurrentType());
        }
    }

    @Test
    public void screenWidgetsFollowTitleTicksLockScreenAndBattery() throws Exception {
        play();
        open();
        assertEquals("CPU Cooler", text(activity, R.id.main_title_text));
        View bar = activity.findViewById(R.id.progress_iv);
        // In the normal state the shown shares are chat 11, game 7, video 5 and notes 2, and 11 +
        // 7 + 5 + 2 = 25.
        assertEquals("25%", text(activity, R.id.percent_tv));
        // The bar's filled width is read from its "bounds" field and must be the same share of its
        // full width.
        assertEquals(bar.getWidth() * 25 / 100, ((android.graphics.Rect) field(bar, "bounds")).right);
        click(3, R.id.cpu_checkbox);
        idle(500);
        // Unticking notes takes its 2% out: 25 - 2 = 23.
        assertEquals("23%", text(activity, R.id.percent_tv));
        assertEquals(bar.getWidth() * 23 / 100, ((android.graphics.Rect) field(bar, "bounds")).right);
        assertEquals(activity.getString(R.string.main_page_tip_guide_lock_screen), text(activity, R.id.tip_tv));
        // With the lock screen enabled, the tip moves from the lock-screen guide to the charging
        // tip after the next resume.
        LockScreenManager.getInstance(activity).setEnabled(true);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.main_page_tip_charging), text(activity, R.id.tip_tv));
        // Status 3 is BatteryManager.BATTERY_STATUS_DISCHARGING; the sticky broadcast is read on
        // the next resume, and the tip then becomes the cool-down tip.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3));
        idle(100);
        controller.pause().resume();
        assertEquals(activity.getString(R.string.main_page_tip_cool_down), text(activity, R.id.tip_tv));
        activity.findViewById(R.id.main_title_left_button_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gradesAtTheirEdgesAndMarkGradesLiftsTheTopRows() throws Exception {
        CpuGuard guard = CpuGuard.getInstance();
        Method grade = CpuGuard.class.getDeclaredMethod("getGradeForPercent", int.class);
        Method mark = CpuGuard.class.getDeclaredMethod("markGrades", boolean.class, List.class);
        grade.setAccessible(true);
        mark.setAccessible(true);
        StringBuilder grades = new StringBuilder();
        // Each percent is a grade edge: 0–3 give 1, 4–7 give 2, 8–15 give 3, 16–50 give 4, 51–100
        // give 5.
        for (int percent : new int[] {0, 3, 4, 7, 8, 15, 16, 50, 51, 100}) {
            grades.append(grade.invoke(guard, percent));
        }
        assertEquals("1122334455", grades.toString());
        // flag, percents, expected result and rows (grade/percent)
        Object[][] cases = {
                {false, new int[] {15, 11, 7, 2}, false, "4/29 4/25 4/21 1/2 "},
                {false, new int[] {9}, true, "4/23 "},
                {false, new int[] {16, 15}, true, "4/16 3/15 "},
                {true, new int[] {15, 11}, false, "3/15 3/11 "},
                {false, new int[] {}, false, ""}};
        // For example, in the first case the flag is false and the top three rows gain 14 (15 →
        // 29, 11 → 25, 7 → 21) and become grade 4, the fourth row keeps 2/1, and the call returns
        // false.
        for (Object[] c : cases) {
            List<CpuGuard.AppUsage> usages = new ArrayList<>();
            for (int percent : (int[]) c[1]) {
                CpuGuard.AppUsage usage = new CpuGuard.AppUsage();
                usage.percent = percent;
                usage.grade = (Integer) grade.invoke(guard, percent);
                usages.add(usage);
            }
            assertEquals(c[2], mark.invoke(guard, c[0], usages));
            StringBuilder s = new StringBuilder();
            for (CpuGuard.AppUsage u : usages) {
                s.append(u.grade).append('/').append(u.percent).append(' ');
            }
            assertEquals(c[3], s.toString());
        }
    }

    @Test
    public void collectorPollsOnlyWhileACallbackHoldsItsFlag() throws Exception {
        // Clears the singleton so this test gets a collector with no callbacks from earlier tests.
        setStatic(CpuDataCollector.class, "instance", null);
        CpuDataCollector collector = CpuDataCollector.getInstance();
        List<CpuDataCollector.CpuData> a = new CopyOnWriteArrayList<>(), b = new CopyOnWriteArrayList<>();
        CpuDataCollector.CpuCallback first = a::add, second = b::add;
        // Exactly one of foreground (4) and background (8).
        assertFalse(collector.addCallback(null, 8) || collector.addCallback(first, 3)
                || collector.addCallback(first, 13) || collector.updateCallback(first, 2));
        // Background style plus bit 2: the expected data carries an app list and no temperature.
        assertTrue(collector.addCallback(first, 8 | 2));
        collector.startWorkRightNow();
        tick(collector, 3);
        // At least three rounds are expected after 3 s, and the latest one has an app list but a
        // temperature of 0.
        assertTrue(a.size() >= 3 && a.get(a.size() - 1).appDataList != null && a.get(a.size() - 1).temperature == 0);
        // A second add of the same callback is an update: its temperature bit counts once.
        collector.addCallback(second, 8 | 1);
        collector.addCallback(second, 8 | 1);
        tick(collector, 2);
        // Bit 1 from the second callback makes the collector read a temperature, which is expected
        // to be at least 10.
        assertTrue(b.get(b.size() - 1).temperature >= 10);
        collector.removeCallback(second);
        collector.updateCallback(first, 8);
        tick(collector, 2);
        CpuDataCollector.CpuData data = a.get(a.size() - 1);
        // With both extra bits gone, the data carries neither an app list nor a temperature.
        assertTrue(data.temperature == 0 && data.appDataList == null);
        // Once no callback holds the background bit its poll ends; a new add starts one poll.
        collector.removeCallback(first);
        tick(collector, 1);
        int count = b.size();
        collector.addCallback(second, 8);
        tick(collector, 5);
        // One background loop gives one result per second, so 5 s give 5 or 6; two loops would
        // roughly double that.
        assertTrue(b.size() - count >= 5 && b.size() - count <= 6);
        // Removed and added again before the loop's next tick: still one loop.
        collector.removeCallback(second);
        collector.addCallback(first, 8);
        count = a.size();
        tick(collector, 5);
        // Same bound as above: removing and re-adding the callback within the same tick must not
        // start a second loop.
        assertTrue(a.size() - count >= 5 && a.size() - count <= 6);
        // Moved to the foreground style, it is polled every 5 s by a loop of its own.
        collector.updateCallback(first, 4);
        tick(collector, 1);
        count = a.size();
        tick(collector, 10);
        // 10 s at one poll every 5 s give 2, or 3 if a poll falls on the edge.
        assertTrue(a.size() - count >= 2 && a.size() - count <= 3);
    }

    /** Moves the clock on a second at a time and waits until the collector's worker has caught up. */
    private static void tick(CpuDataCollector collector, int seconds) throws Exception {
        // Each round advances one second, then posts markers on workHandler and waits up to 10 s
        // for them; messages run in order, so by then the worker has handled everything posted
        // before.
        for (int i = 0; i < seconds; i++) {
            idle(1000);
            for (int j = 0; j < 2; j++) { // the second also waits for what the first round posted
                CountDownLatch done = new CountDownLatch(1);
                ((Handler) field(collector, "workHandler")).post(done::countDown);
                assertTrue(done.await(10, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    public void requestScanWhileAbnormalAnswersWithTheMonitorsEntriesAfterFourSeconds() throws Exception {
        play();
        makeAbnormal();
        CpuProcessor processor = CpuProcessor.getInstance();
        // notes is removed from the monitor's entries, so it is missing from the answer below.
        processor.removeProcess(NOTES);
        List<Object[]> answers = new ArrayList<>();
        processor.requestScan((normal, load, apps) -> answers.add(new Object[] {normal, apps}));
        // No answer after 3.9 s; the next 100 ms reaches the 4 s mark.
        idle(3900);
        assertTrue(answers.isEmpty());
        idle(100);
        assertEquals(false, answers.get(0)[0]);
        Map<String, Long> memory = new HashMap<>();
        for (CpuDataCollector.AppData app : (List<CpuDataCollector.AppData>) answers.get(0)[1]) {
            memory.put(app.processName, app.memoryKb);
        }
        // The suspect state's samples of each process, summed.
        long samples = memory.get(GAME) / 90000;
        // Every entry is the same sample count times that app's figure; dividing game's total by
        // 90000 recovers that count.
        assertEquals(Map.of(GAME, samples * 90000, VIDEO, samples * 60000, CHAT, samples * 20000), memory);
        assertTrue(samples >= 8);
        // reset() returns the monitor to normal with no entries, undoing what makeAbnormal() did.
        processor.reset();
        assertTrue(processor.isNormal() && processor.getEntries().isEmpty());
    }

    @Test
    public void temperatureEstimateIsSmoothedFlooredAndCapped() throws Exception {
        // Moves the clock on 10 s before any estimate is taken.
        idle(10000);
        // Without a sensor the estimate comes from its two arguments alone: (100, 100) gives 72
        // and (1, 0) is raised to the floor of 10.
        assertEquals(72, sensorless().estimate(100, 100));
        assertEquals(10, sensorless().estimate(1, 0));
        CpuTemperature temperature = sensorless();
        assertEquals(40, temperature.estimate(50, 0));
        // Within 1.5 s a reading moves at most 2 from the last (50), within 5.5 s at most 5.
        int score = temperature.estimate(0, 0);
        assertTrue(score >= 38 && score <= 39);
        idle(2000);
        score = temperature.estimate(0, 0);
        assertTrue(score >= 34 && score <= 36);
        idle(6000);
        score = temperature.estimate(0, 0);
        assertTrue(score >= 18 && score <= 20);
        // A thermal zone that reports millidegrees is read in degrees.
        File zone = File.createTempFile("thermal", null);
        // 45000 millidegrees is read as 45 degrees; with that sensor, estimate(0, 0) is expected
        // to return 36.
        Files.writeString(zone.toPath(), "45000\n");
        CpuTemperature sensor = new CpuTemperature();
        setField(sensor, "sensorPaths", new String[] {zone.getPath()});
        setField(sensor, "sensorIndex", 0);
        setField(sensor, "sensorAvailable", true);
        assertEquals(36, sensor.estimate(0, 0));
    }

    /**
     * Like field(), it finds only fields declared on the runtime class itself.
     */
    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * A fresh instance with the sensor turned off, so each call starts its smoothing from nothing
     * and uses only the arguments it is given.
     */
    private static CpuTemperature sensorless() throws Exception {
        CpuTemperature temperature = new CpuTemperature();
        setField(temperature, "sensorAvailable", false);
        return temperature;
    }
}
