/*
 * Robolectric tests of the CPU guard result page. openResultPage seeds the launcher with one app,
 * starts CpuGuardActivity, presses cool-down and waits until the result ListView holds six card
 * rows. The tests then check each row's card class and view and click parts of the rows. They read
 * back what happened through started-activity intents, toasts, a local broadcast, CardQuota, the
 * ad counter and the messages logged under the "Analytics" and "FirebaseAnalytics" tags. The
 * activity and list fields are set by openResultPage, so each test calls it first.
 */
package com.melnedex.CoolerMasterCpu.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ascalad.view.BaseCardView;
import com.ascalapi.lockscreen.LockScreenManager;
import com.melnedex.CoolerMasterCpu.AppTestBase;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.CpuGuardLauncher;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.item.RateCard;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.CpuGuardActivity;
import com.melnedex.CoolerMasterCpu.setting.CpuDangerTipsActivity;
import com.melnedex.CoolerMasterCpu.setting.IntroductionActivity;
import com.melnedex.CoolerMasterCpu.utils.AppConstants;
import com.phonelove.core.resultcard.widget.CardContentView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The result page after the main screen's cool-down: its cards, their views and their clicks. */
@Config(qualifiers = "w360dp-h1600dp")
public class ResultPageTest extends AppTestBase {
    private CpuGuardActivity activity;
    private ListView list;

    @Test
    public void coolDownShowsTheRegistryCardsInOrderEachByItsTypeAndAccountsTheShownAd() throws Exception {
        openResultPage();
        // Expected card classes by list position; the checks below match each row's view to its
        // card.
        String[] names = {"RateCard", "AdCard", "PrincipleCard", "CommonCard", "DangerCard", "ScreenSaverCard"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list.getItemAtPosition(i).getClass().getSimpleName());
        }
        assertEquals(6, list.getCount());
        assertNotNull(card(0).findViewById(R.id.rate_title));
        // The rate card reports itself triggered, and its handle image has an animation set.
        assertTrue(((RateCard) list.getItemAtPosition(0)).isTriggered());
        assertNotNull(card(0).findViewById(R.id.handle_img).getAnimation());
        // BaseCardView shows its source type as text, so this checks the ad was built with source
        // type "Sponsored".
        assertEquals("Sponsored", ((BaseCardView) card(1)).getText().toString());
        assertEquals(activity.getString(R.string.cpu_guard_tips_card_item_title), text(2, R.id.default_item_title));
        // Row 3 is the result-card service's own view rather than an app layout.
        assertTrue(card(3) instanceof CardContentView);
        assertEquals(activity.getString(R.string.cpu_guard_tips_danger_card_item_title), text(4, R.id.default_item_title));
        assertEquals("Smart lock screen", text(5, R.id.diagnostic_item_title));

