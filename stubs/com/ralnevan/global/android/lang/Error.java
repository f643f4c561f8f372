/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.lang;

public class Error {
    private final ErrorMap error;

    public Error(ErrorMap error) {
        this.error = error;
    }

    public int getCode() {
        return error.code;
    }

    public String getDescription() {
        return error.description;
    }

    @Override
    public String toString() {
        return error.code + ": " + error.description;
    }
}
