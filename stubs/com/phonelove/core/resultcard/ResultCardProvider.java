// Stand-in for the result-card service (not served by any registry): only the members this app calls.
package com.phonelove.core.resultcard;

import android.content.Context;

import com.phonelove.core.resultcard.widget.CardContentView;

/**
 * Hands out result-card views once initialised with the application context.
 */
public final class ResultCardProvider {
    private static Context appContext;

    private ResultCardProvider() {
    }

    /** Called at app start; keeps the application context. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** A new card view, or null before init. */
    public static synchronized CardContentView peekCardView() {
        return appContext == null ? null : new CardContentView(appContext);
    }

    /** A new card view, or null before init. */
    public static synchronized CardContentView obtainCardView() {
        return peekCardView();
    }
}
