/*
 * Builds the ordered list of cards for one category and loads it off the main thread. The
 * constructor asks CardPlanner for the category's function items and keeps a card for each key
 * that createCard recognizes. load starts a CardLoadTask. In the background it checks each kept
 * card's availability and adds available other cards and planned ad cards. On the UI thread it
 * sorts and merges them into visibleCards before handing them to the CardDataListener. Progress
 * goes through publishProgress, so onCardLoaded and onLoadFinished reach the listener on the UI
 * thread.
 */
package com.melnedex.CoolerMasterCpu.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.card.item.AdCard;
import com.melnedex.CoolerMasterCpu.card.item.Card;
import com.melnedex.CoolerMasterCpu.card.item.CommonCard;
import com.melnedex.CoolerMasterCpu.card.item.DangerCard;
import com.melnedex.CoolerMasterCpu.card.item.PrincipleCard;
import com.melnedex.CoolerMasterCpu.card.item.RateCard;
import com.melnedex.CoolerMasterCpu.card.item.ScreenSaverCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class CardDataHelper {
    /**
     * Milliseconds slept before each function card is examined in the background, changeable
     * through setDelay. With the default 50 and eight function cards, the loop waits about 400 ms
     * in total.
     */
    private int delayMs = 50;
    /**
     * The running task; load cancels it before starting another, and AsyncTask calls onCancelled
     * instead of onPostExecute for a cancelled task, so its results are not delivered.
     */
    private CardLoadTask loadTask;
    private CardDataListener listener;
    /**
     * Function items mapped to their cards, filled by the constructor, walked by each load and
     * shrunk by removeCard. Being a HashMap, its iteration order, and so the progress order, does
     * not follow item positions; deliverCards restores order by sorting.
     */
    private final HashMap<CardItem, Card> cardsByItem = new HashMap();
    /**
     * Result of the last delivered load in display order. It is cleared at load start and again at
     * delivery, and this same list object is passed to onLoadFinished.
     */
    private List<Card> visibleCards = new ArrayList();
    private CardCategory category;
    private Activity activity;

    /**
     * Number of function cards the constructor created; it becomes progressTotal for every
     * progress callback, even though cards with an empty title publish no progress.
     */
    private final int loadedCount;
    private int progressTotal;
    /**
     * The registry's isFromCache flag as returned by loadFuncCards; buildCards chooses its
     * callback by it.
     */
    private final boolean fromCache;

    public CardDataHelper(CardCategory category, Activity activity) {
        this.category = category;
        this.activity = activity;

        List<CardItem> funcCards = new ArrayList();
        // loadFuncCards throws IllegalArgumentException unless given an empty, non-null list,
        // which the fresh list here satisfies.
        fromCache = CardPlanner.loadFuncCards(category, funcCards);
        Iterator<CardItem> iterator = funcCards.iterator();

        int count = 0;

        while (iterator.hasNext()) {
            CardItem cardItem = iterator.next();
            Card card = createCard(this.category, cardItem, activity);
            if (card != null) {
                ++count;
                this.cardsByItem.put(cardItem, card);
            } else {
                // Items whose key createCard does not know get no map entry and are not counted.
                iterator.remove();
            }
        }

        loadedCount = count;
    }

    /**
     * Maps an item's key to a new card of the matching type; any other key, null included, yields
     * null, which each caller here treats as skipping the item. Only the ad card receives the item
     * itself.
     */
    public static Card createCard(CardCategory category, CardItem model, @SuppressWarnings("unused") Activity activity) {
        Card card = null;
        String key = model.key;

        if ("rate".equals(key)) {
            card = new RateCard(category);
        } else if ("principle_card".equals(key)) {
            card = new PrincipleCard(category);
        } else if ("danger_card".equals(key)) {
            card = new DangerCard(category);
        } else if ("ad".equals(key)) {
            card = new AdCard(category, model);
        } else if ("common_card".equals(key)) {
            card = new CommonCard(category);
        } else if ("fun_screen_card".equals(key)) {
            card = new ScreenSaverCard(category);
        }

        return card;
    }

    public void setDelay(int delay) {
        delayMs = delay;
    }

    @SuppressLint("NewApi")
    public void load(CardDataListener listener) {
        this.listener = listener;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new CardLoadTask();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            loadTask.execute(new Void[0]);
        }

    }

    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * Removes the first function entry whose item key equals key, in HashMap order, and returns
     * its card. When nothing matches it returns null, because the map holds no null key.
     * loadedCount is not lowered.
     */
    public Card removeCard(String key) {
        Iterator<CardItem> iterator = cardsByItem.keySet().iterator();
        CardItem match = null;

        while (iterator.hasNext()) {
            CardItem card = iterator.next();
            if (card.key.equals(key)) {
                match = card;
                break;
            }
        }
        return cardsByItem.remove(match);
    }

    /**
     * Receives load events: onLoadStart before background work, onCardLoaded once per titled card
     * with a running index and progressTotal, and onLoadFinished with visibleCards.
     */
    public interface CardDataListener {
        void onLoadStart();

        void onCardLoaded(int progress, int count, Card card);

        void onLoadFinished(List<Card> list);
    }

    /**
     * doInBackground, buildCards and collectCards gather available cards into a map keyed by item;
     * onPostExecute and deliverCards order them and attach ad placements. placements and hasMore
     * are filled in the background and read at delivery.
     */
    class CardLoadTask extends AsyncTask<Void, Card, Map<CardItem, Card>> {
        private int progress;
        private List<CardPlanner.PlannedCard> placements = new ArrayList();
        private boolean hasMore;

        private CardLoadTask() {
        }

        protected void notifyProgress(@SuppressWarnings("unchecked") Card... cards) {
            if (CardDataHelper.this.listener != null) {
                // progress is post-incremented, so the first card is reported as 0; cards[0] is
                // the single card given to publishProgress.
                CardDataHelper.this.listener.onCardLoaded(this.progress++, CardDataHelper.this.progressTotal, cards[0]);
            }
        }

        /**
         * Called for each function card with its availability; it decides whether the card enters
         * the result map.
         */
        abstract class CardCallback {
            abstract void accept(CardItem item, Card card, boolean available);
        }

        /**
         * Fills map in three passes: function cards through callback, then available other cards,
         * then ad items whose planned code is 0. Since items are keys, a repeated item keeps the
         * card put last. loadPlacements requires an empty list, which holds because an AsyncTask
         * executes only once.
         */
        private void collectCards(CardCallback callback, Map<CardItem, Card> map) {
            Iterator<Map.Entry<CardItem, Card>> iterator = CardDataHelper.this.cardsByItem.entrySet().iterator();

            Map.Entry<CardItem, Card> entry;

            while (iterator.hasNext()) {
                entry = iterator.next();

                try {
                    // The sleep runs on the background thread, so it paces progress without
                    // blocking the UI; an interrupt, such as from cancel(true), is only logged and
                    // the loop goes on.
                    Thread.sleep(CardDataHelper.this.delayMs);
                } catch (InterruptedException e) {
                    AppLog.error("CardDataHelper", e);
                }

                CardItem key = entry.getKey();
                Card card = entry.getValue();
                if (CardDataHelper.this.listener != null && !TextUtils.isEmpty(card.getTitle())) {
                    this.publishProgress(card);
                }

                boolean available = card.isAvailable(CardDataHelper.this.category);

                if (callback != null) {
                    callback.accept(key, card, available);
                }
            }

            List<CardItem> otherCards = new ArrayList();
            // Adds the category's other items sorted by position, or none when the category has no
            // such group.
            CardPlanner.loadOtherCards(CardDataHelper.this.category, otherCards);

            for (CardItem item : otherCards) {
                Card card = createCard(CardDataHelper.this.category, item, CardDataHelper.this.activity);
                if (card != null && card.isAvailable(CardDataHelper.this.category)) {
                    map.put(item, card);
                }
            }

            // The returned hasMoreAds flag is passed to every placement view created in
            // deliverCards.
            this.hasMore = CardPlanner.loadPlacements(CardDataHelper.this.category, this.placements);

            for (CardPlanner.PlannedCard plannedCard : this.placements) {
                // Code 0 means every quota had room and ads could load; only those get a card
                // here, but all placements still reach deliverCards.
                if (plannedCard.code == 0) {
                    Card card = createCard(CardDataHelper.this.category, plannedCard.card, CardDataHelper.this.activity);
                    if (card != null && card.isAvailable(CardDataHelper.this.category)) {
                        map.put(plannedCard.card, card);
                    }
                }
            }

        }

        /**
         * Creates the result map and a callback that keeps a card only when it is available, then
         * lets collectCards fill both.
         */
        protected Map<CardItem, Card> buildCards(Void... params) {
            final HashMap<CardItem, Card> map = new HashMap();
            CardCallback callback;
            if (CardDataHelper.this.fromCache) {
                callback = new CardCallback() {
                    void accept(CardItem item, Card card, boolean available) {
                        if (available) {
                            map.put(item, card);
                        }

                    }
                };
            } else {
                callback = new CardCallback() {
                    void accept(CardItem item, Card card, boolean available) {
                        if (available) {
                            map.put(item, card);
                        }

                    }
                };
            }

            this.collectCards(callback, map);
            return map;
        }

        @Override
        protected Map<CardItem, Card> doInBackground(Void... params) {
            return this.buildCards(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progress = 0;
            CardDataHelper.this.visibleCards.clear();
            CardDataHelper.this.progressTotal = CardDataHelper.this.getLoadedCount();
            if (CardDataHelper.this.listener != null) {
                CardDataHelper.this.listener.onLoadStart();
            }
        }

        protected void onProgressUpdate(Card... cards) {
            this.notifyProgress(cards);
        }

        /**
         * FUNC items form the base list; AD and INSERT items are merged into it by position.
         * Sorting both through comparePosition may raise INSERT positions first.
         */
        private List<CardItem> sortCards(Map<CardItem, Card> map) {
            List<CardItem> funcCards = new ArrayList();
            List<CardItem> otherCards = new ArrayList();
            Iterator<CardItem> iterator = map.keySet().iterator();

            while (iterator.hasNext()) {
                CardItem card = iterator.next();
                if (card.kind.equals(CardItem.CardKind.FUNC)) {
                    funcCards.add(card);
                } else {
                    otherCards.add(card);
                }
            }

            Collections.sort(funcCards);
            Collections.sort(otherCards);
            this.mergeFuncCards(funcCards, otherCards);
            return funcCards;
        }

        // Inserts the other cards into the func card list at their own positions;
        // on a position conflict the remaining ones are appended at the end.
        private void mergeFuncCards(List<CardItem> funcCards, List<CardItem> otherCards) {
            // Example: func [A,B,C] with others X at 1 and Y at 4. X is added at index 1, giving
            // [A,X,B,C], and previous() steps back before X so an equal later position lands in
            // front of it. Y walks past the end and is appended, giving [A,X,B,C,Y]. i counts
            // items already placed, so the fallback starts at the first unplaced one.
            ListIterator<CardItem> iterator = funcCards.listIterator();
            int i = 0;
            try {
                for (Iterator<CardItem> otherIterator = otherCards.iterator(); otherIterator.hasNext(); ) {
                    CardItem needToAdd = otherIterator.next();
                    do {
                        if (iterator.hasNext()) {
                            int cursor = iterator.nextIndex();
                            if (cursor == needToAdd.position) {
                                iterator.add(needToAdd);
                                iterator.previous();
                                ++i;
                                break;
                            }

                            if (cursor >= needToAdd.position) {
                                throw new IllegalStateException();
                            }

                            iterator.next();
                            continue;
                        }

                        iterator.add(needToAdd);
                        ++i;
                        break;
                    } while (true);
                }
            } catch (IllegalStateException err) {
                AppLog.error("CardDataHelper", err);

                for (; i < otherCards.size(); ++i) {
                    funcCards.add(otherCards.get(i));
                }
            }
        }

        /**
         * Matches by reference, the same objects used as map keys; -1 means the item was not
         * merged, as for a placement whose card was never created.
         */
        private int indexOfCard(List<CardItem> mergedCards, CardItem card) {
            int size = mergedCards.size();

            for (int i = 0; i < size; ++i) {
                if (mergedCards.get(i) == card) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Rebuilds visibleCards in merged order and sorts placements by position. Each placement
         * then targets its own card if merged, or else the card at its item position, and any
         * index past the end targets the last card. With no visible cards, only an analytics event
         * is logged and no placement is attached.
         */
        protected void deliverCards(Map<CardItem, Card> map) {
            CardDataHelper.this.visibleCards.clear();
            List<CardItem> mergedCards = this.sortCards(map);
            Collections.sort(this.placements);
            Iterator<CardItem> iterator = mergedCards.iterator();

            while (iterator.hasNext()) {
                CardItem card = iterator.next();
                CardDataHelper.this.visibleCards.add(map.get(card));
            }

            if (CardDataHelper.this.visibleCards.isEmpty()) {
                Analytics.logEvent("eclc", CardDataHelper.this.category.getName());
            } else {
                int visibleCount = CardDataHelper.this.visibleCards.size();
                int placementCount = this.placements.size();
                Card lastCard = CardDataHelper.this.visibleCards.get(visibleCount - 1);

                for (int i = 0; i < placementCount; ++i) {
                    CardPlanner.PlannedCard plannedCard = this.placements.get(i);
                    int cardIndex = this.indexOfCard(mergedCards, plannedCard.card);
                    if (cardIndex < 0) {
                        cardIndex = plannedCard.card.position;
                    }

                    Card card;
                    // Example: with three visible cards, an unmerged placement at position 5 goes
                    // to lastCard, while one at position 1 goes to the second card.
                    if (cardIndex >= visibleCount) {
                        card = lastCard;
                    } else {
                        card = CardDataHelper.this.visibleCards.get(cardIndex);
                    }

                    CardListener listener = card.getListener();
                    CardPlacementView placementView;
                    // A card gets one placement view in each load, reused for every later
                    // placement of that load aimed at it; a view of an earlier load is replaced.
                    if (listener instanceof CardPlacementView
                            && ((CardPlacementView) listener).loadTask == this) {
                        placementView = (CardPlacementView) listener;
                    } else {
                        placementView = new CardPlacementView(card, this.hasMore);
                        placementView.loadTask = this;
                        card.setListener(placementView);
                    }

                    placementView.addPlacement(plannedCard);
                }

            }

            if (CardDataHelper.this.listener != null) {
                // The listener gets the live visibleCards list, which the next load clears.
                CardDataHelper.this.listener.onLoadFinished(CardDataHelper.this.visibleCards);
            }

        }

        @Override
        protected void onPostExecute(Map<CardItem, Card> cards) {
            this.deliverCards(cards);
        }
    }
}
