/*
 * Stand-in for Firebase Remote Config (firebase-config), whose servers can't be had here and which
 * the registries here don't serve. publish() sets what the console would publish; fetch() takes
 * what is published now (there is no network to spare, so nothing is cached), and
 * activateFetched() makes it what getString() reads.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private static final Map<String, String> published = new ConcurrentHashMap<>();

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** Publishes a value, as the console does; null takes the key out. */
    public static void publish(String key, String value) {
        if (value == null)
            published.remove(key);
        else
            published.put(key, value);
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = new HashMap<>(published);
        return Tasks.forResult(null);
    }

    public synchronized boolean activateFetched() {
        if (fetched == null)
            return false;
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active value, or "" when the key has none. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
