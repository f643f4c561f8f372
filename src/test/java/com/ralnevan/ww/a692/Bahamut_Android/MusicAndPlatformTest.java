/*
 * Robolectric tests, built on AppTestBase and its scripted server, covering background music, the
 * opening movie, the balance button, deep links, the restart activity and push messages. Most
 * tests set server replies, start or log in through base-class helpers, and drive the WebView by
 * loading pages. They then check BGMPlayer's static state, the intents that were started, or
 * Android shadows. Because BGMPlayer's pause flags are static, musicOn resets them before every
 * test.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;
import com.ralnevan.ww.a692.Bahamut_Android.command.JavaScriptInterface;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The opening movie, music, the balance button, deep links, the restart and push messages. */
public class MusicAndPlatformTest extends AppTestBase {

    @Before
    public void musicOn() {
        // Reports every media source as 1000 ms long with no preparation delay, so the shadow
        // player can play any raw resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        BGMPlayer.setIsPaused(false);
        BGMPlayer.setIsBtnPause(false);
    }

    /**
     * Builds the android.resource URI from the package and the resource id, the form that
     * isNowPlayingMusic is checked against.
     */
    private Uri music(int id) {
        return Uri.parse("android.resource://com.ralnevan.ww.a692.Bahamut_Android/" + id);
    }

    @Test
    public void aNewPlayerSeesTheOpeningMovieAndMusicStartsAfterIt() {
        // Replaces the create_session reply that login() registered with one where has_user_data
        // is false, so the player counts as new.
        server.login().reply("/api/create_session", "{\"success\":true,\"session_id\":\"s1\",\"has_user_data\":false}");
        start();
        waitUntil(() -> web().getLastLoadedUrl() != null);
        // The movie is started for a result, so its intent comes from the for-result queue.
        Intent movieIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OpeningMovie.class.getName(), movieIntent.getComponent().getClassName());
        loadPage("http://localhost:18080/battle");
        // No music plays while the movie's result is pending, even on a battle page that would
        // otherwise play se_bgm_12.
        assertFalse(BGMPlayer.isNowPlayingMusic(music(R.raw.se_bgm_12)));

        ActivityController<OpeningMovie> movie = Robolectric.buildActivity(OpeningMovie.class, movieIntent).setup();
        // A single ACTION_DOWN on the video view ends the movie with RESULT_OK and records that it
        // has been played.
        movie.get().findViewById(R.id.videoView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(movie.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(movie.get()).getResultCode());
        assertTrue(OpeningMovie.isMoviePlayed(activity));
        // Delivering the OK result back to the game activity is what starts the current page's
        // music.
        shadowOf(activity).receiveResult(movieIntent, Activity.RESULT_OK, new Intent());
        assertTrue(BGMPlayer.isNowPlayingMusic(music(R.raw.se_bgm_12)));
    }

    @Test
    public void musicFollowsThePagesTheActivityAndThePage() {
        login();
        // Each row pairs a path with its expected raw resource id. The two battle_result rows
        // differ only in w_or_l, so the query picks the track. mypage and card_enhance share
        // se_bgm_17.
        String[][] pages = {{"quest_boss/1", "" + R.raw.se_bgm_13}, {"quest_boss/result_win", "" + R.raw.se_bgm_37},
            {"quest_boss/result_lose", "" + R.raw.se_bgm_15}, {"quest/area", "" + R.raw.se_bgm_36},
            {"battle/list", "" + R.raw.se_bgm_12}, {"battle_result/?w_or_l=0", "" + R.raw.se_bgm_16},
            {"battle_result/?w_or_l=1", "" + R.raw.se_bgm_38}, {"gacha/", "" + R.raw.se_bgm_14},
            {"mypage", "" + R.raw.se_bgm_17}, {"card_enhance", "" + R.raw.se_bgm_17}};
        for (String[] page : pages) {
            loadPage("http://localhost:18080/" + page[0]);
            assertTrue(page[0], BGMPlayer.isNowPlayingMusic(music(Integer.parseInt(page[1]))));
        }
        // Pausing the activity sets BGMPlayer's paused flag, and resuming clears it.
        controller.pause();
        assertTrue(BGMPlayer.isPaused());
        controller.resume();
        assertFalse(BGMPlayer.isPaused());

        // The page bridge is registered as sphybrid_android. Its playMusic and stopMusic take
        // effect later, so the checks poll with waitUntil.
        JavaScriptInterface page = (JavaScriptInterface) web().getJavascriptInterface("sphybrid_android");
        page.playMusic(R.raw.se_bgm_14);
        waitUntil(() -> BGMPlayer.isNowPlayingMusic(music(R.raw.se_bgm_14)));
        page.stopMusic();
        waitUntil(() -> !BGMPlayer.isStarted());
    }

