/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.ww.android.network.lang;

public class InvalidCredentialsConfigurationException extends Exception {
    public InvalidCredentialsConfigurationException(String message) {
        super(message);
    }
}
