package com.melnedex.CoolerMasterCpu.card;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.utils.DateUtils;

/**
 * How many ad cards each page has shown today.
 */
public class CardQuota {
    private static CardQuota instance;
    private final SharedPreferences prefs;

    private CardQuota() {
        prefs = CoolerMasterApp.instance.getSharedPreferences("card_quota", Context.MODE_PRIVATE);
    }

    public static CardQuota getInstance() {
        if (instance == null) {
            instance = new CardQuota();
        }
        return instance;
    }

    public int getShownCount(CardCategory category) {
        long day = prefs.getLong(category.getName() + "_day", 0);
        return DateUtils.isSameDay(day, System.currentTimeMillis()) ? prefs.getInt(category.getName(), 0) : 0;
    }

    public void addShown(CardCategory category) {
        prefs.edit().putInt(category.getName(), getShownCount(category) + 1)
                .putLong(category.getName() + "_day", System.currentTimeMillis()).apply();
    }
}
