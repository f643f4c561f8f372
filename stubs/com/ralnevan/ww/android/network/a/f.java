/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.ww.android.network.a;

/** Where a client sends its requests and how it names itself. */
public class f {
    public final String baseUrl;
    public final String userAgent;

    private f(String baseUrl, String userAgent) {
        this.baseUrl = baseUrl;
        this.userAgent = userAgent;
    }

    public static f f(String baseUrl, String userAgent) {
        return new f(baseUrl, userAgent);
    }
}
