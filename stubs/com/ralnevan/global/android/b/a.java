/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.b;

import android.util.Base64;

/** Base64 without line breaks. */
public class a {
    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
