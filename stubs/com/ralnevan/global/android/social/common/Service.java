/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/** The platform's screens: each is a plain dialog that answers its callback when closed. */
public class Service {
    public interface IGetBalanceButtonCallback {
        void onComplete(SimpleAPIStatus status, Error error, BalanceButton button);
    }

    public interface IShowCommunityUICallback {
        void onComplete(DismissableAPIStatus status, Error error);
    }

    public interface IExecuteLogoutCallback {
        void onComplete(SimpleAPIStatus status, Error error);
    }

    public interface IOpenBankDialogCallback {
        void onComplete(SimpleAPIStatus status, Error error);
    }

    public interface IOpenUserProfileCallback {
        enum APIStatus {
            dismiss,
            error
        }

        void onComplete(APIStatus status, Error error);
    }

    public static void getBalanceButton(Activity activity, float width, float height, IGetBalanceButtonCallback callback) {
        BalanceButton button = new BalanceButton(activity, (int) height);
        button.update();
        callback.onComplete(SimpleAPIStatus.success, null, button);
    }

    public static void showCommunityUI(Activity activity, final IShowCommunityUICallback callback) {
        show(activity, "Community", new Runnable() {
            public void run() {
                callback.onComplete(DismissableAPIStatus.dismiss, null);
            }
        });
    }

    public static void executeLogout(Activity activity, IExecuteLogoutCallback callback) {
        if (!Auth.isSignedIn()) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.NOT_SIGNED_IN));
            return;
        }
        Auth.signOut();
        callback.onComplete(SimpleAPIStatus.success, null);
    }

    public static void openUserProfile(Activity activity, String userId, final IOpenUserProfileCallback callback) {
        if (userId == null) {
            callback.onComplete(IOpenUserProfileCallback.APIStatus.error, new Error(ErrorMap.INVALID_USER));
            return;
        }
        show(activity, "Profile of " + userId, new Runnable() {
            public void run() {
                callback.onComplete(IOpenUserProfileCallback.APIStatus.dismiss, null);
            }
        });
    }

    public static void openBankDialog(Activity activity, final IOpenBankDialogCallback callback) {
        show(activity, "Bank", new Runnable() {
            public void run() {
                callback.onComplete(SimpleAPIStatus.success, null);
            }
        });
    }

    private static void show(Activity activity, String title, final Runnable onClose) {
        new AlertDialog.Builder(activity).setTitle(title)
            .setPositiveButton("Close", null)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    onClose.run();
                }
            }).show();
    }
}
