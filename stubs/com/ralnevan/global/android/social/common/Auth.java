/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/** Signs the player in: a request token is authorized and answered with its verifier. */
public class Auth {
    public interface IAuthorizeTokenCallback {
        void onComplete(SimpleAPIStatus status, Error error, String verifier);
    }

    private static String signedInToken;

    public static void authorizeToken(String token, IAuthorizeTokenCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.INVALID_TOKEN), null);
            return;
        }
        signedInToken = token;
        callback.onComplete(SimpleAPIStatus.success, null, Integer.toHexString(token.hashCode()));
    }

    static boolean isSignedIn() {
        return signedInToken != null;
    }

    static void signOut() {
        signedInToken = null;
    }
}
