/*
 * Starts the game and manages its lifetime. onCreate stops at once if no app config is set.
 * Otherwise it records the screen density, sets up screen sizes, auth keys and cookies, restores
 * the player's music pause, shows the splash and builds the game view controller, session handler
 * and wait dialog. It then starts a login session: on success it may start the opening movie and
 * loads the game top page; on failure it shows an alert that can only exit. Later lifecycle calls
 * pause or restart background music. The static density and re-authorize flag are shared by every
 * instance, and the setters hold values other code reads back.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.ralnevan.ww.a692.Bahamut_Android.utils.ClientInfo;
import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;
import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;

import java.util.HashMap;

/**
 * The start: shows the splash, logs in, then shows the game's pages with their header and footer.
 */
public class WebGameFrameworkActivity extends Activity {
    private static final String TAG = "WebGameFrameworkActivity";
    private static final int REQUEST_OPENING_MOVIE = 1;
    /**
     * Static and 0 until an onCreate gets past the config check, so getDensity returns 0 before
     * then.
     */
    private static float density = 0;
    // Set before a restart, read by the next activity's splash.
    private static boolean isReautholized = false;
    /**
     * Stays null when onCreate returns early for missing config; onResume and onDestroy test it
     * before using it.
     */
    private GameViewController gameViewController;
    private LoginSessionHandler loginSessionHandler;
    private GameSplashScreen splash;
    private ProgressDialog dialog;
    private String reloadUrl;
    private int menuVersion;
    /**
     * Read only inside the session success callback, so it must be set before that callback runs
     * or the movie is skipped.
     */
    private boolean isShowOpeningMovie = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        AppConfig.init(this);
        // The early return leaves every instance field unset, which is why the lifecycle methods
        // below guard on gameViewController.
        if (!AppConfig.hasAppConfigured(this)) {
            Toast.makeText(this, "This app has no app id configured yet.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        ScreenUtils.init(this);
        GAuth.initialize(AppConfig.getConsumerKey(), AppConfig.getConsumerSecret());
        CookieSyncManager.createInstance(this);
        // the player's music-off choice from the menu is kept across starts
        if (BahamutSharedPreferences.isMusicPause(this)) {
            BGMPlayer.setIsBtnPause(true);
            BGMPlayer.setIsPaused(true);
        }

        splash = new GameSplashScreen(this, R.layout.game_splash);
        splash.showProgressView();
        // The splash and its progress view are up before the session request starts; only the
        // error path hides that progress view here.
        new GetSplashScreen(splash).execute();

        gameViewController = new GameViewController(this);
        loginSessionHandler = new LoginSessionHandler(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.ralnevan_please_wait));

        HashMap<String, String> infoMap = new HashMap<String, String>();
        infoMap.put("client", ClientInfo.getClientInfoString(this));
        loginSessionHandler.createSession(infoMap, new LoginSessionHandler.OnCreateSessionComplete() {
            public void onSuccess() {
                // a player with user data counts as having played the movie; a new player's music waits for it
                OpeningMovie.setMoviePlayed(WebGameFrameworkActivity.this, !isShowOpeningMovie);
                if (isShowOpeningMovie) {
                    // The movie's result comes back through onActivityResult, which starts the
                    // music.
                    startActivityForResult(new Intent(WebGameFrameworkActivity.this, OpeningMovie.class), REQUEST_OPENING_MOVIE);
                }
                dialog.show();
                gameViewController.loadGameTop();
                gameViewController.show();
            }

            public void onError(WGFError error) {
                splash.hideProgressView();
                // Not cancelable and with one button, so a failed login always ends the activity
                // once the player taps Exit.
                new AlertDialog.Builder(WebGameFrameworkActivity.this).setMessage(error.getDescription())
                    .setCancelable(false).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a movie that ends without RESULT_OK, leaves the music off.
        if (requestCode == REQUEST_OPENING_MOVIE && resultCode == RESULT_OK) {
            gameViewController.startMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gameViewController == null) {
            return;
        }
        gameViewController.onResume();
        // Restarts only music stopped by the lifecycle; if the player turned it off with the menu
        // button (isBtnPause), it stays off.
        if (BGMPlayer.isPaused() && !BGMPlayer.isBtnPause()) {
            BGMPlayer.getInstance(this).restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only music that has been started, so leaving before any music plays does nothing
        // here.
        if (BGMPlayer.isStarted()) {
            BGMPlayer.getInstance(this).pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gameViewController != null) {
            gameViewController.onDestroy();
            // Inside the null check because the session handler exists only when the controller
            // was created.
            loginSessionHandler.cancelRequests();
        }
    }

    public static float getDensity() {
        return density;
    }

    public GameViewController getGameViewController() {
        return gameViewController;
    }

    public LoginSessionHandler getLoginSessionHandler() {
        return loginSessionHandler;
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    public void setReloadUrl(String url) {
        reloadUrl = url;
    }

    public String getReloadUrl() {
        return reloadUrl;
    }

    public void setMenuVersion(int version) {
        menuVersion = version;
    }

    public int getMenuVersion() {
        return menuVersion;
    }

    public void setIsShowOpeningMovie(boolean show) {
        isShowOpeningMovie = show;
    }

    public boolean isReautholized() {
        return isReautholized;
    }

    public void setIsReautholized(boolean reautholized) {
        isReautholized = reautholized;
    }

    public void reportCustomEvent(String eventName) {
        Log.i(TAG, "reportCustomEvent: " + eventName);
    }

    /**
     * Plays the raw resource musicId as the page music.
     */
    public void playMusic(int musicId) {
        gameViewController.startMusic(Uri.parse("android.resource://" + getPackageName() + "/" + musicId));
    }

    public void stopMusic() {
        if (BGMPlayer.isStarted()) {
            BGMPlayer.getInstance(this).stop();
        }
    }
}
