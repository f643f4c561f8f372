/*
 * Plays looping background music through one MediaPlayer held in static fields, behind a single
 * BGMPlayer returned by getInstance. start releases any current player, creates a new one and
 * prepares it asynchronously; playback begins in onPrepared. pause and restart toggle playback,
 * and restart switches to a track queued by setNextMusic instead of resuming. The button-pause
 * flag is only stored and read back.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

public class BGMPlayer implements MediaPlayer.OnPreparedListener {

	private static MediaPlayer player = null;
	private static BGMPlayer bgmplayer = null;
	private static boolean isStarted = false;
	private static boolean isPaused = false;
	private static boolean isBtnPause = false;
	private Activity activity = null;
	/**
	 * Uri from the most recent start call, compared by isNowPlayingMusic.
	 */
	private static Uri nowMusic = null;
	private static Uri nextMusic = null;

	private BGMPlayer(Activity in_activity) {
		activity = in_activity;
	}

	public static BGMPlayer getInstance(Activity in_activity) {
		if (bgmplayer == null) {
			bgmplayer = new BGMPlayer(in_activity);
		}
		// the latest activity, so a destroyed one isn't kept
		bgmplayer.activity = in_activity;
		return bgmplayer;
	}

	public static boolean isNowPlayingMusic(Uri in_music) {
		if(nowMusic == null || nowMusic.equals(in_music) == false){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * Returns null until the Activity overload has run at least once.
	 */
	public static BGMPlayer getInstance() {
		return bgmplayer;
	}

	public void setNextMusic(Uri in_music){
		nextMusic = in_music;
	}

	public void start(Uri in_music) {

		isStarted = true;

		try {
			// a player still held is released before the next one takes its place
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setDataSource(activity, in_music);
			// Returns at once; playback begins only when onPrepared starts the player.
			player.prepareAsync();
			player.setLooping(true);
			nowMusic = in_music;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		isStarted = false;
		player.stop();
		player.release();
		player = null;
	}

	public void pause() {
		isPaused = true;
		if (player != null) {
			player.pause();
		}
	}

	public void restart() {
		isPaused = false;
		if(nextMusic != null){
			start(nextMusic);
			// Cleared after use so the next restart resumes the current track instead of
			// reloading.
			nextMusic = null;
		}else{
			player.start();
		}
	}

	public static boolean isStarted() {
		return isStarted;
	}

	public static boolean isPaused() {
		return isPaused;
	}

	public static void setIsPaused(boolean in_isPaused) {
		isPaused = in_isPaused;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the static player, which is the one that registered this listener in start.
		player.start();
	}

	public static boolean isBtnPause() {
		return isBtnPause;
	}

	public static void setIsBtnPause(boolean in_isBtnPause) {
		isBtnPause = in_isBtnPause;
	}

}
