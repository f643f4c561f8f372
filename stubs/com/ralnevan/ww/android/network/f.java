/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.ww.android.network;

import android.os.Handler;
import android.os.Looper;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform's HTTP client: sends a request off the main thread and answers the handler on it. */
public class f {
    private final String visitId;
    private com.ralnevan.ww.android.network.a.f endpoint;

    public f(String visitId) {
        this.visitId = visitId;
    }

    public void a(com.ralnevan.ww.android.network.a.f endpoint) {
        this.endpoint = endpoint;
    }

    public void a(final HttpRequest request, final com.ralnevan.global.android.a.a handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Error error = null;
                JSONObject json = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(endpoint.baseUrl + request.getPath()).openConnection();
                    conn.setRequestMethod(request.getMethod());
                    conn.setRequestProperty("User-Agent", endpoint.userAgent);
                    if (visitId != null) {
                        conn.setRequestProperty("X-Visit-Id", visitId);
                    }
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    json = new JSONObject(body.toString("UTF-8"));
                    if (status != HttpURLConnection.HTTP_OK) {
                        error = new Error(status == 401 ? ErrorMap.UNAUTHORIZED : ErrorMap.SERVER_ERROR);
                    }
                } catch (IOException e) {
                    error = new Error(ErrorMap.NETWORK_UNAVAILABLE);
                } catch (JSONException e) {
                    error = new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE);
                }
                final Error result = error;
                final JSONObject response = json;
                main.post(new Runnable() {
                    public void run() {
                        if (result == null) {
                            handler.a(response);
                        } else {
                            handler.a(result, response);
                        }
                    }
                });
            }
        }).start();
    }
}
