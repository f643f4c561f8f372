/* Stand-in for the platform SDK (sign-in, billing and social service), which is not available here: only the members the app calls. */
package com.ralnevan.global.android.a;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.f;

import org.json.JSONObject;

/** Receives a platform request's JSON reply, or the error it ended with. */
public abstract class a {
    protected final f client;
    protected final HttpRequest request;

    public a(f client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public abstract void a(Error error, JSONObject response);

    public abstract void a(JSONObject response);
}
