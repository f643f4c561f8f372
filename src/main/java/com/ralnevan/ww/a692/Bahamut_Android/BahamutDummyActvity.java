/*
 * A short-lived launch step: onCreate deletes every file in the app's private file list and reads
 * the int extra "type" (1 if absent). After 500 ms it starts WebGameFrameworkActivity with the
 * same type and finishes itself.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class BahamutDummyActvity extends Activity
{
    private static final String TAG = "BahamutActvity";
	/**
	 * Set in onCreate, which returns before the delayed runnable can run on the main thread, so
	 * run always sees the value.
	 */
	private int nType;

    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		Handler hdl = new Handler();
		hdl.postDelayed(new splashHandler(), 500);

		Intent intent = getIntent();
		nType = intent.getIntExtra("type", 1);

        String fl[] = fileList();
        for(int i = 0; i < fl.length; i++)
            deleteFile(fl[i]);
    }

	class splashHandler implements Runnable {
		public void run() {
			Intent i = new Intent(getApplication(), WebGameFrameworkActivity.class);
			i.putExtra("type", nType);
			startActivity(i);
			BahamutDummyActvity.this.finish();
		}
	}

}
