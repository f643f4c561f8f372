/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.c2dm;

import android.content.Context;
import android.content.Intent;

/** Handles a received push message. */
public abstract class a {
    public abstract void a(Context context, Intent intent, long receivedAt);
}
