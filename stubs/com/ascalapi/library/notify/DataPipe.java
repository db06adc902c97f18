// Stand-in for the config push service (not served by any registry): only the members this app calls.
package com.ascalapi.library.notify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the last pushed config value per key and notifies the listeners registered for that key.
 */
public final class DataPipe {

    /** Called when a new value is pushed for a key the listener registered for. */
    public interface Listener {
        void onDataChanged(String key, String value);
    }

    private static final Map<String, String> DATA = new HashMap<>();
    private static final Map<String, List<Listener>> LISTENERS = new HashMap<>();

    private DataPipe() {
    }

    /** Adds a listener for the key; the same listener is not added twice. */
    public static synchronized void register(String key, Listener l) {
        List<Listener> list = LISTENERS.get(key);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(key, list);
        }
        if (!list.contains(l)) {
            list.add(l);
        }
    }

    /** The last value pushed for the key, or null. */
    public static synchronized String getData(String key) {
        return DATA.get(key);
    }

    /** Stores a pushed value and calls each listener of that key. */
    public static void putData(String key, String value) {
        List<Listener> targets;
        synchronized (DataPipe.class) {
            DATA.put(key, value);
            List<Listener> list = LISTENERS.get(key);
            targets = list == null ? new ArrayList<Listener>() : new ArrayList<>(list);
        }
        for (Listener l : targets) {
            l.onDataChanged(key, value);
        }
    }
}