        // A redraw binds the cards again: each first show is reported once, the ad accounted once.
        list.invalidateViews();
        // Running the looper lets the rebinding after invalidateViews happen before the events are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = events("Analytics");
        for (int i = 0; i < names.length; i++) {
            // Each position has exactly one "cisa" event even though its row was bound twice.
            assertEquals(1, count(events, "\"pos\":" + i + ",\"act\":\"cisa\""));
        }
        // The ad's show event carries its label, the page code, position 1, its style and its
        // type.
        assertTrue(events.contains("cirk {\"card\":\"Sponsored\",\"page\":\"cpugr\",\"pos\":1,\"act\":\"cisa\",\"style\":1,\"type\":\"adCard\"}"));
        // One "cplc" placement event, one shown ad in the page quota and four remaining on the ad
        // counter show the redraw did not account the ad twice.
        assertEquals(1, count(events, "cplc ad 0"));
        assertEquals(1, CardQuota.getInstance().getShownCount(CardCategory.CPU_GUARD_RESULT));
        assertEquals(4, CoolerMasterApp.getCounter(AppConstants.AD_COUNTER_KEY).getRemaining());
        // FirebaseAnalytics logs the name and params; this event has null params, which string
        // concatenation prints as "null".
        assertEquals(List.of("card_scrsaver_show null"), events("FirebaseAnalytics"));
    }

    @Test
    public void rateCardToastsWithoutAMarketThenOpensItAndIsGone() throws Exception {
        openResultPage();
        List<String> broadcasts = new ArrayList<>();
        // Records every local "go_rate" broadcast, so the test can tell whether a click went
        // through.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("go_rate"));
        RateCard rate = (RateCard) list.getItemAtPosition(0);

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, as on a device without a market app.
        shadowOf(activity.getApplication()).checkActivities(true);
        card(0).findViewById(R.id.default_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed start shows a toast, sends no broadcast and leaves the rate card available.
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        assertTrue(broadcasts.isEmpty());
        assertTrue(rate.isAvailable(CardCategory.CPU_GUARD_RESULT));

        // Now starts are only recorded. The action-button click starts the market intent for this
        // package, broadcasts "go_rate" and makes the rate card unavailable on this page.
        shadowOf(activity.getApplication()).checkActivities(false);
        card(0).findViewById(R.id.diagnostic_item_action_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.melnedex.CoolerMasterCpu", market.getDataString());
        assertEquals(List.of("go_rate"), broadcasts);
        assertFalse(rate.isAvailable(CardCategory.CPU_GUARD_RESULT));
        // Both clicks, the failed one included, log a click event for the rate card at position 0.
        assertEquals(2, count(events("Analytics"), "{\"card\":\"rate\",\"page\":\"cpugr\",\"pos\":0,\"act\":\"cica\""));
    }

    @Test
    public void cardClicksOpenTheirPagesAndAreReported() throws Exception {
        openResultPage();
        // Each text page is checked and closed before the next click, because checkTextPage takes
        // the next started intent.
        card(2).findViewById(R.id.default_item_content).performClick();
        checkTextPage(IntroductionActivity.class, R.string.introduction_title, R.string.introduction_text);
        card(4).findViewById(R.id.default_item_content).performClick();
        checkTextPage(CpuDangerTipsActivity.class, R.string.danger_tips_title, R.string.danger_tips_text);
        // The result-card view and the ad view both route their listeners through
        // setOnClickListener, so performClick reaches the card's handler.
        card(3).performClick();
        card(1).performClick();
        List<String> events = events("Analytics");
        // Each fragment ends at the position; with the prefix and the "cica" action appended, it
        // must match exactly one click event.
        for (String name : new String[] {"Sponsored\",\"page\":\"cpugr\",\"pos\":1", "principle_card\",\"page\":\"cpugr\",\"pos\":2",
                "common_card\",\"page\":\"cpugr\",\"pos\":3", "danger_card\",\"page\":\"cpugr\",\"pos\":4"}) {
            assertEquals(1, count(events, "{\"card\":\"" + name + ",\"act\":\"cica\""));
        }
    }

    @Test
    public void lockScreenCardSlidesOutAndTurnsTheLockScreenOn() throws Exception {
        openResultPage();
        card(5).findViewById(R.id.diagnostic_item_content).performClick();
        // The toast and the click events come at once, but the lock screen is not enabled yet.
        assertEquals("Lock screen turned on", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("card_scrsaver_show null", "card_scrsaver_click null"), events("FirebaseAnalytics"));
        assertEquals(1, count(events("Analytics"), "{\"card\":\"fun_screen_card\",\"page\":\"cpugr\",\"pos\":5,\"act\":\"cica\""));
        assertFalse(LockScreenManager.getInstance(activity).isEnabled());
        // After 400 ms of main-looper time, the row has been removed, leaving five rows with the
        // danger card last, and only then is the lock screen enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(5, list.getCount());
        assertEquals(5, list.getChildCount());
        assertEquals("DangerCard", list.getItemAtPosition(4).getClass().getSimpleName());
        assertTrue(LockScreenManager.getInstance(activity).isEnabled());
    }

    private void checkTextPage(Class<? extends Activity> page, int title, int text) {
        // Takes the next recorded activity start and builds that activity from its intent to check
        // the title and body text. Clicking the title bar's left button must then finish it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(page, intent).setup().get();
        assertEquals(opened.getString(title), ((TextView) opened.findViewById(R.id.main_title_text)).getText().toString());
        assertEquals(opened.getString(text), ((TextView) opened.findViewById(R.id.page_text)).getText().toString());
        opened.findViewById(R.id.main_title_left_button_layout).performClick();
        assertTrue(opened.isFinishing());
    }

    private void openResultPage() throws Exception {
        // Sets up one app entry through the launcher, then waits until the guard's app list is
        // filled before the cool-down button is pressed.
        CpuGuardLauncher.playDevice(new String[] {"com.example.game"}, new int[] {50000}, 360, 3);
        activity = Robolectric.buildActivity(CpuGuardActivity.class).setup().get();
        CpuGuardLauncher.waitForList(activity.findViewById(R.id.cpu_app_list), 30);
        activity.findViewById(R.id.cool_down_btn).performClick();
        list = activity.findViewById(R.id.result_card_list);
        // Polls up to 1000 times, 10 ms each with the main looper run, until six rows are laid
        // out. A slower page leaves fewer rows, and the later asserts fail instead.
        for (int i = 0; i < 1000 && list.getChildCount() < 6; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View card(int position) {
        // Child index matches list position only while every row is laid out from the top; the
        // tall screen qualifier on the class leaves room for all six rows.
        return list.getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) card(position).findViewById(id)).getText().toString();
    }

    /**
     * ShadowLog keeps every Log call, so this returns the messages of one tag in logging order.
     */
    private static List<String> events(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Substring match: counts every message that contains part, so a fragment shared by several
     * events counts each of them.
     */
    private static int count(List<String> events, String part) {
        int n = 0;
        for (String event : events) {
            n += event.contains(part) ? 1 : 0;
        }
        return n;
    }
}
