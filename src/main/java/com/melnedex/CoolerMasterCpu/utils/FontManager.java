package com.melnedex.CoolerMasterCpu.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Shared typefaces for the app's text, taken from the system font families.
 */
public final class FontManager {
    /**
     * Built on first use and then shared by every caller.
     */
    private static FontManager instance;

    private final Typeface bold;
    private final Typeface regular;
    private final Typeface thin;
    private final Typeface medium;
    private final Typeface condensed;

    /**
     * Typeface.create falls back to the default typeface when a device lacks a family, so none of
     * these is null.
     */
    private FontManager() {
        bold = Typeface.create("sans-serif", Typeface.BOLD);
        regular = Typeface.create("sans-serif", Typeface.NORMAL);
        thin = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        condensed = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    }

    /** The one instance; system fonts need no context, so none is kept. */
    public static synchronized FontManager getInstance(Context context) {
        // Synchronized, so two threads calling at once cannot each build an instance.
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getBoldTypeface() {
        return bold;
    }

    public Typeface getRegularTypeface() {
        return regular;
    }

    public Typeface getThinTypeface() {
        return thin;
    }

    /** The title typeface (sans-serif-medium). */
    public Typeface getTypeface() {
        return medium;
    }

    /** The secondary title typeface (sans-serif-condensed). */
    public Typeface getSecondTypeface() {
        return condensed;
    }
}
