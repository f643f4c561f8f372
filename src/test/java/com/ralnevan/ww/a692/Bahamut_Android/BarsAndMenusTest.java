/*
 * Robolectric tests that log in against the test game server, then click, or long-press, the
 * header and footer bar children by index. They check what the WebView shadow records (URLs
 * loaded, back, forward and reload calls), the dialogs that open and the animations set. The menu
 * test also follows the menu page's links. It checks the background-music flags and the cache mode
 * used after re-authorize.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The header and footer bars, their menus and the menu dialog. */
public class BarsAndMenusTest extends AppTestBase {

    private String loaded() {
        return web().getLastLoadedUrl().replace("?viewer_id=null&session_id=s1", "");
    }

    /**
     * Runs the tasks posted to the main looper, such as dialogs shown by a click, before
     * asserting.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerButtonsNavigate() {
        login();
        BahamutHeaderView header = activity.getGameViewController().getHeaderView();
        for (String page : new String[] {"a", "b", "c"}) {
            // Three history entries give back and forward somewhere to go.
            web().pushEntryToHistory(page);
        }
        // Children 0 and 1 each call goBack once, hence the count of 2.
        header.getChildAt(0).performClick();
        header.getChildAt(1).performClick();
        assertEquals(2, web().getGoBackInvocations());
        header.getChildAt(3).performClick();
        assertEquals(1, web().getGoForwardInvocations());
        // Child 5 loads the gacha page and child 4 the top page; child 6 opens the Community
        // dialog after an idle.
        header.getChildAt(5).performClick();
        assertEquals("http://localhost:18080/gacha/", loaded());
        header.getChildAt(4).performClick();
        assertEquals("http://localhost:18080/", loaded());
        header.getChildAt(6).performClick();
        idle();
        assertEquals("Community", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // With no back history, visibleShow shows child 2. With history, showBack shows child 1
        // and hides child 2.
        web().setCanGoBack(false);
        header.visibleShow();
        assertEquals(View.VISIBLE, header.getChildAt(2).getVisibility());
        web().setCanGoBack(true);
        header.showBack();
        assertEquals(View.VISIBLE, header.getChildAt(1).getVisibility());
        assertEquals(View.INVISIBLE, header.getChildAt(2).getVisibility());

        web().setCanGoBack(false);
        header.showBack();
        // The animation is cleared first, so a non-null animation afterwards can only come from
        // animationHide.
        header.getChildAt(0).clearAnimation();
        header.animationHide();
        assertNotNull(header.getChildAt(0).getAnimation());
    }

    @Test
    public void footerButtonsLoadTheirPagesAndLongPressesOpenMenus() {
        login();
        BahamutFooterView footer = activity.getGameViewController().getFooterView();
        String[] expected = {"mypage", "quest", "battle", "card_enhance", "card_evolve"};
        // Footer child indices paired with the page each one loads, e.g. child 4 loads /quest.
        int[] child = {1, 4, 5, 6, 7};
        for (int i = 0; i < 5; i++) {
            footer.getChildAt(child[i]).performClick();
            assertEquals("http://localhost:18080/" + expected[i], loaded());
        }
        // A long press on child 4 opens the quest menu; its chapter-list button loads the page and
        // dismisses the dialog.
        footer.getChildAt(4).performLongClick();
        Dialog quest = ShadowDialog.getLatestDialog();
        assertTrue(quest instanceof BahamutQuestMenuDialog);
        quest.findViewById(R.id.btn_quest_chapterlist).performClick();
        assertEquals("http://localhost:18080/quest/chapter_list", loaded());
        assertTrue(!quest.isShowing());

        footer.getChildAt(5).performLongClick();
        Dialog battle = ShadowDialog.getLatestDialog();
        assertTrue(battle instanceof BahamutBattleMenuDialog);
        battle.findViewById(R.id.btn_battle_attackedyourecently).performClick();
        assertEquals("http://localhost:18080/battle/attacked_recently", loaded());

        // A page is loaded before child 9 is long-pressed; the press must leave an animation on
        // that child.
        loadPage("http://localhost:18080/mypage");
        footer.getChildAt(9).performLongClick();
        assertNotNull(footer.getChildAt(9).getAnimation());
    }

    @Test
    public void theMenuShowsTheMenuPageAndFollowsItsLinks() {
        // The media info gives the shadow player a 1000 ms track so the music can start. Both
        // pause flags are static, so they are reset before login.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BGMPlayer.setIsPaused(false);
        BGMPlayer.setIsBtnPause(false);
        login();
        loadPage("http://localhost:18080/mypage");
        BahamutFooterView footer = activity.getGameViewController().getFooterView();
        footer.getChildAt(9).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        WebView page = menu.findViewById(R.id.web_view_center);
        // The first menu opening loads the menu page with the session id and without the cache.
        assertEquals("http://localhost:18080/menu?session_id=s1", shadowOf(page).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, page.getSettings().getCacheMode());

        android.webkit.WebViewClient links = shadowOf(page).getWebViewClient();
        // change_bgm_off sets both pause flags and change_bgm_on clears both. menu/news stays
        // inside the dialog. Another game URL loads in the main view and closes the dialog.
        // rob_logout asks for confirmation.
        links.shouldOverrideUrlLoading(page, "http://localhost:18080/change_bgm_off");
        assertTrue(BGMPlayer.isBtnPause() && BGMPlayer.isPaused());
        links.shouldOverrideUrlLoading(page, "http://localhost:18080/change_bgm_on");
        assertTrue(!BGMPlayer.isBtnPause() && !BGMPlayer.isPaused());
        links.shouldOverrideUrlLoading(page, "http://localhost:18080/menu/news");
        assertTrue(menu.isShowing());
        links.shouldOverrideUrlLoading(page, "http://localhost:18080/gacha/");
        assertEquals("http://localhost:18080/gacha/", loaded());
        assertTrue(!menu.isShowing());
        links.shouldOverrideUrlLoading(page, "http://localhost:18080/rob_logout");
        assertEquals("Would you like to logout and quit?", dialogMessage());

        // showflg is static and cleared so the re-authorize runs; a second request_token POST,
        // after the login's, shows that it finished.
        com.ralnevan.ww.a692.Bahamut_Android.command.ReauthorizeCommand.showflg = false;
        links.shouldOverrideUrlLoading(page, "http://localhost:18080/_reauthorize");
        waitUntil(() -> server.requests.stream().filter(r -> r.startsWith("POST /api/request_token")).count() == 2);
        footer.getChildAt(9).performClick();
        Dialog reloaded = ShadowDialog.getLatestDialog();
        WebView reloadedPage = reloaded.findViewById(R.id.web_view_center);
        // After re-authorize the menu page is reopened from cache when it can be.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, reloadedPage.getSettings().getCacheMode());
        // Dismissing the menu makes footer child 9 visible again and hides the hide view.
        reloaded.dismiss();
        idle();
        assertEquals(View.VISIBLE, footer.getChildAt(9).getVisibility());
        assertEquals(View.INVISIBLE, activity.getGameViewController().getHideView().getVisibility());
    }

    @Test
    public void theOtherBarsDoWhatTheirListenersSay() {
        login();
        GameViewController game = activity.getGameViewController();
        // A GameHeaderView built directly on the same controller: child 0 goes back, child 1
        // reloads, child 3 loads the top page.
        GameHeaderView header = new GameHeaderView(activity, game);
        web().setCanGoBack(true);
        header.getChildAt(0).performClick();
        assertEquals(1, web().getGoBackInvocations());
        header.getChildAt(1).performClick();
        assertEquals(1, web().getReloadInvocations());
        header.getChildAt(3).performClick();
        assertEquals("http://localhost:18080/", loaded());

        // Footer children 0 to 3 load the four pages listed, in that order.
        GameFooterView footer = new GameFooterView(activity, game);
        String[] expected = {"mypage", "quest", "battle", "card_enhance"};
        for (int i = 0; i < 4; i++) {
            footer.getChildAt(i).performClick();
            assertEquals("http://localhost:18080/" + expected[i], loaded());
        }
    }
}
