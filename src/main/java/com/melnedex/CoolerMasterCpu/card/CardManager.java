package com.melnedex.CoolerMasterCpu.card;

import com.melnedex.CoolerMasterCpu.AppSettings;

/**
 * Keeps what the user did with the cards.
 */
public class CardManager {
    private static CardManager instance;

    /**
     * Created on first call; the instance holds no state of its own.
     */
    public static CardManager getInstance() {
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    /**
     * After a rate click the rate card is no longer shown.
     */
    public void onRateClicked() {
        // Stored in app_settings, so it outlasts restarts.
        AppSettings.setRateClicked(true);
    }
}
