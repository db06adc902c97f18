/*
 * Tests the CPU watch end to end by pushing JSON configs through DataPipe and advancing
 * Robolectric's main looper. The tests cover the monitor's normal, suspect and abnormal states,
 * the hot notification's content, click and swipe, and the protect list's effect on a scan. They
 * also cover the notification's gap and daily limits and how CpuDataManager merges pushed fields.
 * runUntil and waitForList move the clock in steps and stop as soon as their condition holds. feed
 * skips the collector and hands samples straight to the monitor callback, which is read by
 * reflection.
 */
package com.melnedex.CoolerMasterCpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ascalapi.library.notify.DataPipe;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataCollector;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuDataManager;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuGuard;
import com.melnedex.CoolerMasterCpu.cpuguard.CpuProcessor;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardActivity;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardNotifier;
import com.melnedex.CoolerMasterCpu.utils.CpuUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class CpuWatchTest extends AppTestBase {
    private static final String[] APPS = {"com.example.game", "com.example.chat", "com.example.notes"};
    /**
     * The PSS values sum to 100000 kB, so the three apps hold 70%, 25% and 5% of the played
     * memory.
     */
    private static final int[] PSS = {70000, 25000, 5000};
    /** Limits that make isCpuSupported true on any machine; its low pair (0) lets every sample pass. */
    private static final String HOT = "{\"low_cpu_temp\":0,\"low_cpu_usage\":0,\"hight_cpu_temp\":1000,"
            + "\"hight_cpu_usage\":1000,\"cpu_num\":100000,\"cpu_ram\":100000000,\"cpu_fre\":100000000}";
    /** Limits that make isCpuSupported false: the high pair (1000) lets no sample pass. */
    private static final String COOL = "{\"cpu_num\":0,\"cpu_ram\":0,\"cpu_fre\":0}";

    /** Holds a config in DataPipe before the app starts, as an earlier push would. */
    public static class PreloadedApp extends CoolerMasterApp {
        @Override
        public void onCreate() {
            // The push runs before super.onCreate, so the app finds com.example.chat already
            // protected when it starts.
            push("{\"cpl\":\"com.example.chat\"}");
            super.onCreate();
        }
    }

    private static void push(String json) {
        // Every config, thresholds and protect list alike, goes under the single CPU_PROTECT_LIST
        // key; null or malformed strings are passed on as they are.
        DataPipe.putData(AppKeys.CPU_PROTECT_LIST, json);
    }

    private static boolean runUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // Each round sleeps 5 ms of real time and then advances one second of looper time, so 900
        // allows 15 looper minutes. A last check decides the result even when the rounds run out.
        for (int i = 0; i < seconds && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return done.getAsBoolean();
    }

    /** Plays the device, pushes HOT and runs the watch until it is abnormal. */
    private static List<Boolean> runHot() throws InterruptedException {
        CpuGuardLauncher.playDevice(APPS, PSS, 380, 2);
        List<Boolean> changes = new ArrayList<>();
        // The listener is added before HOT is pushed, so the first state change is recorded.
        CpuGuard.getInstance().addProcessorListener(changes::add);
        push(HOT);
        // Waits up to 15 looper minutes for the state machine to move through suspect into
        // abnormal.
        assertTrue(runUntil(() -> !CpuProcessor.getInstance().isNormal(), 900));
        return changes;
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        // Joins the messages of all items logged under the tag, one per line, so callers can
        // search the whole log with contains.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static List<String> scan() throws InterruptedException {
        // Each scan builds a new CpuGuardActivity, so the list reflects the protect list at the
        // moment of the call. Rows are read in adapter order, which some callers compare exactly.
        ListView list = Robolectric.buildActivity(CpuGuardActivity.class).setup().get().findViewById(R.id.cpu_app_list);
        CpuGuardLauncher.waitForList(list, 30);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add(((CpuGuard.AppUsage) list.getAdapter().getItem(i)).appInfo.pkgName);
        }
        return listed;
    }

    @Test
    public void watchTurnsAbnormalOnPushedThresholdsAndBack() throws Exception {
        List<Boolean> changes = runHot();
        // Only the move into abnormal, reported as false, reaches the listener; entering suspect
        // reports nothing.
        assertEquals(List.of(false), changes);
        assertEquals(1, notifications().size());
        // The apps gathered while suspect, grade 4 and up (70% and 25%, not 5%), are kept for the day.
        assertEquals(1, AppSettings.getAbnormalCount());
        assertEquals(1, AppSettings.getAbnormalCount("com.example.game"));
        assertEquals(1, AppSettings.getAbnormalCount("com.example.chat"));
        assertEquals(0, AppSettings.getAbnormalCount("com.example.notes"));

        // COOL has no threshold fields, so the high pair keeps HOT's 1000 while its zero device
        // limits turn isCpuSupported false.
        push(COOL);
        assertTrue(runUntil(() -> CpuProcessor.getInstance().isNormal(), 900));
        // The return to normal is reported as true after the earlier false.
        assertEquals(List.of(false, true), changes);
        // Hot again within the cancel time: the last spell's delayed cancel is dropped.
        push(HOT);
        assertTrue(runUntil(() -> !CpuProcessor.getInstance().isNormal(), 900));
        // Thirty-one looper minutes pass while still abnormal, which is past the cancel time, so a
        // leftover cancel would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(1, notifications().size());
        push(COOL);
        assertTrue(runUntil(() -> CpuProcessor.getInstance().isNormal(), 900));
        // The shown notification goes AppKeys' cancel time (30 min) after leaving abnormal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(1, notifications().size());
        // Two more minutes carry past the 30-minute mark, so the delayed cancel has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(0, notifications().size());
        // The cancel's analytics line is matched verbatim under the Analytics tag.
        assertTrue(logs("Analytics").contains("cgnck {\"cgncb\":\"cgncbs\"}"));
    }

    @Test
    public void hotNotificationOpensTheScreenAndIsSwipedAway() throws Exception {
        runHot();
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = notifications().getNotification(1);
        // Inflates the notification's RemoteViews into a real view so its texts and button can be
        // read and clicked.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Apps are heating your CPU", text(view, R.id.cpu_notification_title_des));
        // The content must be three colon-separated two-digit fields, such as 14:05:09.
        assertTrue(text(view, R.id.cpu_notification_content_des).matches("\\d\\d:\\d\\d:\\d\\d"));
        // The temperature must parse as an integer, with no decimal part, and be at least 40.
        assertTrue(Integer.parseInt(text(view, R.id.cpu_notification_temp_num)) >= 40);
        assertEquals("°C", text(view, R.id.cpu_notification_temp_unit));
        assertEquals("Cool down", text(view, R.id.cpu_notification_btn));

        // Clicking the button fires its pending intent, which Robolectric records as the next
        // started activity.
        view.findViewById(R.id.cpu_notification_btn).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CpuGuardActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("efk", 0));
        // The activity is built from the click's intent before its analytics line is checked.
        Robolectric.buildActivity(CpuGuardActivity.class, open).setup();
        assertTrue(logs("Analytics").contains("cgc cgnc 1"));

        assertTrue(CpuGuardNotifier.getInstance().isNotificationShown());
        // Sending the delete intent plays a swipe-away; idling the looper then delivers it so the
        // notifier clears its shown flag.
        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CpuGuardNotifier.getInstance().isNotificationShown());
        assertTrue(logs("Analytics").contains("cgnck {\"cgncb\":\"cgncbu\"}"));
        assertTrue(logs("FirebaseAnalytics").contains("notification_heat_swipe"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    @Config(application = PreloadedApp.class)
    public void protectListFromPipeIsLeftOutOfTheScan() throws Exception {
        CpuGuardLauncher.playDevice(APPS, PSS, 380, 2);
        // Read at start by refreshFromPipe, then replaced by a push.
        assertEquals(List.of("com.example.game", "com.example.notes"), scan());
        // The new list replaces the old one and does not add to it: chat returns and notes goes,
        // while com.other is not installed and changes nothing.
        push("{\"cpl\":\"com.example.notes,com.other\"}");
        assertEquals(List.of("com.example.game", "com.example.chat"), scan());
    }

    @Test
    public void stateMachineEdges() throws Exception {
        List<Boolean> changes = new ArrayList<>();
        CpuGuard.getInstance().addProcessorListener(changes::add);
        // With both pairs at 50, a sample counts as hot only when temperature and usage both reach
        // 50; feed's t and N each miss by one.
        push("{\"low_cpu_temp\":50,\"low_cpu_usage\":50,\"hight_cpu_temp\":50,\"hight_cpu_usage\":50}");
        // Reads the private monitor callback so samples can be fed one by one without the
        // collector's timing.
        Field field = CpuProcessor.class.getDeclaredField("monitor");
        field.setAccessible(true);
        CpuDataCollector.CpuCallback monitor = (CpuDataCollector.CpuCallback) field.get(CpuProcessor.getInstance());
        CpuProcessor processor = CpuProcessor.getInstance();

        // 6 of the last 10 stays normal, 7 of 10 turns suspect; only suspect gathers app entries.
        feed(monitor, "NtAAAAAANNN");
        feed(monitor, "A");
        // Entering suspect gathers nothing, and the next hot sample adds the first entry.
        assertTrue(processor.getEntries().isEmpty());
        feed(monitor, "A");
        assertEquals(1, processor.getEntries().size());
        // Suspect returns early once 70% of 10 can no longer be reached.
        feed(monitor, "NNN");
        assertEquals(1, processor.getEntries().size());
        // After one A and four N, at most 1 + 5 = 6 of 10 can still be hot, below 7. The state
        // therefore returns to normal and drops its entries.
        feed(monitor, "N");
        assertTrue(processor.getEntries().isEmpty());
        // A full suspect window of 6 in 10 is normal again, 7 in 10 is abnormal.
        feed(monitor, "AAAAAAAAAAA" + "AAAAAANNN" + "N");
        assertTrue(processor.getEntries().isEmpty());
        feed(monitor, "AAAAAAAAAAA" + "AAAAAAANN");
        // isNormal stays true while suspect. Nine suspect samples hold 7 hot, and the tenth
        // completes the window and turns it abnormal.
        assertTrue(processor.isNormal());
        feed(monitor, "N");
        assertFalse(processor.isNormal());
        // Abnormal judges only once 24 samples exist (7 of 23 waits), then its last 24: 8 stays, 7 leaves.
        feed(monitor, "tAAAAAAA" + "N".repeat(15));
        assertFalse(processor.isNormal());
        // After 25 samples, the last 24 drop only t and hold 7 + 1 = 8 hot, enough to stay
        // abnormal.
        feed(monitor, "AN");
        assertFalse(processor.isNormal());
        // The window now drops one early A, leaving 6 + 1 = 7 of 24, below the 8 needed, so the
        // state returns to normal.
        feed(monitor, "N");
        assertTrue(processor.isNormal());
        // Only the two crossings reach the listener, into abnormal and back, despite the suspect
        // entries and exits before them.
        assertEquals(List.of(false, true), changes);

        // Suspect is entered only from normal, abnormal only from suspect.
        for (String[] entry : new String[][] {{"SuspectState", "3"}, {"AbnormalState", "1"}}) {
            // Builds each nested state class by reflection through its first declared constructor,
            // passing the live monitor and an empty sample list. onEnter is then called with a
            // predecessor code the state must reject.
            Class<?> type = Class.forName(CpuProcessor.class.getName() + "$CpuMonitor$" + entry[0]);
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object state = constructor.newInstance(monitor, new LinkedList<Boolean>(), 0, 10, 70);
            Method onEnter = type.getDeclaredMethod("onEnter", int.class);
            onEnter.setAccessible(true);
            try {
                // Reflection wraps the thrown exception in InvocationTargetException, so its cause
                // is checked; a normal return fails with the state's name.
                onEnter.invoke(state, Integer.parseInt(entry[1]));
                fail(entry[0]);
            } catch (InvocationTargetException e) {
                assertTrue(e.getCause() instanceof IllegalStateException);
            }
        }
    }

    /** A: temperature and usage at the thresholds (50); N: usage 49; t: temperature 49. */
    private static void feed(CpuDataCollector.CpuCallback monitor, String samples) {
        for (char c : samples.toCharArray()) {
            CpuDataCollector.AppData app = new CpuDataCollector.AppData();
            app.processName = "com.example.game";
            app.memoryKb = 1000;
            // Each character becomes one sample carrying a single 1000 kB game process, and idling
            // after every sample lets the states change one sample at a time.
            monitor.onCpuData(new CpuDataCollector.CpuData(c == 't' ? 49 : 50, c == 'A' || c == 't' ? 50 : 49, List.of(app)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void notificationLimits() throws Exception {
        CpuGuardNotifier notifier = CpuGuardNotifier.getInstance();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        Context app = RuntimeEnvironment.getApplication();
        // The app counts as installed one hour ago, so the new-user interval refuses the first
        // show until that interval is pushed as 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = now - hour;
        assertFalse(notifier.showNotification());
        DataPipe.putData(AppKeys.CPU_NOTIFY_NEW_USER_INTERVAL, "0");
        assertTrue(notifier.showNotification());
        // A show straight after another is refused; moving the last show seven hours back lets the
        // next one through.
        assertFalse(notifier.showNotification());
        AppKeys.setLastShowTime(now - 7 * hour);
        assertTrue(notifier.showNotification());
        // The daily limit (2) counts from the first show; a new 24 h window starts the count again.
        AppKeys.setLastShowTime(now - 7 * hour);
        // Two shows in the current window reach the daily limit of 2, so a third is refused even
        // with the seven-hour gap met.
        assertFalse(notifier.showNotification());
        AppKeys.setFirstShowTime(now - 25 * hour);
        // Moving the first show 25 hours back opens a new window, so this show passes and the
        // count restarts at 1.
        assertTrue(notifier.showNotification());
        assertEquals(1, AppKeys.getShowCount());
        AppKeys.setLastShowTime(now - 7 * hour);
        DataPipe.putData(AppKeys.CPU_NOTIFY_SHOW_LIMIT, "0");
        // With the limit pushed as 0, the show is refused even though the gap is met.
        assertFalse(notifier.showNotification());
        DataPipe.putData(AppKeys.CPU_NOTIFY_SHOW_LIMIT, "5");
        app.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("cpu_guard_enabled", false).apply();
        // With cpu_guard_enabled false in the app_settings preferences, the show is refused under
        // a limit of 5 and the count stays 1.
        assertFalse(notifier.showNotification());
        assertEquals(1, AppKeys.getShowCount());
    }

    @Test
    public void configFieldsKeptWhenMissingOrNegative() {
        CpuDataManager config = CpuDataManager.getInstance();
        push("{\"cpl\":\"p.a,p.b\",\"low_cpu_temp\":1,\"low_cpu_usage\":2,\"hight_cpu_temp\":3,\"hight_cpu_usage\":4,"
                + "\"version\":1,\"screen_width\":100000,\"screen_height\":1}");
        assertTrue(config.isDeviceSupported());
        // The cpl value here and the negative low_cpu_temp leave the old values in place, while
        // hight_cpu_usage and screen_height take the new ones.
        push("{\"cpl\":\"\",\"low_cpu_temp\":-1,\"hight_cpu_usage\":9,\"screen_height\":100000}");
        // Empty, truncated, non-object and null pushes must be ignored without throwing, so the
        // fields keep their values.
        for (String broken : new String[] {"", "{\"low_cpu_usage\":8,", "[1]", null}) {
            push(broken);
        }
        assertEquals(Set.of("p.a", "p.b"), config.getCpuProtectList());
        // Low temperature stays 1 despite the pushed -1, and high usage has moved from 4 to 9.
        assertEquals(List.of(1, 2, 3, 9), List.of(config.getLowCpuTemp(), config.getLowCpuUsage(),
                config.getHighCpuTemp(), config.getHighCpuUsage()));
        // Neither screen side exceeds its limit now; SDK 35 over version 1 still passes, not over 99.
        assertFalse(config.isDeviceSupported());
        push("{\"screen_height\":1}");
        assertTrue(config.isDeviceSupported());
        push("{\"version\":99}");
        assertFalse(config.isDeviceSupported());
    }

    @Test
    public void isCpuSupportedWithAndWithoutFrequency() {
        CpuDataManager config = CpuDataManager.getInstance();
        // Limits far above any real core count, RAM size and frequency let the CPU pass.
        push("{\"cpu_num\":100000,\"cpu_ram\":100000000,\"cpu_fre\":100000000}");
        assertTrue(config.isCpuSupported());
        // The frequency limit counts only when the frequency is known.
        push("{\"cpu_fre\":0}");
        // cpu_fre 0 fails whenever a frequency is known and is skipped when getCpuFrequency
        // returns null, so the expected result follows the machine running the test.
        assertEquals(CpuUtils.getCpuFrequency() == null, config.isCpuSupported());
        push("{\"cpu_fre\":100000000,\"cpu_num\":0}");
        // A core limit of 0 fails the CPU even with the frequency limit high again.
        assertFalse(config.isCpuSupported());
    }
}
