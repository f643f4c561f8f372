/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.bank;

public interface IBankAnalyticsManager {
    String getStorVisitId();
}
