/*
 * Unit tests for the card-loading rules of the CPU guard result page. They work on the shared
 * CardRegistry, CardQuota and app counter state. One test traces CardItem.comparePosition, and one
 * feeds an ad group to CardPlanner.loadPlacements and reads back each placement's code as limits,
 * counter, quota and network change. Another reaches the private merge step of CardDataHelper's
 * load task by reflection, and the last runs full CardDataHelper loads to completion on the
 * Robolectric main looper. The helpers at the bottom read the registry groups, switch the network
 * off and collect the "Analytics" log lines the checks match.
 */
package com.melnedex.CoolerMasterCpu.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melnedex.CoolerMasterCpu.AppTestBase;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.card.CardItem.CardKind;
import com.melnedex.CoolerMasterCpu.card.item.Card;
import com.melnedex.CoolerMasterCpu.utils.AppConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The rules the result page's loading rests on: ordering, ad codes, merging and delivery. */
public class CardRulesTest extends AppTestBase {
    /**
     * Every test works on this category's groups, quota and placements.
     */
    private static final CardCategory PAGE = CardCategory.CPU_GUARD_RESULT;

    @Test
    public void comparePositionPutsAnInsertItemAfterAnAdOfTheSamePosition() {
        CardItem ad = new CardItem(2, "ad", true);
        CardItem insert = new CardItem(2, "common_card", CardKind.INSERT);
        // Worked trace: an ad at 2 compared with an insert at 2 returns -1 and bumps the insert to
        // 3. The insert at 3 against an ad at 3 returns 1 and moves it to 4, and against a FUNC
        // item at 4 it returns 0 and stays put. So the comparison itself shifts an insert item
        // past an ad that shares its position, while two ads at one position compare as 0.
        assertEquals(-1, ad.comparePosition(insert));
        assertEquals(3, insert.position);
        assertEquals(1, insert.comparePosition(new CardItem(3, "ad", true)));
        assertEquals(4, insert.position);
        assertEquals(0, insert.comparePosition(new CardItem(4, "x", CardKind.FUNC)));
        assertEquals(4, insert.position);
        assertEquals(0, ad.comparePosition(new CardItem(2, "ad", true)));
    }

    @Test
    public void plannerCodesLimitsThenCounterThenNetworkAndRejectsBadArguments() {
        List<CardItem> ads = new ArrayList<>();
        // The ads are added at descending positions 4 to 0, yet codes() expects keys ad0 to ad4 in
        // order, so loadPlacements returns them sorted by position.
        for (int i = 4; i >= 0; i--) {
            ads.add(new CardItem(i, "ad" + i, true));
        }
        groups().put(CardGroup.ad, new ArrayList<>(ads));
        // With no limit set, the call returns false and the last two ads get code 3. A TOTAL limit
        // of 2 leaves code 0 on two placements, and four counter increases leave it on one. One
        // shown ad on the page gives 2 after the first, three shown give 3 to all, and no network
        // gives 1 to all, whatever the other state.
        assertEquals(List.of(0, 0, 0, 3, 3), codes(false));
        CardRegistry.getInstance().getCategoryLimits().put(CardCategory.TOTAL, 2);
        assertEquals(List.of(0, 0, 2, 2, 2), codes(true));
        for (int i = 0; i < 4; i++) {
            CoolerMasterApp.getCounter(AppConstants.AD_COUNTER_KEY).increase();
        }
        assertEquals(List.of(0, 4, 4, 4, 4), codes(true));
        CardQuota.getInstance().addShown(PAGE);
        assertEquals(List.of(0, 2, 2, 2, 2), codes(true));
        CardQuota.getInstance().addShown(PAGE);
        CardQuota.getInstance().addShown(PAGE);
        assertEquals(List.of(3, 3, 3, 3, 3), codes(true));
        networkOff();
        assertEquals(List.of(1, 1, 1, 1, 1), codes(true));

        // loadPlacements rejects a null output list and an already filled one with
        // IllegalArgumentException, and the TOTAL category with IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> CardPlanner.loadPlacements(PAGE, null));
        List<CardPlanner.PlannedCard> full = new ArrayList<>(List.of(new CardPlanner.PlannedCard(ads.get(0), 0)));
        assertThrows(IllegalArgumentException.class, () -> CardPlanner.loadPlacements(PAGE, full));
        assertThrows(IllegalStateException.class, () -> CardPlanner.loadPlacements(CardCategory.TOTAL, new ArrayList<>()));
    }

