package com.ralnevan.ww.a692.Bahamut_Android;

import android.content.Intent;

public class BahamutScheme {

	public static final String BAHAMUT_URL = "bahamut://";
	private static String TAG = BahamutScheme.class.getSimpleName();

	/**
	 * スキームを取得する。
	 */

	public static String getScheme(WebGameFrameworkActivity activity) {

		Intent intent = activity.getIntent();
		String action = intent.getAction();

		if (Intent.ACTION_VIEW.equals(action)) {
			String strURL = intent.getDataString();
			// indexOf(...) == 0 is true only when the data starts with the scheme prefix.
			if (strURL.indexOf(BAHAMUT_URL) == 0) {
				return strURL.substring(BAHAMUT_URL.length());
			}
		}

		return null;
	}

}
