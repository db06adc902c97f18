package com.melnedex.CoolerMasterCpu.card;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Which cards each page shows, in which group and at which position, and how many ads a day each
 * page and all pages together may show.
 */
public class CardRegistry {
    private static CardRegistry instance;
    private final HashMap<CardCategory, HashMap<CardGroup, ArrayList<CardItem>>> categoryGroups = new HashMap<>();
    private final HashMap<CardCategory, Integer> categoryLimits = new HashMap<>();
    /**
     * The groups are built here rather than read from a cached config.
     */
    private final boolean fromCache = false;

    private CardRegistry() {
        HashMap<CardGroup, ArrayList<CardItem>> result = new HashMap<>();
        ArrayList<CardItem> func = new ArrayList<>();
        // Position numbers may repeat across groups: fun_screen_card and common_card both use 3.
        func.add(new CardItem(0, "rate", CardItem.CardKind.FUNC));
        func.add(new CardItem(1, "principle_card", CardItem.CardKind.FUNC));
        func.add(new CardItem(2, "danger_card", CardItem.CardKind.FUNC));
        func.add(new CardItem(3, "fun_screen_card", CardItem.CardKind.FUNC));
        result.put(CardGroup.func, func);
        ArrayList<CardItem> other = new ArrayList<>();
        other.add(new CardItem(3, "common_card", CardItem.CardKind.INSERT));
        result.put(CardGroup.other, other);
        ArrayList<CardItem> ads = new ArrayList<>();
        ads.add(new CardItem(1, "ad", true));
        result.put(CardGroup.ad, ads);
        categoryGroups.put(CardCategory.CPU_GUARD_RESULT, result);

        // The result page may show 3 ads a day and all pages together 5. These are separate from
        // the counter limit of 5.
        categoryLimits.put(CardCategory.CPU_GUARD_RESULT, 3);
        categoryLimits.put(CardCategory.TOTAL, 5);
    }

    public static CardRegistry getInstance() {
        if (instance == null) {
            instance = new CardRegistry();
        }
        return instance;
    }

    public HashMap<CardCategory, HashMap<CardGroup, ArrayList<CardItem>>> getCategoryGroups() {
        // The live maps are returned, so a caller changing them changes the registry for everyone.
        return categoryGroups;
    }

    public HashMap<CardCategory, Integer> getCategoryLimits() {
        return categoryLimits;
    }

    /**
     * Whether more ads are registered than all pages together may show.
     */
    public boolean hasMoreAds() {
        // With the one ad registered here against a total of 5, this is false.
        int ads = 0;
        for (HashMap<CardGroup, ArrayList<CardItem>> groups : categoryGroups.values()) {
            ArrayList<CardItem> items = groups.get(CardGroup.ad);
            ads += items == null ? 0 : items.size();
        }
        Integer total = categoryLimits.get(CardCategory.TOTAL);
        // Without a TOTAL limit there is never more.
        return total != null && ads > total;
    }

    public boolean isFromCache() {
        return fromCache;
    }
}
