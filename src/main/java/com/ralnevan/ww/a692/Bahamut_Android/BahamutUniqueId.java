/*
 * Gives each install a random UUID string on first call and returns that same string on later
 * calls by reading it back from private shared preferences under a fixed file name and key.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class BahamutUniqueId {
    private static final String PREF_NAME = "bahamut_unique_id";
    private static final String KEY_UNIQUE_ID = "unique_id";

    /**
     * This install's id: made once, then kept in the preferences.
     */
    public static String getUniqueId(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String id = pref.getString(KEY_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes before returning, so the id is stored before it is handed out and
            // every later call reads it instead of making a new one.
            pref.edit().putString(KEY_UNIQUE_ID, id).commit();
        }
        return id;
    }
}
