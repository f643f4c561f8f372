/*
 * Robolectric tests, run without a server, of the small rules the app relies on. They cover the
 * viewer-id URL edit, the GAuth signature, the sandbox server type, menu placement by screen
 * height and status-bar height by density. The menu and status-bar helpers build a fresh activity
 * on each call and depend on @Config qualifiers for screen size and density.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ralnevan.global.android.ServerMode;
import com.ralnevan.ww.a692.Bahamut_Android.utils.AddViewerIdToUrl;
import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;
import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that login, pages and bars rest on: URL edits, the GAuth header, server type, layout. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theViewerIdIsAddedOnce() {
        // edit appends with ? or & depending on whether a query exists, and leaves a viewer_id
        // that is already present unchanged.
        AddViewerIdToUrl edit = new AddViewerIdToUrl("7");
        assertEquals("http://h/a?viewer_id=7", edit.edit("http://h/a"));
        assertEquals("http://h/a?x=1&viewer_id=7", edit.edit("http://h/a?x=1"));
        assertEquals("http://h/a?viewer_id=3", edit.edit("http://h/a?viewer_id=3"));
    }

    @Test
    public void theGAuthHeaderSignsThePathAndNonceWithTheSecret() throws Exception {
        GAuth.initialize("bahamut_consumer_key", "bahamut_consumer_secret");
        // The URL holds a space and a query, so the test shows which parts are signed and how they
        // are encoded.
        String header = GAuth.getInstance().createAuthorizationHeader("GET", "http://localhost:18080/my page?x=1", null);
        Matcher m = Pattern.compile("gauth_nonce=\"(\\w+)\".*gauth_signature=\"([^\"]+)\"").matcher(header);
        assertTrue(header, header.startsWith("GAuth gauth_callback=\"oob\",gauth_consumer_key=\"bahamut_consumer_key\","));
        assertTrue(header.contains("gauth_signature_method=\"HMAC-SHA1\"") && header.contains("gauth_version=\"0.1\""));
        assertTrue(m.find());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the consumer secret followed by '&'.
        mac.init(new SecretKeySpec("bahamut_consumer_secret&".getBytes(), "HmacSHA1"));
        // The base string is the percent-encoded path, '&', then the encoded "gauth_nonce=" and
        // the nonce. For example, "/my page" becomes %2Fmy%20page. Neither the method nor the
        // query x=1 is included.
        String base = "%2Fmy%20page&gauth_nonce%3D" + m.group(1);
        // Base64 without line breaks, with '+' written as %2B, as it appears in the header.
        String expected = Base64.encodeToString(mac.doFinal(base.getBytes()), Base64.NO_WRAP).replace("+", "%2B");
        assertEquals(expected, m.group(2));
    }

    @Test
    public void aSandboxTypeIsSandboxWhateverTheServerType() {
        // The activity is built without setup, which is enough for AppConfig.init.
        WebGameFrameworkActivity activity = Robolectric.buildActivity(WebGameFrameworkActivity.class).get();
        AppConfig.init(activity);
        assertEquals(ServerMode.SANDBOX, AppConfig.getServerType());
        // nServer is static, so it is set back to 0 afterwards to keep later tests at the default.
        AppConfig.nServer = 1;
        assertEquals(ServerMode.SANDBOX, AppConfig.getServerType());
        AppConfig.nServer = 0;
    }

    private int[] menuTopMargins() {
        WebGameFrameworkActivity activity = Robolectric.buildActivity(WebGameFrameworkActivity.class).setup().get();
        GameViewController game = activity.getGameViewController();
        int[] margins = new int[2];
        android.app.Dialog[] dialogs = {new BahamutBattleMenuDialog(activity, game, activity),
            new BahamutQuestMenuDialog(activity, game, activity)};
        for (int i = 0; i < 2; i++) {
            // Each menu dialog is shown before its table's top margin is read.
            dialogs[i].show();
            android.view.View table = dialogs[i].findViewById(R.id.TableLayout01);
            margins[i] = ((android.view.ViewGroup.MarginLayoutParams) table.getLayoutParams()).topMargin;
        }
        return margins;
    }

    @Test
    public void menusSitAboveTheFooter() {
        int height = Robolectric.buildActivity(WebGameFrameworkActivity.class).get().getResources().getDisplayMetrics().heightPixels;
        int[] margins = menuTopMargins();
        // The battle menu's margin is the screen height minus 330, and the quest menu's is the
        // height minus 280.
        assertEquals(height - (260 + 70), margins[0]);
        assertEquals(height - (210 + 70), margins[1]);
    }

    @Test
    @Config(qualifiers = "w800dp-h1240dp-mdpi")
    public void tallScreensOf1230To1250PixelsLiftTheMenusFurther() {
        int[] margins = menuTopMargins();
        // At a height of 1240, the battle menu drops a further 103 to 807, and the quest menu a
        // further 140 to 820.
        assertEquals(1240 - (260 + 70) - 103, margins[0]);
        assertEquals(1240 - (210 + 70) - 140, margins[1]);
    }

    @Test
    @Config(qualifiers = "w800dp-h1300dp-mdpi")
    public void otherTallScreensLiftTheMenusBy40() {
        int[] margins = menuTopMargins();
        // At a height of 1300, both menus drop a further 40, giving 930 and 980.
        assertEquals(1300 - (260 + 70) - 40, margins[0]);
        assertEquals(1300 - (210 + 70) - 40, margins[1]);
    }

    private int statusBarHeight() {
        WebGameFrameworkActivity activity = Robolectric.buildActivity(WebGameFrameworkActivity.class).get();
        ScreenUtils.init(activity);
        com.ralnevan.ww.a692.Bahamut_Android.ScreenUtils.init(activity);
        // The two ScreenUtils classes must report the same height for the same activity.
        assertEquals(ScreenUtils.getStatusBarHeight(), com.ralnevan.ww.a692.Bahamut_Android.ScreenUtils.getStatusBarHeight());
        return ScreenUtils.getStatusBarHeight();
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void lowDensityHasTheLowStatusBar() {
        assertEquals(19, statusBarHeight());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void highDensityHasTheHighStatusBar() {
        assertEquals(38, statusBarHeight());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void otherDensitiesHaveTheMediumStatusBar() {
        // xhdpi gets the same 25 as medium density, not the 38 of hdpi.
        assertEquals(25, statusBarHeight());
    }
}
