/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.annotations.proguard;

public @interface PublicAPI {
}
