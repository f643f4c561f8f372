package com.ralnevan.ww.a692.Bahamut_Android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFWebView;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as its launcher does, against a game server the test sets up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public GameServerRule server = new GameServerRule();
    protected ActivityController<WebGameFrameworkActivity> controller;
    protected WebGameFrameworkActivity activity;

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected WebGameFrameworkActivity start() {
        controller = Robolectric.buildActivity(WebGameFrameworkActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts the app and waits until the login has loaded the top page. */
    protected WebGameFrameworkActivity login() {
        server.login();
        start();
        waitUntil(() -> web().getLastLoadedUrl() != null);
        return activity;
    }

    protected WGFWebView webView() {
        return activity.getGameViewController().getWebView();
    }

    protected ShadowWebView web() {
        return shadowOf(webView());
    }

    protected WebViewClient client() {
        return web().getWebViewClient();
    }

    /** The message of the dialog shown last, once one shows. */
    protected static String dialogMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Plays the WebView engine's part for a page that loads. */
    protected void loadPage(String url) {
        client().onPageStarted(webView(), url, null);
        client().onPageFinished(webView(), url);
    }

    /** Runs a page's sphybrid command as the page's navigation would. */
    protected boolean navigate(String url) {
        return client().shouldOverrideUrlLoading(webView(), url);
    }
}
