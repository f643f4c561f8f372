/*
 * Lets the page start a fresh login session and then return to a page on the game server. execute
 * resolves the url parameter against the game server URL, falling back to the game top page, then
 * creates a session behind a progress dialog. On success it loads the resolved page. On failure it
 * waits one second, starts BahamutDummyActvity with type 1 and finishes the current activity.
 */
package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.ralnevan.ww.a692.Bahamut_Android.AppConfig;
import com.ralnevan.ww.a692.Bahamut_Android.BahamutDummyActvity;
import com.ralnevan.ww.a692.Bahamut_Android.LoginSessionHandler;
import com.ralnevan.ww.a692.Bahamut_Android.WGFError;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.utils.ClientInfo;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class ReauthorizeCommand implements Command{
	private static String TAG="ReauthorizeCommand";

	/**
	 * Shared across instances; it is set while a session request is in flight and cleared in both
	 * callbacks, so calls made meanwhile do nothing.
	 */
	public static boolean showflg = false;
	
	@Override
	public String getName() {
		return "/reauthorize";
	}

	private static boolean isOnGameServer(String url) {
		Uri base = Uri.parse(AppConfig.getGameServerURL());
		Uri target = Uri.parse(url);
		return base.getHost() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort()
				&& base.getScheme() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme());
	}

	@Override
	public String getJSInterface() {
		// The redirect URL travels percent-encoded in the fragment and comes back to execute as
		// the url parameter.
		return "window.sphybrid.reauthorize = function(redirectURL){" +
				"  location.href=\"sphybrid://" + getName() + "#url=\" + encodeURIComponent(redirectURL); " +
				"};";
	}

	@Override
	public void execute(final WebGameFrameworkActivity activity,
			Map<String, String> params) {

		AppConfig.getGameServerURL();
		String subURL = params.get("url");
		final String redirectURL;
		
		// The text "null" is checked because encodeURIComponent turns a JavaScript null into that
		// string.
		if ( subURL != null && !"null".equals(subURL)
				&& isOnGameServer(AppConfig.getGameServerURL()+subURL)) {
			redirectURL = AppConfig.getGameServerURL()+subURL;
		} else {
			redirectURL = AppConfig.getGameTopURL();
		}
		
		Log.d("ReauthorizeCommand", "redirectURL = " + redirectURL);
		
		if(showflg == false){
		
			showflg = true;
			//生成進度對話方塊產生視窗lock畫面
			final ProgressDialog dialog = new ProgressDialog(activity);
			// Unlike the purchase dialog this one is cancelable; dismissing it neither stops the
			// request nor clears showflg.
			dialog.setCancelable(true);
			dialog.setMessage("reauthorizing...");
			dialog.show();
			
			HashMap<String, String> infoMap = new HashMap<String, String>();
			infoMap.put("client", ClientInfo.getClientInfoString(activity));
			infoMap.put("type", "reauthorize");
			
			activity.getLoginSessionHandler().createSession(infoMap, new LoginSessionHandler.OnCreateSessionComplete(){
	
				@Override
				public void onSuccess() {
					dialog.dismiss();
					showflg=false;
					activity.getGameViewController().loadURL(redirectURL);				
				}
	
				@Override
				public void onError(WGFError error) {
					dialog.dismiss();
					showflg=false;
					final Handler hdl = new Handler();
					hdl.postDelayed(new Runnable() {

						@Override
						public void run() {
							//重啟
							
							Intent i = new Intent(activity.getApplication(), BahamutDummyActvity.class);
							
							Log.v(TAG, "run AppConfig.nServer" + AppConfig.nServer);
							i.putExtra("type", 1);
							Log.e("", String.valueOf(AppConfig.nServer));
							activity.setIsReautholized(true);
							activity.startActivity(i);
							activity.finish();
						}
					}, 1 * 1000);
				}
			});
		}
	}
}
