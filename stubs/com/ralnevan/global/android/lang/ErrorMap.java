/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.lang;

public enum ErrorMap {
    UNAUTHORIZED(401, "Unauthorized"),
    NOT_SIGNED_IN(403, "Not signed in"),
    INVALID_TOKEN(10001, "Invalid request token"),
    TRANSACTION_NOT_FOUND(20001, "Transaction not found"),
    PAYMENT_NOT_COMPLETED(20002, "Payment was not completed"),
    INVALID_USER(30001, "No such user"),
    NETWORK_UNAVAILABLE(90001, "Network is unavailable"),
    SERVER_ERROR(500, "Server error"),
    SERVER_UNEXPECTED_RESPONSE(501, "Unexpected response from server");

    final int code;
    final String description;

    ErrorMap(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
