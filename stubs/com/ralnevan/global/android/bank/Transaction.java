/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.bank;

public class Transaction {
    private final String id;

    Transaction(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
