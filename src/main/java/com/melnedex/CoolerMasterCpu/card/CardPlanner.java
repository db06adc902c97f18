/*
 * Reads a category's items from CardRegistry, grouped as func, other and ad, and copies them into
 * empty lists supplied by the caller. loadFuncCards copies unsorted, loadOtherCards sorts first,
 * and loadPlacements sorts the ad items and tags each with a code from the remaining quotas via
 * buildPlacements. All three load methods throw IllegalArgumentException for a null or non-empty
 * list.
 */
package com.melnedex.CoolerMasterCpu.card;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.utils.AppConstants;
import com.melnedex.CoolerMasterCpu.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CardPlanner {
    /**
     * Assigns each ad item a code in list order. Code 0 takes one unit each from the category
     * quota, the total quota and the app ad counter. Once one runs out, items get 3 for category,
     * 2 for total or 4 for counter, checked in that order. When ads cannot load, every item gets
     * 1. Example: category limit 3 with 2 shown leaves 1, so with room elsewhere, ads a, b, c get
     * codes 0, 3, 3.
     */
    private static List<PlannedCard> buildPlacements(CardCategory category, List<CardItem> ads) {
        List<PlannedCard> placements = new ArrayList();
        HashMap<CardCategory, Integer> limits = CardRegistry.getInstance().getCategoryLimits();
        Integer categoryQuota = limits.get(category);
        // A category or total without a configured limit counts as 0, so every ad item then gets a
        // nonzero code.
        if (categoryQuota == null) {
            categoryQuota = 0;
        }

        Integer totalQuota = limits.get(CardCategory.TOTAL);
        if (totalQuota == null) {
            totalQuota = 0;
        }

        CardQuota quota = CardQuota.getInstance();
        CardCategory[] categories = CardCategory.values();
        int totalShown = 0;
        int categoryShown = 0;
        int categoryCount = categories.length;

        int index;
        int shown;
        // Sums the shown counts of all categories except TOTAL, picking out this category's own
        // count on the way.
        for (index = 0; index < categoryCount; ++index) {
            CardCategory each = categories[index];
            if (each != CardCategory.TOTAL) {
                shown = quota.getShownCount(each);
                if (each == category) {
                    categoryShown = shown;
                }

                totalShown += shown;
            }
        }

        categoryQuota = categoryQuota - categoryShown;
        totalQuota = totalQuota - totalShown;
        int counterLeft = CoolerMasterApp.getCounter(AppConstants.AD_COUNTER_KEY).getRemaining();
        if (AppUtils.canLoadAds(CoolerMasterApp.instance)) {
            for (CardItem card : ads) {
                int code = 0;

                if (categoryQuota <= 0) {
                    code = 3;
                } else if (totalQuota <= 0) {
                    code = 2;
                } else if (counterLeft <= 0) {
                    code = 4;
                } else {

                    --categoryQuota;
                    --totalQuota;
                    --counterLeft;
                }
                placements.add(new PlannedCard(card, code));
            }
        } else {
            for (CardItem card : ads) {
                placements.add(new PlannedCard(card, 1));
            }
        }

        if (placements.size() != ads.size()) {
            throw new RuntimeException();
        }

        return placements;
    }

    /**
     * Throws IllegalStateException when the category has no ad group. Otherwise it sorts the
     * registry's own list in place, which may shift item positions, and returns the registry's
     * hasMoreAds flag.
     */
    public static boolean loadPlacements(CardCategory category, List<PlannedCard> placements) {
        if (placements == null || !placements.isEmpty()) {
            throw new IllegalArgumentException();
        }
        CardRegistry registry = CardRegistry.getInstance();
        HashMap<CardGroup, ArrayList<CardItem>> map = registry.getCategoryGroups().get(category);
        List<CardItem> ads = null;
        if (map != null) {
            ads = map.get(CardGroup.ad);
        }

        if (ads == null) {
            throw new IllegalStateException();
        } else {
            Collections.sort(ads);
            placements.addAll(buildPlacements(category, ads));
            return registry.hasMoreAds();
        }
    }

    /**
     * A missing other group leaves the list empty rather than throwing; the registry's list is
     * sorted in place before being copied.
     */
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

    /**
     * The isFromCache flag is returned whether or not any items were added.
     */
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
     * Pairs an ad item with its code; ordering follows the item's position through
     * comparePosition, so sorting placements can also shift item positions.
     */
    public static class PlannedCard implements Comparable<PlannedCard> {
        public final CardItem card;
        public final int code;

        @Override
        public int compareTo(PlannedCard other) {
            return this.compareCard(other);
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
