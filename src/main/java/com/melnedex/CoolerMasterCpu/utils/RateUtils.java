package com.melnedex.CoolerMasterCpu.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melnedex.CoolerMasterCpu.AppSettings;
import com.melnedex.CoolerMasterCpu.card.CardCategory;

import java.util.concurrent.TimeUnit;

/**
 * Decides when to ask the user to rate the app and builds the store intent.
 */
public final class RateUtils {
    private static RateUtils instance;

    /** Where the rate prompt would appear. */
    public enum Scene {
        Optimize
    }

    private RateUtils() {
    }

    public static synchronized RateUtils getInstance() {
        if (instance == null) {
            instance = new RateUtils();
        }
        return instance;
    }

    /**
     * False once the user has clicked rate; otherwise true when at least {@code threshold} days
     * have passed since install.
     */
    public boolean shouldShow(CardCategory category, Scene scene, int threshold) {
        // Once rate has been clicked the prompt never returns, however many days pass.
        if (AppSettings.isRateClicked()) {
            return false;
        }
        // toDays truncates, so 2 days and 23 hours count as 2 and a threshold of 3 still waits.
        long days = TimeUnit.MILLISECONDS.toDays(
                System.currentTimeMillis() - AppSettings.getInstallTime());
        return days >= threshold;
    }

    /** Opens this app's page in the market app, in a new task. */
    public static Intent getRateIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // Needed when the context is not an activity, because starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
