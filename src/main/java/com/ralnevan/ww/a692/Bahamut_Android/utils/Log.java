/*
 * Wraps android.util.Log behind a static switch per level, so each call logs only when its level's
 * flag is on. As set, verbose and debug messages are dropped, while info, warn and error messages
 * pass through.
 */
package com.ralnevan.ww.a692.Bahamut_Android.utils;

/**
 * Log utility
 * 
 */
public class Log {
	/**
	 * The flags are private and nothing here changes them, so the levels stay at these values.
	 */
	private static boolean VERBOSE = false;
	private static boolean DEBUG = false;
	private static boolean INFO = true;
	private static boolean WARN = true;
	private static boolean ERR = true;
	
	/**
	 * Each Throwable overload passes tr on, so the platform log adds its stack trace to the
	 * message.
	 */
	public static void v(String tag, String msg) {
		if(VERBOSE) {
			android.util.Log.v(tag,msg);
		}
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if(VERBOSE) {
			android.util.Log.v(tag,msg,tr);
		}
	}
	
	public static void d(String tag, String msg) {
		if(DEBUG) {
			android.util.Log.d(tag,msg);
		}
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if(DEBUG) {
			android.util.Log.d(tag,msg,tr);
		}
	}
	
	public static void i(String tag, String msg) {
		if(INFO) {
			android.util.Log.i(tag,msg);
		}
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if(INFO) {
			android.util.Log.i(tag,msg,tr);
		}
	}
	
	public static void w(String tag, String msg) {
		if(WARN) {
			android.util.Log.w(tag,msg);
		}
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if(WARN) {
			android.util.Log.w(tag,msg,tr);
		}
	}
	
	public static void e(String tag, String msg) {
		if(ERR) {
			android.util.Log.e(tag,msg);
		}
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if(ERR) {
			android.util.Log.e(tag,msg,tr);
		}
	}
}
