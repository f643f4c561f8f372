/*
 * Static helpers over the private "bahamut.dat" preferences file, which holds a one-shot referrer
 * string and a music-pause flag. getReferrer returns the stored referrer and removes it, so a
 * second call returns null until setReferrer stores a new one.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class BahamutSharedPreferences {

	public static final String REF_DAT		= "bahamut.dat";
	public static final String REFERRER	= "referrer";

	private static final String KEY_MUSIC_PAUSE = "isMusicPause";

	private static String TAG = BahamutSharedPreferences.class.getSimpleName();

	/**
	 * referrerを取得する。
	 */
	public static String getReferrer(Context context) {
		SharedPreferences pref = context.getSharedPreferences(REF_DAT, Context.MODE_PRIVATE);
		String strReferrer = pref.getString(REFERRER, "");
		// An empty stored value counts as absent and gives null, so after setReferrer with "" the
		// next getReferrer also returns null.
		if ( 0 < strReferrer.length() ) {
			Editor e = pref.edit();
			e.remove(REFERRER);
			e.commit();							// 取得したらそのクリア!!
		} else {
			strReferrer = null;
		}
		return strReferrer;
	}

	/**
	 * referrerを設定する。
	 */
	public static void setReferrer(Context context, String referrer) {
		SharedPreferences pref = context.getSharedPreferences(REF_DAT, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putString(REFERRER, referrer);
		e.commit();	
	}
	
	public static boolean isMusicPause(Context context) {
		SharedPreferences pref = context.getSharedPreferences(REF_DAT, Context.MODE_PRIVATE);
		// Returns false when the flag has never been stored.
		return pref.getBoolean(KEY_MUSIC_PAUSE, false);
	}
	
	public static void setIsMusicPause(Context context,boolean isMusicPause) {
		SharedPreferences pref = context.getSharedPreferences(REF_DAT, Context.MODE_PRIVATE);
		boolean baseBool = pref.getBoolean(KEY_MUSIC_PAUSE, false);
		// Writes only when the value changes, so setting the same value again commits nothing.
		if(baseBool != isMusicPause){
			Editor e = pref.edit();
			e.putBoolean(KEY_MUSIC_PAUSE, isMusicPause);
			e.commit();	
		}
	}
}