    @Test
    public void mergeFuncCardsPlacesItemsAtTheirPositionsAndAppendsTheRestOnAClash() throws Exception {
        // CardLoadTask is a private inner class, so its constructor takes the enclosing
        // CardDataHelper as its parameter, and both it and mergeFuncCards must be opened with
        // setAccessible.
        Class<?> type = Class.forName(CardDataHelper.class.getName() + "$CardLoadTask");
        Constructor<?> constructor = type.getDeclaredConstructor(CardDataHelper.class);
        constructor.setAccessible(true);
        Object task = constructor.newInstance(new CardDataHelper(PAGE, null));
        Method merge = type.getDeclaredMethod("mergeFuncCards", List.class, List.class);
        merge.setAccessible(true);
        CardItem f0 = new CardItem(0, "f0", CardKind.FUNC), f1 = new CardItem(1, "f1", CardKind.FUNC);
        CardItem f2 = new CardItem(2, "f2", CardKind.FUNC);
        CardItem o1 = new CardItem(1, "o1", CardKind.INSERT), o2 = new CardItem(2, "o2", CardKind.INSERT);
        CardItem o9 = new CardItem(9, "o9", CardKind.INSERT);

        List<CardItem> funcs = new ArrayList<>(List.of(f0, f1));
        // o1 goes in at index 1 between f0 and f1, while o9's position lies past the end of the
        // list, so it is appended.
        merge.invoke(task, funcs, List.of(o1, o9));
        assertEquals(List.of(f0, o1, f1, o9), funcs);

        // o1 comes after o2, whose insertion moved the cursor past position 1.
        funcs = new ArrayList<>(List.of(f0, f1, f2));
        // o2 is inserted at index 2, giving f0, f1, o2, f2; o1's position 1 is then behind the
        // cursor, so o1 and o9 are appended in input order.
        merge.invoke(task, funcs, List.of(o2, o1, o9));
        assertEquals(List.of(f0, f1, o2, f2, o1, o9), funcs);
    }

    @Test
    public void deliveryHandsLatePlacementsToTheLastCardAndReportsAnEmptyPage() throws Exception {
        networkOff();
        // Moving the first ad to position 9, past the five cards the load yields, makes its
        // placement late, so it is held for the last card instead of its own slot.
        groups().get(CardGroup.ad).get(0).position = 9;
        List<Card> cards = load();
        assertEquals(5, cards.size());
        for (int i = 0; i < 4; i++) {
            assertFalse(cards.get(i).getListener() instanceof CardPlacementView);
        }
        // Adding the last card fires the held placement, which the test expects logged as "cplc ad
        // 1". It does not count toward the shown quota, and the page is not reported empty.
        cards.get(4).getListener().onCardAdded(PAGE, 4);
        assertTrue(events().contains("cplc ad 1"));
        assertEquals(0, CardQuota.getInstance().getShownCount(PAGE));
        assertFalse(events().contains("eclc cpu_guard_result"));
        // A second load of the same helper attaches each placement once, not once more.
        CardDataHelper helper = new CardDataHelper(PAGE, null);
        // The last card of the second load fires the placement once. Together with the one from
        // the earlier helper, the count reaches 2; a repeated attach would make it 3.
        load(helper);
        load(helper).get(4).getListener().onCardAdded(PAGE, 4);
        assertEquals(2, Collections.frequency(events(), "cplc ad 1"));

        // With both the func and other groups empty, the load finishes with an empty list and logs
        // the "eclc" event for the page. A page with no func group at all also ends empty rather
        // than failing.
        groups().get(CardGroup.func).clear();
        groups().get(CardGroup.other).clear();
        assertTrue(load().isEmpty());
        assertTrue(events().contains("eclc cpu_guard_result"));
        groups().remove(CardGroup.func);
        assertTrue(load().isEmpty());
    }

    /**
     * Live map from the registry: changes made through it are what the planner and the loader
     * read.
     */
    private static HashMap<CardGroup, ArrayList<CardItem>> groups() {
        return CardRegistry.getInstance().getCategoryGroups().get(PAGE);
    }

    /**
     * Runs one planning pass and checks its return value against hasMore. It then checks the
     * placements come back as ad0, ad1 and so on in order, and returns their codes.
     */
    private static List<Integer> codes(boolean hasMore) {
        List<CardPlanner.PlannedCard> placements = new ArrayList<>();
        assertEquals(hasMore, CardPlanner.loadPlacements(PAGE, placements));
        List<Integer> codes = new ArrayList<>();
        for (CardPlanner.PlannedCard placement : placements) {
            assertEquals("ad" + codes.size(), placement.card.key);
            codes.add(placement.code);
        }
        return codes;
    }

    /**
     * Robolectric's ConnectivityManager shadow reports no active network once its network info is
     * null.
     */
    private static void networkOff() {
        shadowOf((ConnectivityManager) CoolerMasterApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /**
     * ShadowLog keeps every Log call, so this returns the messages logged under "Analytics" in
     * logging order.
     */
    private static List<String> events() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<Card> load() throws InterruptedException {
        return load(new CardDataHelper(PAGE, null));
    }

    /**
     * The result arrives only once queued main-looper work runs, so this polls up to 1000 times,
     * sleeping 10 ms and idling the looper each time. If nothing arrives by then, result.get(0)
     * throws.
     */
    private static List<Card> load(CardDataHelper helper) throws InterruptedException {
        List<List<Card>> result = new ArrayList<>();
        helper.load(new CardDataHelper.CardDataListener() {
            public void onLoadStart() {
            }

            public void onCardLoaded(int progress, int count, Card card) {
            }

            public void onLoadFinished(List<Card> list) {
                result.add(list);
            }
        });
        for (int i = 0; i < 1000 && result.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get(0);
    }
}
