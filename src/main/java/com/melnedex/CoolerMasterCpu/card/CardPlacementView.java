package com.melnedex.CoolerMasterCpu.card;

import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.card.item.Card;
import com.melnedex.CoolerMasterCpu.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener of a card that ad placements are attached to: passes the card's add and remove on
 * to the card's own listener, and accounts the placements once the card is shown.
 */
public class CardPlacementView implements CardListener {
    private final CardListener cardListener;
    private final boolean hasMore;
    /**
     * Emptied once accounted in onCardAdded.
     */
    private final List<CardPlanner.PlannedCard> placements = new ArrayList<>();
    /** The load that built this view. */
    CardDataHelper.CardLoadTask loadTask;

    public CardPlacementView(Card card, boolean hasMore) {
        // A view left by an earlier load is replaced, not wrapped.
        this.cardListener = card.getListener() instanceof CardPlacementView
                ? ((CardPlacementView) card.getListener()).cardListener : card.getListener();
        this.hasMore = hasMore;
    }

    public void addPlacement(CardPlanner.PlannedCard placement) {
        placements.add(placement);
    }

    /**
     * A shown placement with code 0 counts against the page's quota and the ad counter; each is
     * accounted once.
     */
    @Override
    public void onCardAdded(CardCategory category, int position) {
        // The wrapped listener hears the add first, whether or not any placement counts.
        cardListener.onCardAdded(category, position);
        for (CardPlanner.PlannedCard placement : placements) {
            // Other codes are only logged; they touch neither the quota nor the ad counter.
            if (placement.code == 0) {
                CardQuota.getInstance().addShown(category);
                CoolerMasterApp.getCounter(AppConstants.AD_COUNTER_KEY).increase();
            }
            // Logged as "cplc" with the code as count, e.g. key "ad", hasMore and code 0 give
            // "cplc ad:more 0".
            Analytics.logEvent("cplc", placement.card.key + (hasMore ? ":more" : ""), placement.code);
        }
        // Cleared so a later add event does not count the same placements again.
        placements.clear();
    }

    @Override
    public void onCardRemoved(CardCategory category, int position) {
        // Removal forwards only; quota and counter are not given back.
        cardListener.onCardRemoved(category, position);
    }
}
