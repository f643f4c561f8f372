/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

/** Billing. No payment can be made here, so a transaction is never paid. */
public class Debit {
    public interface IGetTransactionCallback {
        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    public interface IContinueTransactionCallback {
        void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
    }

    public interface ICancelTransactionCallback {
        void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
    }

    public static void getTransaction(String id, IGetTransactionCallback callback) {
        if (id == null || id.isEmpty() || "null".equals(id)) {
            callback.onComplete(SimpleAPIStatus.error, new Error(ErrorMap.TRANSACTION_NOT_FOUND), null);
            return;
        }
        callback.onComplete(SimpleAPIStatus.success, null, new Transaction(id));
    }

    public static void continueTransaction(Activity activity, Transaction transaction, IContinueTransactionCallback callback) {
        callback.onComplete(CancelableAPIStatus.error, new Error(ErrorMap.PAYMENT_NOT_COMPLETED), transaction);
    }

    public static void cancelTransaction(Transaction transaction, ICancelTransactionCallback callback) {
        callback.onComplete(SimpleAPIStatus.success, null, transaction);
    }
}
