/*
 * A dialog around a web view that loads the game's menu page with the session id. Link URLs from
 * that page become native actions: logout, background music on or off, reauthorization, or loading
 * the link in the main game view. loadWebView builds the content at most once, guarded by
 * isLoaded, and onCreate calls it. stopTimer, reload and onWindowFocusChanged run page scripts
 * through wvCenter, so they need loadWebView to have run first.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralnevan.ww.a692.Bahamut_Android.command.CommandExecutor;
import com.ralnevan.ww.a692.Bahamut_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a692.Bahamut_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;

public class BahamutMenuDialog extends Dialog implements android.view.View.OnClickListener {
	private WebView wvCenter;
	private GameViewController gameController;
	private String mUrl;
	/**
	 * Set to true at the end of loadWebView; setLoaded(false) lets the next loadWebView call
	 * rebuild the content and load the menu again.
	 */
	private boolean isLoaded = false;
	/**
	 * Set in onCreate only when still null; Callback uses it for the music on and off links.
	 */
	BGMPlayer bgm;
	private static final String PREF_KEY_MENU_VERSION = "menu_version";
	private SharedPreferences pref;
	private static final String MENU_URL = "menu";
	private WebGameFrameworkActivity activity;
	public BahamutMenuDialog(Context context, GameViewController gameController,WebGameFrameworkActivity activity) {
		super(context, R.style.Theme_MenuDialog);
		this.activity = activity;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.gameController = gameController;
		// The menu address is the game top URL followed by "menu"; the session id query is added
		// each time the page is loaded.
		mUrl = AppConfig.getGameTopURL() + MENU_URL;
		this.setCanceledOnTouchOutside(true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!isLoaded){
			loadWebView();
		}
		
		// Returning true for ACTION_MOVE consumes every drag, so the web view does not scroll,
		// while taps still reach the page.
		wvCenter.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		
		if(bgm == null){
			bgm =  BGMPlayer.getInstance(activity);
		}

	}

	public void loadWebView(){
		if(!isLoaded){
			setContentView(R.layout.dialog_menu);
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.sns_heigth);
			ll.getLayoutParams();
			ScrollView scrollView = (ScrollView)super.
					findViewById(R.id.ScrollView);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
			  WindowManager windowManager =	activity.getWindowManager();
			  Display display = windowManager.getDefaultDisplay();
			  display.getHeight();
			wvCenter = (WebView) findViewById(R.id.web_view_center);
			// The later setWebViewClient call in this method replaces this client, and each
			// Callback builds its own command executor.
			wvCenter.setWebViewClient(new Callback());
			wvCenter.requestFocus(View.FOCUS_DOWN);
			WebSettings webSettings = wvCenter.getSettings();
			wvCenter.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// The prefs file and the key are both named "menu_version". When the activity's menu
			// version differs from the stored one, it is saved and the cache mode is
			// LOAD_NO_CACHE, so the changed menu is fetched. Otherwise it is LOAD_CACHE_ELSE_NETWORK.
			pref = activity.getSharedPreferences(PREF_KEY_MENU_VERSION, Context.MODE_PRIVATE);
			// Defaults to 0 when nothing is stored, so on a first run any menu version other than
			// 0 takes the no-cache path.
			int beforeMenuVersion = pref.getInt(PREF_KEY_MENU_VERSION,0);
			if(activity.getMenuVersion() != beforeMenuVersion){
			    SharedPreferences.Editor editor = pref.edit();
			    editor.putInt(PREF_KEY_MENU_VERSION, activity.getMenuVersion());
			    editor.commit();
			    wvCenter.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);    
			}else{
			    wvCenter.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    
			}
			webSettings.setJavaScriptEnabled(true);
			WebChromeClient wcc = new WebChromeClient();
			// The loaded address has the form top URL + "menu?session_id=" + the current GAuth
			// session id.
			wvCenter.loadUrl(mUrl + "?session_id=" + GAuth.getInstance().getSessionId());
			wvCenter.setWebChromeClient(wcc);
			wvCenter.setWebViewClient(new Callback());
			wvCenter.setVerticalScrollBarEnabled(false);
			wvCenter.requestFocus(View.FOCUS_DOWN);
		
			isLoaded = true;
		}
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}
	
	public void stopTimer(){
		// A javascript: URL runs the page's own function in the loaded menu instead of navigating.
		wvCenter.loadUrl("javascript:get_date_stop();");
	}
	
	
	public void reload(){
		wvCenter.loadUrl(mUrl + "?session_id=" + GAuth.getInstance().getSessionId());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		
		// On gaining focus the page timer is refreshed and restarted, and if music was paused with
		// the button the page's music icon is switched to off; on losing focus the timer stops.
		if(hasFocus){
			wvCenter.loadUrl("javascript:get_date();");
			wvCenter.loadUrl("javascript:get_date_start();");
			if(BGMPlayer.isBtnPause()){
				wvCenter.loadUrl("javascript:document.getElementById('bgmBtn').src = bgmOffBtn;isBgmOn=false;");
			}
		}else{
			wvCenter.loadUrl("javascript:get_date_stop();");
		}
		
		
	}
	
	private class Callback extends WebViewClient {
		

		protected CommandExecutor commandExecutor = new CommandExecutorImpl(activity);
		public Callback(){
			registerCommand(commandExecutor);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.indexOf("rob_logout") > 0){
				gameController.logoutProcess();
			} else if(url.indexOf("change_bgm_on") > 0){
				// Turning music on restarts it only when it is paused; otherwise nothing happens.
				if(bgm.isPaused()){
					bgm.setIsBtnPause(false);
					bgm.restart();
				}
			} else if(url.indexOf("change_bgm_off") > 0){
				bgm.setIsBtnPause(true);
				bgm.pause();
			}
		    else if(url.indexOf("_reauthorize") > 0){
				try {
					dismiss();
					gameController.getFooterView().reloadMenuDialog();
					// Strips the game server prefix: a server URL of length n followed by "mypage"
					// gives "mypage". A reload URL off the game server gives "", the top URL.
					String subUrl = activity.getReloadUrl().startsWith(AppConfig.getGameServerURL())
							? activity.getReloadUrl().substring(AppConfig.getGameServerURL().length()) : "";
					commandExecutor.execute("/reauthorize#url=" + subUrl);
				} catch (UnsupportedCommandException e) {
					e.printStackTrace();
				}
			} else if(url.indexOf("/menu") < 0 ){
				gameController.loadURL(url);
				BahamutMenuDialog.this.dismiss();
			}
			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view,String url,Bitmap favicon){
			// A page start on the game server's _reauthorize URL, or a blank URL, closes the
			// dialog, asks the footer to reload the menu dialog and reauthorizes toward mypage.
			if(url.indexOf(AppConfig.getGameServer() + "_reauthorize") != -1 || url == null || "".equals(url.trim())){
				try {
					dismiss();
					gameController.getFooterView().reloadMenuDialog();
					commandExecutor.execute("/reauthorize#url=mypage");
				} catch (UnsupportedCommandException e) {
				}
			}
        }
		
		@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
                // Any SSL error cancels the load instead of continuing.
                handler.cancel();
        }
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Every finished page load restarts the page's date timer.
			wvCenter.loadUrl("javascript:get_date_start();");
		}
		
		protected void registerCommand(CommandExecutor commandExecutor){
			commandExecutor.register("/reauthorize", new ReauthorizeCommand());
		}
		
		
	}
	
	/**
	 * The switch has no cases, so any click only dismisses the dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		}
		this.dismiss();
	}
	
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
	
	
}
