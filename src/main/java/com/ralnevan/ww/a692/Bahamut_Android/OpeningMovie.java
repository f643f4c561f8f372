/*
 * Full-screen activity that plays the bundled movie resource and returns RESULT_OK when the movie
 * ends or the screen is touched. Finishing records a flag in private shared preferences, which the
 * static isMoviePlayed reads, so callers can tell whether the movie was watched. onPause stores
 * the play position and onResume seeks back to it, and the back button is ignored, so the activity
 * ends only through animateFinishThis or from outside.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class OpeningMovie extends Activity {

    // preference to save persistent data of the movie.
    public static final String KEY_MOVIE_PREF = "KEY_MOVIE_PREF";
    // key to save if the movie has been watched by a user.
    public static final String KEY_MOVIE_EDIT = "KEY_MOVIE_EDIT";

    private static final String TAG = "MovieActivity";
    /**
     * Play position in milliseconds, saved in onPause and used in onResume; it is 0 until the
     * first pause.
     */
    int stopPosition;
    VideoView videoView;
    /**
     * Read from the PLAY_FROM_WEBVIEW extra; false when the intent carries no extras.
     */
    private boolean isFromWebView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
        setContentView(R.layout.movie);

        videoView = (VideoView) findViewById(R.id.videoView);
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            isFromWebView = extras.getBoolean("PLAY_FROM_WEBVIEW", false);
        }

        // Setting video file
        String path = "android.resource://" + getPackageName() + "/" + R.raw.movie;
        videoView.setVideoURI(Uri.parse(path));

        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animateFinishThis();
            }
        });
        // Any touch event ends the movie; returning false leaves the event unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                animateFinishThis();
                return false;
            }
        });
    };

    @Override
    public void onPause() {
        // Stores current play position and pauses the video.
        if (videoView != null) {
            stopPosition = videoView.getCurrentPosition(); 
            videoView.pause();    
        }
        super.onPause();      
    }

    @Override
    public void onResume() {
        // Resumes from saved position.
        if (videoView != null) {
            // onResume also runs right after onCreate, when stopPosition is still 0, so the movie
            // restarts from its beginning.
            videoView.seekTo(stopPosition);
            videoView.start(); 
        }
        super.onResume();        
    }

    /**
     * Marks the movie as watched, then sets the result before finish so the caller receives
     * RESULT_OK with an empty intent.
     */
    public void animateFinishThis() {
        // set the movie as already watched.
        setMoviePlayed(getApplicationContext(), true);
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Left empty on purpose, so the back button cannot close the movie.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * False until setMoviePlayed has committed true.
     */
    public static boolean isMoviePlayed(Context ctx) {
        SharedPreferences moviePref = ctx.getSharedPreferences(
                KEY_MOVIE_PREF, Context.MODE_PRIVATE);
        return moviePref.getBoolean(KEY_MOVIE_EDIT, false);
    }

    public static void setMoviePlayed(Context ctx, boolean flag) {
        SharedPreferences moviePref = ctx.getSharedPreferences(
                KEY_MOVIE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor movieEditor = moviePref.edit();
        movieEditor.putBoolean(KEY_MOVIE_EDIT, flag);
        // commit writes synchronously, so isMoviePlayed sees the new flag right after this
        // returns.
        movieEditor.commit();
    }
}
