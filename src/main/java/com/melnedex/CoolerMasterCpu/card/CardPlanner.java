package com.melnedex.CoolerMasterCpu.card;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.utils.AppConstants;
import com.melnedex.CoolerMasterCpu.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the registry's per-category card groups and decides which ad items are shown.
 */
public class CardPlanner {
    /**
     * Gives each ad item a code: 0 shown, 1 ads cannot load, 2 total limit used up, 3 category
     * limit used up, 4 counter used up. Quotas are used up in sorted order.
     */
    private static List<PlannedCard> buildPlacements(CardCategory category, List<CardItem> ad) {
        List<PlannedCard> res = new ArrayList();
        HashMap<CardCategory, Integer> map = CardRegistry.getInstance().getCategoryLimits();
        Integer ccount = (Integer) map.get(category);
        if (ccount == null) {
            ccount = 0;
        }

        Integer tcount = (Integer) map.get(CardCategory.TOTAL);
        if (tcount == null) {
            tcount = 0;
        }

        CardQuota card_quota = CardQuota.getInstance();
        CardCategory[] categories = CardCategory.values();
        int i = 0;
        int j = 0;
        int p = categories.length;

        int q;
        int r;
        for (q = 0; q < p; ++q) {
            CardCategory temp = categories[q];
            if (temp != CardCategory.TOTAL) {
                r = card_quota.getShownCount(temp);
                if (temp == category) {
                    j = r;
                }

                i += r;
            }
        }

        // Remaining quota is the limit minus cards already shown. Example: a category limit of 3
        // with 1 shown leaves 2 ads with code 0.
        ccount = ccount - j;
        tcount = tcount - i;
        q = CoolerMasterApp.getCounter(AppConstants.AD_COUNTER_KEY).getRemaining();
        if (AppUtils.canLoadAds(CoolerMasterApp.instance)) {
            for (CardItem card : ad) {
                p = 0;

                if (ccount <= 0) {
                    p = 3;
                } else if (tcount <= 0) {
                    p = 2;
                } else if (q <= 0) {
                    p = 4;
                } else {

                    --ccount;
                    --tcount;
                    --q;
                }
                res.add(new PlannedCard(card, p));
            }
        } else {
            for (CardItem tempCard : ad) {
                res.add(new PlannedCard(tempCard, 1));
            }
        }

        // Every ad item must get exactly one placement.
        if (res.size() != ad.size()) {
            throw new RuntimeException();
        }

        return res;
    }

    public static boolean loadPlacements(CardCategory category, List<PlannedCard> placements) {
        // The caller must pass an empty list that is not null.
        if (placements == null || !placements.isEmpty()) {
            throw new IllegalArgumentException();
        }
        CardRegistry registry = CardRegistry.getInstance();
        HashMap<CardGroup, ArrayList<CardItem>> map = registry.getCategoryGroups().get(category);
        List<CardItem> ads = null;
        if (map != null) {
            ads = map.get(CardGroup.ad);
        }

        // A category with no ad group is an error here, while a missing "other" group is simply
        // skipped.
        if (ads == null) {
            throw new IllegalStateException();
        } else {
            // The registry's list is sorted in place, which can also shift INSERT item positions
            // stored in the registry.
            Collections.sort(ads);
            placements.addAll(buildPlacements(category, ads));
            return registry.hasMoreAds();
        }
    }

    public static void loadOtherCards(CardCategory category, List<CardItem> other) {
        if (other != null && other.isEmpty()) {
            CardRegistry registry = CardRegistry.getInstance();
            HashMap<CardGroup, ArrayList<CardItem>> map = registry.getCategoryGroups().get(category);
            List<CardItem> items = null;
            if (map != null) {
                items = map.get(CardGroup.other);
            }

            if (items != null) {
                Collections.sort(items);
                other.addAll(items);
            }

        } else {
            throw new IllegalArgumentException();
        }
    }

    public static boolean loadFuncCards(CardCategory category, List<CardItem> funcItemList) {
        if (funcItemList != null && funcItemList.isEmpty()) {
            CardRegistry registry = CardRegistry.getInstance();
            HashMap<CardGroup, ArrayList<CardItem>> groupCardsMap = registry.getCategoryGroups().get(category);
            List<CardItem> cardItems = null;
            if (groupCardsMap != null) {
                cardItems = groupCardsMap.get(CardGroup.func);
            }

            List<CardItem> funcCards = null;
            if (cardItems != null) {
                funcCards = new ArrayList();
                funcCards.addAll(cardItems);
            }

            // A category without a function group adds nothing.
            if (funcCards != null) {
                funcItemList.addAll(funcCards);
            }
            return registry.isFromCache();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Links an ad item to its code from buildPlacements; ordered by the item's position.
     */
    public static class PlannedCard implements Comparable {
        public final CardItem card;
        public final int code;

        @Override
        public int compareTo(Object first) {
            return this.compareCard((PlannedCard) first);
        }

        public PlannedCard(CardItem card, int code) {
            this.card = card;
            this.code = code;
        }

        public int compareCard(PlannedCard other) {
            return this.card.comparePosition(other.card);
        }
    }
}
