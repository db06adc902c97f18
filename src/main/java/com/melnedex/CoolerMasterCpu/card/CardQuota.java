package com.melnedex.CoolerMasterCpu.card;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;

/**
 * How many ad cards each page has shown today, kept in the app's day counters.
 */
public class CardQuota {
    private static CardQuota instance;

    public static CardQuota getInstance() {
        if (instance == null) {
            instance = new CardQuota();
        }
        return instance;
    }

    private static CoolerMasterApp.Counter counter(CardCategory category) {
        // E.g. CPU_GUARD_RESULT counts under "card_quota_cpu_guard_result". Only its daily count
        // is used here, not the counter's limit.
        return CoolerMasterApp.getCounter("card_quota_" + category.getName());
    }

    public int getShownCount(CardCategory category) {
        return counter(category).getUsedToday();
    }

    public void addShown(CardCategory category) {
        // The count restarts each day through the counter's day stamp.
        counter(category).increase();
    }
}
