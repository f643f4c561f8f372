/*
 * Tests of the login at startup: the token request, session creation and the first page load. They
 * also cover the dialogs shown when the server is down, replies are malformed, the connection
 * drops or nothing answers within 30 seconds. Other tests check splash fitting, the sid cookie as
 * the session id, and the placeholder app-id check. The tests script GameServerRule replies, call
 * AppTestBase's start() or login(), then read dialogMessage(), shadows or the server's recorded
 * requests.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

    @Test
    public void logsInAndLoadsTheTopPageWithBars() {
        // The loading reply names splash.png, which the app then fetches from the server in the
        // background, so the test waits for that request.
        server.reply("/api/loading", "{\"body\":{\"data\":{\"image_uri\":\"splash.png\"}}}");
        login();
        assertEquals("http://localhost:18080/?viewer_id=null&session_id=s1", web().getLastLoadedUrl());
        assertTrue(web().getLastAdditionalHttpHeaders().get("Authorization").startsWith("GAuth gauth_callback=\"oob\""));
        // The token POST body carries client=appid, and the session POST carries the token t1 from
        // the token reply and platform_os=android.
        assertTrue(server.request("POST /api/request_token").contains("client=appid"));
        String session = server.request("POST /api/create_session");
        assertTrue(session.contains("oauth_token=t1") && session.contains("platform_os=android"));
        waitUntil(() -> server.request("GET /splash.png") != null);
        assertNotNull(server.request("POST /api/loading os_type=android"));

        // Loading the same URL again runs the page lifecycle, after which both bars are visible.
        loadPage(web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.getGameViewController().getHeaderView().getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, activity.getGameViewController().getFooterView().getChildAt(1).getVisibility());
    }

    @Test
    public void serverDownShowsTheErrorAndExitFinishes() {
        // Stopping the server before start makes the first connection fail.
        server.after();
        start();
        assertEquals("game server is unavailable temporary", dialogMessage());
        // Clicking Exit posts work to the main looper, so it is idled before checking that the
        // activity is finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReplyWithoutTokenOrSuccessIsAnError() {
        // A token reply with no oauth_token gives "Invalid request token". A session reply without
        // success gives "failed to get access token", and no page is loaded.
        server.reply("/api/request_token", "{}");
        start();
        assertEquals("Invalid request token", dialogMessage());

        // The alert shadow is reset so that dialogMessage reads the new dialog, not the previous
        // one.
        ShadowAlertDialog.reset();
        server.reply("/api/request_token", "{\"oauth_token\":\"t1\"}").reply("/api/create_session", "{\"session_id\":\"s1\"}");
        start();
        assertEquals("failed to get access token", dialogMessage());
        assertNull(web().getLastLoadedUrl());

        // A non-JSON token reply, and a successful session reply with no session_id, each end with
        // the same message.
        for (String[] bad : new String[][] {{"<html>busy</html>", "{}"}, {"{\"oauth_token\":\"t1\"}", "{\"success\":true}"}}) {
            ShadowAlertDialog.reset();
            server.reply("/api/request_token", bad[0]).reply("/api/create_session", bad[1]);
            start();
            assertEquals("failed to get access token", dialogMessage());
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void theSplashImageIsFittedToTheScreenWidth() {
        start();
        GameSplashScreen splash = new GameSplashScreen(activity, R.layout.game_splash);
        for (int width : new int[] {320, 480}) {
            // Bitmaps 320 and 480 pixels wide are both shown 480 wide, and the shown bitmap must
            // not be recycled.
            splash.loadViewByDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(width, width * 3 / 2, Bitmap.Config.ARGB_8888)));
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The splash base is the last view added to the content, and its image is the base's
            // last child.
            ViewGroup base = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
            Bitmap shown = ((BitmapDrawable) ((ImageView) base.getChildAt(base.getChildCount() - 1)).getDrawable()).getBitmap();
            assertEquals(480, shown.getWidth());
            assertFalse(shown.isRecycled());
        }
    }

    @Test
    public void aDroppedConnectionIsANetworkError() {
        // The reply throws before headers are sent, so the request fails and the app reports a
        // network error.
        server.replies.put("/api/request_token", (query, body) -> {
            throw new IllegalStateException("connection dropped");
        });
        start();
        assertEquals("network connection is unavailable", dialogMessage());
    }

    @Test
    public void noAnswerIn30SecondsOffersOnlyExit() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Blocks the server thread until the latch is released. The cached pool keeps other
        // requests served meanwhile.
        server.replies.put("/api/request_token", (query, body) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "{}";
        });
        start();
        waitUntil(() -> server.request("POST /api/request_token") != null);
        // No dialog appears until 30 seconds of looper time have passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect to service. Please check your network connection settings.", shadowOf(dialog).getMessage());
        // The dialog cannot be cancelled, so its positive button is the only way out, and it
        // finishes the activity.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Releases the blocked server thread so it can return before the rule stops the server.
        release.countDown();
    }

    @Test
    public void theSidCookieIsTheSessionBeforeTheLoginHeader() {
        start();
        // A cookie whose value contains '=' sits before sid. The session id must still come out as
        // abc from the sid cookie, with a null argument and empty callbacks.
        CookieManager.getInstance().setCookie("http://localhost:18080/", "a=b=c");
        CookieManager.getInstance().setCookie("http://localhost:18080/", "sid=abc");
        activity.getLoginSessionHandler().createSession(null, new LoginSessionHandler.OnCreateSessionComplete() {
            public void onSuccess() {
            }

            public void onError(WGFError error) {
            }
        });
        assertEquals("abc", GAuth.getInstance().getSessionId());
    }

    @Test
    public void anAppIdStillHoldingThePlaceholderIsNotConfigured() {
        // With the real resources the app id counts as configured. Returning the placeholder text
        // for every string makes hasAppConfigured false.
        WebGameFrameworkActivity app = Robolectric.buildActivity(WebGameFrameworkActivity.class).get();
        assertTrue(AppConfig.hasAppConfigured(app));
        WebGameFrameworkActivity placeholder = new WebGameFrameworkActivity() {
            @Override
            public Resources getResources() {
                Resources real = app.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return "Place Your App ID";
                    }
                };
            }
        };
        assertFalse(AppConfig.hasAppConfigured(placeholder));
    }
}
