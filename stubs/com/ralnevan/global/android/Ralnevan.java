/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android;

public class Ralnevan {
    private static final Ralnevan instance = new Ralnevan();

    public static Ralnevan getInstance() {
        return instance;
    }

    public String getSDKVersion() {
        return RalnevanImpl.SDK_VERSION;
    }
}
