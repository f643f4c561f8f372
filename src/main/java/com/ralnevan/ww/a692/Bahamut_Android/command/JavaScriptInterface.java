/*
 * Relays messages and music requests from its caller to the app. sendMessage hands text to an
 * optional Callback. playMusic and stopMusic each start a worker thread that posts the call to
 * mHandler. As a result, the WebGameFrameworkActivity method runs on the thread that created this
 * object. The activity must be a WebGameFrameworkActivity, or the cast fails inside the worker
 * thread.
 */
package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

public class JavaScriptInterface
{
	public interface Callback
	{
		void onComplete(String message);
	}
	
	private Callback callback;
	protected Activity activity;
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, which therefore must
	 * have one.
	 */
	Handler mHandler = new Handler(); 
	
	public JavaScriptInterface(Activity activity)
	{
		this.activity = activity;
	}
	
	public void setCallback(Callback callback)
	{
		this.callback = callback;
	}
	
	public void sendMessage(String message)
	{
		// Messages are dropped silently while no callback is set.
		if (callback != null)
			callback.onComplete(message);
	}
	
	public void playMusic (final int musicId) {
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final WebGameFrameworkActivity ac = (WebGameFrameworkActivity)activity;
				mHandler.post(new Runnable() {
					public void run() {
						ac.playMusic(musicId);
					}
				});
			}
		}).start();
		Log.e("JavaScriptInterface", "playMusic()");
	}
	
	public void stopMusic () {
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final WebGameFrameworkActivity ac = (WebGameFrameworkActivity)activity;
				mHandler.post(new Runnable() {
					public void run() {
						ac.stopMusic();
					}
				});
			}
		}).start();
		Log.e("JavaScriptInterface", "stopMusic()");
	}
}