    @Test
    public void theMusicOffChoiceIsKeptAcrossStarts() {
        // The music-off choice is stored before login, so it is read from preferences at start.
        BahamutSharedPreferences.setIsMusicPause(RuntimeEnvironment.getApplication(), true);
        login();
        assertTrue(BGMPlayer.isBtnPause());
        loadPage("http://localhost:18080/gacha/");
        // While the pause button state is set, even the gacha page's track does not play.
        assertFalse(BGMPlayer.isNowPlayingMusic(music(R.raw.se_bgm_14)));
    }

    @Test
    public void theBalanceButtonShowsTheBalanceOnGachaAndShopPages() {
        server.reply("/bank/balance", "{\"success\":true,\"balance\":1234,\"currency\":\"MobaCoin\",\"currency_icon\":\"coin.png\"}");
        login();
        WGFAbsoluteLayout frame = activity.getGameViewController().getFrameView();
        loadPage("http://localhost:18080/gacha/");
        // The balance button is the last child added to the frame once the gacha page has loaded.
        BalanceButton button = (BalanceButton) frame.getChildAt(frame.getChildCount() - 1);
        // The drawable is set only after the balance reply arrives, so the test waits for it.
        waitUntil(() -> button.getDrawable() != null);
        assertNotNull(server.request("GET /bank/balance?os=Android"));
        assertEquals("MobaCoin", button.getContentDescription());
        loadPage("http://localhost:18080/mypage");
        // Leaving for mypage detaches the button. A _purchase page then adds a BalanceButton
        // again.
        assertNull(button.getParent());
        loadPage("http://localhost:18080/_purchase?transactionId=1");
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof BalanceButton);
    }

    @Test
    public void aBahamutLinkLoadsItsGamePage() {
        server.login();
        controller = Robolectric.buildActivity(WebGameFrameworkActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("bahamut://quest/area"))).setup();
        activity = controller.get();
        // Everything after session_id= is blanked before comparing, because this test does not fix
        // the session value.
        assertEquals("http://localhost:18080/quest/area?viewer_id=null&session_id=", web().getLastLoadedUrl().replaceAll("session_id=.*", "session_id="));
    }

    @Test
    public void theRestartDeletesTheFilesThenStartsTheGameWithTheSameType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes one file so that its deletion can be observed.
        try (FileOutputStream out = app.openFileOutput("cache.dat", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        BahamutDummyActvity dummy = Robolectric.buildActivity(BahamutDummyActvity.class,
            new Intent(app, BahamutDummyActvity.class).putExtra("type", 2)).setup().get();
        assertEquals(0, app.fileList().length);
        // The next activity is started only after a delay on the main looper: none is started
        // before idling, and one is started after 500 ms.
        assertNull(shadowOf(dummy).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(dummy).getNextStartedActivity();
        assertEquals(WebGameFrameworkActivity.class.getName(), next.getComponent().getClassName());
        // The type extra, 2 here, is passed on to the game activity unchanged.
        assertEquals(2, next.getIntExtra("type", 0));
        assertTrue(dummy.isFinishing());
    }

    @Test
    public void pushKeepsTheRegistrationAndShowsMessages() {
        Context app = RuntimeEnvironment.getApplication();
        C2DMBaseReceiver receiver = new C2DMBaseReceiver();
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
        assertEquals("r1", C2DMBaseReceiver.getRegistrationId(app));
        // A registration error keeps the stored id r1 and logs the error under the receiver's tag.
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("r1", C2DMBaseReceiver.getRegistrationId(app));
        assertTrue(ShadowLog.getLogsForTag("C2DMBaseReceiver").stream().anyMatch(l -> l.msg.contains("SERVICE_NOT_AVAILABLE")));

        // The RECEIVE broadcast carries the app's package as its category. Idling the main looper
        // delivers it, and its message becomes the notification's text extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
            .addCategory(app.getPackageName()).putExtra("message", "Raid starts"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Raid starts", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.text"));
    }
}
