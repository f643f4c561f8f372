/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/** The player's choice of push notifications, kept while signed in. */
public class RemoteNotification {
    public interface IGetRemoteNotificationsEnabledCallback {
        void onComplete(SimpleAPIStatus status, Error error, boolean enabled);
    }

    public interface ISetRemoteNotificationsEnabledCallback {
        void onComplete(SimpleAPIStatus status, Error error);
    }

    private static boolean enabled = true;

    public static void getRemoteNotificationsEnabled(IGetRemoteNotificationsEnabledCallback callback) {
        if (!Auth.isSignedIn()) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NOT_SIGNED_IN), false);
            return;
        }
        callback.onComplete(SimpleAPIStatus.success, null, enabled);
    }

    public static void setRemoteNotificationsEnabled(boolean enable, ISetRemoteNotificationsEnabledCallback callback) {
        if (!Auth.isSignedIn()) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NOT_SIGNED_IN));
            return;
        }
        enabled = enable;
        callback.onComplete(SimpleAPIStatus.success, null);
    }
}
