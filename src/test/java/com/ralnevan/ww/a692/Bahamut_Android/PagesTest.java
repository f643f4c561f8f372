/*
 * Tests of how the game's WebView client routes URLs, what it does on page start, finish and
 * error, the JavaScript bridge it injects, and how the header and footer bars follow the page.
 * Each test logs in through AppTestBase first. It then calls the client directly or loads pages,
 * and checks the shadow WebView's last URL, headers and evaluated script, or the next activity
 * started.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;

/** Page routing and the page lifecycle. */
public class PagesTest extends AppTestBase {

    /**
     * Returns the next intent the activity started, or null. Each call consumes one, so the
     * routing test reads one after each navigation.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void routesEachKindOfUrl() {
        login();
        // A game-server URL stays in the WebView: navigate returns true, and the URL gains
        // viewer_id (null here) and the session s1 along with a GAuth Authorization header.
        assertTrue(navigate("http://localhost:18080/quest"));
        assertEquals("http://localhost:18080/quest?viewer_id=null&session_id=s1", web().getLastLoadedUrl());
        assertTrue(web().getLastAdditionalHttpHeaders().get("Authorization").startsWith("GAuth "));

        // URLs on other hosts load as given, with no added parameters.
        navigate("http://elsewhere.example/page");
        assertEquals("http://elsewhere.example/page", web().getLastLoadedUrl());

        navigate("mailto:help@example.com");
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        navigate("http://localhost:18080/twitter_link://http://twitter.example/x");
        assertEquals("http://twitter.example/x", nextStarted().getDataString());
        navigate("http://localhost:18080/profile/facebook_link://https://facebook.example/p/1");
        Intent facebook = nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://facebook.example/p/1", facebook.getDataString());
        navigate("http://localhost:18080/privacy_link://https://example.org/privacy");
        assertEquals("https://example.org/privacy", nextStarted().getDataString());
        navigate("http://localhost:18080/browser:http://news.example/");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/", browser.getDataString());
    }

    @Test
    public void deviceRegistrationPostsTheInstallId() {
        login();
        String[] posted = new String[2];
        // Overrides postUrl to record the URL and body instead of sending them.
        android.webkit.WebView recording = new android.webkit.WebView(activity) {
            @Override
            public void postUrl(String url, byte[] body) {
                posted[0] = url;
                posted[1] = new String(body);
            }
        };
        // The device_regist/result URL is answered with a POST to that same URL, whose body is the
        // unique install id.
        client().shouldOverrideUrlLoading(recording, "http://localhost:18080/device_regist/result");
        assertEquals("http://localhost:18080/device_regist/result", posted[0]);
        assertEquals(BahamutUniqueId.getUniqueId(activity), posted[1]);
    }

    @Test
    public void offlineShowsTheErrorPage() {
        login();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, even a mailto link is consumed: the error page loads and no
        // activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(navigate("mailto:x@example.com"));
        assertEquals("file:///android_asset/sphybrid/us/html/error.html", web().getLastLoadedUrl());
        assertNull(nextStarted());
    }

    @Test
    public void pageStartRegistersTheInterfacesAndPageFinishInjectsTheBridge() {
        login();
        GameViewController game = activity.getGameViewController();
        // Page start registers both JavaScript interface names and shows the loading dialog. Page
        // finish hides the dialog, runs script containing onSPHybridReady and shows the header's
        // first child.
        client().onPageStarted(webView(), "http://localhost:18080/mypage", null);
        assertNotNull(web().getJavascriptInterface("sphybrid_android"));
        assertNotNull(web().getJavascriptInterface("JavaScriptInterface"));
        assertTrue(activity.getDialog().isShowing());

        client().onPageFinished(webView(), "http://localhost:18080/mypage");
        assertTrue(!activity.getDialog().isShowing());
        assertTrue(web().getLastEvaluatedJavascript().contains("onSPHybridReady"));
        assertEquals(View.VISIBLE, game.getHeaderView().getChildAt(0).getVisibility());

        // Starting a _reauthorize page loads the timeout error page instead.
        client().onPageStarted(webView(), "http://localhost:18080/_reauthorize", null);
        assertEquals("file:///android_asset/sphybrid/us/html/timeOutError.html", web().getLastLoadedUrl());
    }

    @Test
    public void theBridgeDefinesEveryCommand() {
        login();
        String[] scripts = new String[1];
        // The cast is needed because setupElements belongs to WGFWebViewClient.
        WGFWebViewClient client = (WGFWebViewClient) client();
        com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFWebView recording =
            new com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFWebView(activity) {
                @Override
                public void invokeJS(String script) {
                    // Concatenates every invokeJS call, so the check below sees definitions that
                    // were sent in separate scripts.
                    scripts[0] = scripts[0] == null ? script : scripts[0] + script;
                }
            };
        client.setupElements(recording);
        // Each name must appear as window.sphybrid.<name>. The last entry also checks that
        // getAppVersion's body returns "1.0".
        for (String function : new String[] {"reauthorize", "purchaseItem", "showBankUI", "showBalanceButton",
                "openFriendPicker", "enterButton", "reportGameEvent", "openUserProfile", "executeLogout",
                "getRemoteNotificationsEnabled", "setRemoteNotificationsEnabled", "getAppVersion = function(){ return \"1.0\"; }"}) {
            assertTrue(function, scripts[0].contains("window.sphybrid." + function));
        }
    }

    @Test
    public void barsFollowThePage() {
        login();
        GameViewController game = activity.getGameViewController();
        loadPage("http://localhost:18080/mypage");
        // The footer's second child is captured once and re-checked after each load, because the
        // same view stays in place.
        View footerButton = game.getFooterView().getChildAt(1);
        // battle/flash and gacha/charge hide the footer button, tutorial/step1 sets the tutorial
        // flag, and saintwar_tutorial shows the button again.
        loadPage("http://localhost:18080/battle/flash");
        assertEquals(View.INVISIBLE, footerButton.getVisibility());
        assertTrue(game.getFlagTutorial() == false);
        loadPage("http://localhost:18080/gacha/charge");
        assertEquals(View.INVISIBLE, footerButton.getVisibility());
        loadPage("http://localhost:18080/tutorial/step1");
        assertTrue(game.getFlagTutorial());
        loadPage("http://localhost:18080/saintwar_tutorial");
        assertEquals(View.VISIBLE, footerButton.getVisibility());

        // AppConfig is initialised from an activity whose resources report footerVisible as false.
        // A controller built afterwards has no footer view at all, yet its header still shows
        // after a page finishes.
        AppConfig.init(new WebGameFrameworkActivity() {
            @Override
            public Resources getResources() {
                Resources real = activity.getResources();
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.footerVisible ? false : super.getBoolean(id);
                    }
                };
            }
        });
        GameViewController noFooter = new GameViewController(activity);
        noFooter.webPageFinished(webView(), "http://localhost:18080/mypage");
        // The tutorial check must also run without error when there is no footer.
        noFooter.isTutorial("http://localhost:18080/tutorial/step1");
        assertEquals(View.VISIBLE, noFooter.getHeaderView().getChildAt(0).getVisibility());
        assertNull(noFooter.getFooterView());
    }

    @Test
    public void aFailedPageShowsTheErrorPageOrTheTutorialOne() {
        login();
        loadPage("http://localhost:18080/mypage");
        // Error code -2 on an ordinary page loads error.html, while the same error on the tutorial
        // page loads tutorialError.html.
        client().onReceivedError(webView(), -2, "down", "http://localhost:18080/mypage");
        assertEquals("file:///android_asset/sphybrid/us/html/error.html", web().getLastLoadedUrl());
        loadPage("http://localhost:18080/tutorial");
        client().onReceivedError(webView(), -2, "down", "http://localhost:18080/tutorial");
        assertEquals("file:///android_asset/sphybrid/us/html/tutorialError.html", web().getLastLoadedUrl());
    }
}
