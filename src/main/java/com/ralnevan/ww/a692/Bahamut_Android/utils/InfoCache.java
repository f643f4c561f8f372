/*
 * Process-wide string map behind a lazily made singleton; getInstance is synchronized, while get
 * and remove read and change the plain HashMap without a lock.
 */
package com.ralnevan.ww.a692.Bahamut_Android.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Strings cached for the app's lifetime.
 */
public class InfoCache {
    private static InfoCache _singleton = null;
    private Map<String, String> cache = new HashMap<String, String>();

    public static synchronized InfoCache getInstance() {
        if (_singleton == null) {
            _singleton = new InfoCache();
        }
        return _singleton;
    }

    public String get(String key) {
        return cache.get(key);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
