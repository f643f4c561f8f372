package com.ralnevan.ww.a692.Bahamut_Android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The game's WebView, with JavaScript on.
 */
public class WGFWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public WGFWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Runs the script in the page that is loaded.
     */
    public void invokeJS(String script) {
        evaluateJavascript(script, null);
    }
}
