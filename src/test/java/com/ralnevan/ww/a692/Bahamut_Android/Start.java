/*
 * Runs the app once as a Robolectric test, against a local GameServer on port 18080 unless told
 * not to start one. The test idles the main looper until the WebView has a URL, an alert has
 * appeared, or 40 seconds of wall time have passed. It then runs the page callbacks by hand and
 * prints the login and page state. It asserts nothing, and the finally block stops any server it
 * started.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/**
 * The launcher: the host's part. Starts the game-server stand-in (unless -Dstart.noserver=true),
 * launches the app's launcher activity and runs its main looper until the login has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is false when the property is absent. The second argument is true
        // unless start.newplayer is set.
        GameServer server = Boolean.getBoolean("start.noserver") ? null
            : new GameServer(18080, !Boolean.getBoolean("start.newplayer"), 300).start();
        // the media engine's part: every sound can be played
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            WebGameFrameworkActivity app = Robolectric.buildActivity(WebGameFrameworkActivity.class).setup().get();
            ShadowWebView web = shadowOf(app.getGameViewController().getWebView());
            long end = System.currentTimeMillis() + 40000;
            while (web.getLastLoadedUrl() == null && ShadowAlertDialog.getLatestAlertDialog() == null
                    && System.currentTimeMillis() < end) {
                // Idles the main looper, then sleeps 20 ms, giving work on other threads time to
                // post back to it.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            // Without a loaded URL, the test prints the dialog message or the timeout, then
            // returns. The finally block still runs.
            if (web.getLastLoadedUrl() == null) {
                System.out.println("app showed: " + (error == null ? "nothing in 40 s" : shadowOf(error).getMessage()));
                return;
            }
            // the WebView engine's part: the page loads
            web.getWebViewClient().onPageStarted(app.getGameViewController().getWebView(), web.getLastLoadedUrl(), null);
            web.getWebViewClient().onPageFinished(app.getGameViewController().getWebView(), web.getLastLoadedUrl());
            shadowOf(Looper.getMainLooper()).idle();
            GameViewController game = app.getGameViewController();
            System.out.println("session id: " + GAuth.getInstance().getSessionId());
            System.out.println("loading: " + web.getLastLoadedUrl());
            System.out.println("Authorization: " + web.getLastAdditionalHttpHeaders().get("Authorization"));
            System.out.println("header bar shows: " + (game.getHeaderView().getChildAt(0).getVisibility() == View.VISIBLE));
            // getNextStartedActivity returns null when nothing was started, which prints "none".
            android.content.Intent started = shadowOf(app).getNextStartedActivity();
            System.out.println("activity started: " + (started == null ? "none" : started.getComponent().getShortClassName()));
            System.out.println("page music plays: " + BGMPlayer.isStarted());
            System.out.println("footer bar shows: " + (game.getFooterView().getChildAt(1).getVisibility() == View.VISIBLE));
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }
}
