// Stand-in for the lock-screen library (not served by any registry): only the members this app calls.
package com.ascalapi.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the lock screen is enabled, in SharedPreferences "lock_screen" under "enabled".
 */
public class LockScreenManager {
    private static LockScreenManager instance;

    private final SharedPreferences prefs;

    private LockScreenManager(Context appContext) {
        prefs = appContext.getSharedPreferences("lock_screen", Context.MODE_PRIVATE);
    }

    /** The one instance, bound to the application context. */
    public static synchronized LockScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return prefs.getBoolean("enabled", false);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean("enabled", enabled).apply();
    }
}
