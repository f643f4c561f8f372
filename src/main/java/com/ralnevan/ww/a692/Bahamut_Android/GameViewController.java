/*
 * Builds and runs the game's one screen: a WebView inside an absolute layout, with a header, an
 * optional footer, dark overlays, a progress spinner, a mask and a balance button placed over it.
 * Requests to the game server go through loadURL, which adds an Authorization header, the viewer
 * id and any session id. Special link markers are handed to other apps through ACTION_VIEW
 * intents. After each page load, webPageFinished reads the URL to set the header and footer, the
 * balance button, the spinner and the background music. flagTutorial and bTouchFooter are written
 * by isHeaderFooter and read by the WebView touch listener; width and height are written by
 * layoutWidgets and read by isBalanceButton. Construct the controller first (it posts
 * layoutWidgets), then call show() to attach the frame to the activity.
 */
package com.ralnevan.ww.a692.Bahamut_Android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a692.Bahamut_Android.command.JavaScriptInterface;
import com.ralnevan.ww.a692.Bahamut_Android.utils.AddViewerIdToUrl;
import com.ralnevan.ww.a692.Bahamut_Android.utils.GAuth;
import com.ralnevan.ww.a692.Bahamut_Android.utils.ScreenUtils;
import com.ralnevan.ww.a692.Bahamut_Android.utils.WebUtils;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFAbsoluteLayout;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFWebView;

import java.util.HashMap;

public class GameViewController
{
    private static final String PREF_KEY_APP_INITIALIZED = "app_initialized";
    private static final int PREF_VALUE_APP_NOT_INITIALIZED = 0;
    private static final int PREF_VALUE_APP_INITIALIZED = 1;
    private final WebGameFrameworkActivity activity;
    private WGFWebViewClient webViewClient;
    private WGFWebView webView;
    private BahamutFooterView footerView;
    private BahamutHeaderView headerView;
    private ProgressBar progressBar;
    private BalanceButton balanceButton;
    private View hideView;
    private LinearLayout hideSubMenuView;
    private WGFAbsoluteLayout progressView;
    private WGFAbsoluteLayout frameView;
    private static float density = 0;
    private String userID;
    /**
     * Header and footer sizes in pixels of an 800-pixel-high reference screen; layoutWidgets
     * scales them, but the WebView touch listener compares raw touch Y against these unscaled
     * values.
     */
    private int HeaderBaseHeight =100;
    private int FooterBaseHeight =150;
    private boolean skip =false;
    /**
     * URL markers tested by webPageShouldOverrideUrlLoading with plain substring search, so they
     * match anywhere in the URL.
     */
    private final String URL_DEVICE_REGIST = "device_regist/result";
    private final String URL_TWITTER_LINK = "twitter_link://";
    private final String URL_FACEBOOK_LINK = "facebook_link";
    private final String URL_BROWSER = "browser:";
    private final String URL_PRIVACY = "privacy_link";
    /**
     * True while a tutorial-like page is shown; it blocks the tap-to-restore header/footer gesture
     * and picks the tutorial error page in webPageReceivedError.
     */
    private boolean flagTutorial;
    /**
     * Cleared on flash and battle pages so a tap at the screen edge does not bring the header and
     * footer back over them.
     */
    private boolean bTouchFooter;
    private OpeningMovie opening;
    private VideoView movie;
    private WGFAbsoluteLayout maskView;
    private SharedPreferences pref;
    private ProgressDialog progressDialog;
    private static String TAG = "DashboardViewController";
    /**
     * Track chosen by the last webPageFinished; it is kept even when it is not played yet, so
     * startMusic() can play it after the opening movie.
     */
    Uri music = null;
    BGMPlayer bgm;
    private GameViewController me = null;
    
    public GameViewController(final WebGameFrameworkActivity activity)
    {
        this.activity = activity;
        
        frameView = new WGFAbsoluteLayout(activity);
        // Created before the cookie and user-agent setup below, because both act on this WebView's
        // settings and on the process-wide cookie manager.
        webView = new WGFWebView(activity);
        webView.setWebChromeClient(new WebChromeClient());
        webViewClient = new WGFWebViewClient(activity);
        webView.setWebViewClient(webViewClient);
        webView.clearCache(true);
        
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeExpiredCookie();
        android.webkit.CookieSyncManager.getInstance().startSync();
        
        android.webkit.WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        // Appends " app_version:" plus the client version to the platform user agent, so every
        // request from this WebView carries the version.
        webSettings.setUserAgentString(userAgent + " app_version:" + webViewClient.getVersion());
        
        // density is static and shared by every controller; a zero from the activity falls back to
        // 1 so the balance-button offset (130 * density) is not zero.
        density = WebGameFrameworkActivity.getDensity();
        if(density == 0)
            density = 1;
        Log.v(TAG," webSettings.getUserAgentString() "+webSettings.getUserAgentString());
        
        // Children are stacked in the order they are added: WebView at the bottom, then the dark
        // overlays, header, footer and progress view on top.
        frameView.addView(webView);
              
        Display disp = activity.getWindowManager().getDefaultDisplay();
        
	
        hideView = new View(activity); // 背景を暗くするview
        hideView.setBackgroundColor(Color.BLACK);
        // Sized to the full display at construction time and starts invisible; other views get it
        // through getHideView() to dim the screen.
        hideView.setLayoutParams(new ViewGroup.LayoutParams(disp.getWidth(), disp.getHeight()));
        hideView.setVisibility(View.INVISIBLE);
        frameView.addView(hideView);

 
       
        hideSubMenuView = new LinearLayout(activity); 
        View tv1 = new View(activity);
        View tv2 = new View(activity);
        // On a 1920-pixel-high display the black strip is 640 pixels tall (height / 3), and the
        // transparent view is 960 pixels tall with a top margin of 1440 (height / 4 * 3).
        LinearLayout.LayoutParams v1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, disp.getHeight() / 3);
        LinearLayout.LayoutParams v2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, disp.getHeight() / 2);
        v1.gravity = Gravity.BOTTOM;
        v2.gravity = Gravity.TOP;
        v2.topMargin = disp.getHeight() /4 *3;
        tv1.setBackgroundColor(Color.BLACK);
        tv2.setBackgroundColor(Color.TRANSPARENT);
        hideSubMenuView.addView(tv1, v1);
        hideSubMenuView.addView(tv2, v2);

        hideSubMenuView.setVisibility(View.INVISIBLE);
        frameView.addView(hideSubMenuView);
        
        headerView =createHeaderView();
        headerView.bringToFront();
        frameView.addView(headerView);
        
        // When the footer is turned off, footerView stays null, which is why every later footer
        // call is guarded by a null check.
        if(AppConfig.isFooterVisible()) {
            footerView = createFooterView();
            frameView.addView(footerView);
        }
        
        progressView = new WGFAbsoluteLayout(activity);
        frameView.addView(progressView);
        
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLargeInverse);
        progressView.addView(progressBar);
        
        // Both gradient stops are the same translucent black, so this gives a flat dark square
        // with rounded corners behind the spinner.
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0x66000000, 0x66000000});
        backgroundDrawable.setCornerRadius(4.f);
        progressView.setBackgroundDrawable(backgroundDrawable);
        
        // Call layoutWidgets() after the frameView have been drawn.
        frameView.post(new Runnable()
        {
            public void run()
            {                                          
                // Runs after layout because layoutWidgets reads the window's visible display frame
                // to find the status bar height, which is only known once the window is shown.
                layoutWidgets();
            }
        });
        flagTutorial =true;  
        bTouchFooter =true;
        
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener(){ 
            public boolean onTouch(View v, MotionEvent event) { 
               // The tap only counts on release, and only outside tutorial pages when bTouchFooter
               // is set; with a 1920-pixel screen height, Y below 100 or above 1770 restores the
               // header and footer for the current URL.
               if(!flagTutorial && bTouchFooter)
               {
               if(event.getAction() ==  MotionEvent.ACTION_UP){
                   int H = ScreenUtils.getScreenHeight();
                   if(event.getY() <  HeaderBaseHeight || event.getY() > H-FooterBaseHeight  ) {
                       Log.v(TAG,"showHeaderFooter");
                       showHeaderFooter();
                   }
               }
               }
               // Returns false so the WebView still gets every touch, including the ones that
               // restored the header and footer.
               return false; 
            } 

        });
        
        maskView = new WGFAbsoluteLayout(activity);
        maskView.setBackgroundColor(Color.BLACK);
        maskView.setOnTouchListener(new View.OnTouchListener(){ 
            public boolean onTouch(View v, MotionEvent event) { 
                // The listener does not consume the event; the mask only becomes visible when
                // addMaskView places it on top of the frame.
                return false;
            }
        });
        // BGM再生クラスの取得
        bgm = BGMPlayer.getInstance(activity);
    }
    protected WGFWebViewClient createWebViewClient(){
        return new WGFWebViewClient(activity);
    }
    
    protected BahamutHeaderView createHeaderView() {
        return  new BahamutHeaderView(activity,this);
    }
    protected BahamutFooterView createFooterView() {
        return  new BahamutFooterView(activity,this);
    }
    public void showBack() {
        headerView.showBack();
    }
    /**
     * Lays everything out in portrait, whatever the current rotation, and saves the size for later
     * balance-button placement; on a 1080x1920 display the scale is 1920/800 = 2.4, giving a
     * 240-pixel header and a 360-pixel footer.
     */
    public void layoutWidgets()
    {      

        Display disp = activity.getWindowManager().getDefaultDisplay();
        
        int W;
        int H;
        // The shorter side always becomes W and the longer side H, so a landscape report of
        // 1920x1080 gives the same layout as portrait.
        if(disp.getHeight() < disp.getWidth())
        {
            H = disp.getWidth();
            W = disp.getHeight();
        }
        else
        {
            W = disp.getWidth();
            H = disp.getHeight();
        }    
        
        Rect frame = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame excludes the status bar, so the difference from the long side is taken
        // as the status bar height; with a frame height of 1850 on a 1920 screen this gives 70.
        int statusBarHeight = H - frame.height();
        
        // scale against the original screen height
        float originalHeight = 800;
        float HS = H/originalHeight;

        int headerHeight = (int)(HeaderBaseHeight * HS);
        
        int footerHeight = 0;
        if(AppConfig.isFooterVisible()) {
            footerHeight = (int)(FooterBaseHeight * HS);
        }
        
        this.height = H;
        this.width = W;
        frameView.setFrameRect(0, 0, W, H-statusBarHeight);
        // The frame is shortened by the status bar but the WebView gets the full height H, so its
        // bottom extends past the frame.
        webView.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(0, 0, W, H));
        
        headerView.setFrameRect(0, 0, W, headerHeight);
        headerView.layoutSubviews();
        
        // Centers a 60-pixel box in the area below the status bar: with W = 1080, H = 1920 and a
        // 70-pixel bar, X = 510 and Y = 895; the bar sits 4 pixels inside that box.
        final int spinnerX = (W - 60) / 2;
        final int spinnerY = (H - statusBarHeight - 60) / 2;
        
        progressView.setFrameRect(spinnerX, spinnerY, 60, 60);
        progressBar.setLayoutParams(new WGFAbsoluteLayout.LayoutParams(4, 4, 52, 52));
        
        if (footerView != null) {
            footerView.setFrameRect(0, H - footerHeight, W, footerHeight);
            footerView.layoutSubviews();
        }
        
    }
    
    public void show()
    {
        // Sets the content view only on the first call; later calls just make the frame visible
        // again.
        if (frameView.getParent() == null)
            activity.setContentView(frameView);
        frameView.setVisibility(View.VISIBLE);
    }
    
    public WGFWebView getWebView()
    {
        return webView;
    }
    
    public void showProgressView()
    {
        progressBar.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }
    
    public void hideProgressView()
    {
        progressBar.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.INVISIBLE);
    }
    
    public GameViewController loadGameTop()
    {
        loadURL(AppConfig.getGameTopURL());
        return this;
    }
    
    public GameViewController loadGameTopWithSessionID()
    {
        loadURL(AppConfig.getGameTopURL());
        return this;
    }
    
    public GameViewController loadGamePath(String gamePath)
    {
        loadURL(AppConfig.getGameTopURL() + gamePath);
        return this;
    }
    
    public void setEnterButtonEnabled(boolean enabled)
    {
    }
    
    /**
     * Every load to the game server is meant to come through here so it carries the auth header,
     * viewer id and session id.
     */
    @SuppressLint("NewApi")
	public void loadURL(String url)
    {
        final GAuth gauth = GAuth.getInstance();
        
        // The header is signed over the URL as passed in, before the viewer id and session id are
        // added below.
        final String authHeader = gauth.createAuthorizationHeader("GET", url, null);
        
        final HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Authorization", authHeader);
        // _reauthorize URLs aren't recorded as the reload URL
        if(url.indexOf(AppConfig.getGameServer()+"_reauthorize") == -1 &&  url.indexOf(AppConfig.getGameServer()+"null") == -1)
        {
            activity.setReloadUrl(url);
        }
        // WebUtils.editUrl rewrites the URL with the current userID, so setUserID should run
        // before game pages load; the session id is then added with "&".
        StringBuilder nextUrl = new StringBuilder(WebUtils.editUrl(url, new AddViewerIdToUrl(userID)));
        if (gauth.getSessionId() != null) {
            nextUrl.append("&session_id=");
            nextUrl.append(gauth.getSessionId());
        }        
        // Keeps the final URL and headers of the last load in these fields.
        this.nextUrl = nextUrl.toString();
        this.nextExtraHeaders = extraHeaders;
        if(me == null) {
            me = this;
        }
        if (webView != null) {
            webView.loadUrl(nextUrl.toString(), extraHeaders);
        }
    }
    
    private String nextUrl = null;
    private HashMap<String, String> nextExtraHeaders = null;

    public JavaScriptInterface newJavaScriptInterface()
    {
        return new JavaScriptInterface(activity);
    }
    
    public WGFWebViewClient getWebViewClient()
    {
        return webViewClient;
    }
    
    public WGFAbsoluteLayout getFrameView()
    {
        return frameView;
    }
    
    /**
     * Asks the Service for a new button only when none is held; otherwise it shows the held button
     * again and moves it to viewRect.
     */
    public void showBalanceButton(final WGFViewRect viewRect)
    {
        if (balanceButton == null)
        {
              Service.getBalanceButton(activity, 
                    viewRect.width, viewRect.height,
                    new Service.IGetBalanceButtonCallback()
              {                  
                  // Runs later, when the Service returns; it places the returned button at the
                  // rect captured from this call.
                  public void onComplete(SimpleAPIStatus status,
                          com.ralnevan.global.android.lang.Error error,
                          BalanceButton buttonView)
                  {                                        
                      // a button from an earlier request that came back first is replaced
                      frameView.removeView(balanceButton);
                      balanceButton = buttonView;
                      balanceButton.setLayoutParams(viewRect.getLayoutParams());
                      frameView.addView(balanceButton);                     
                  }
              });
        }
        else
        {
            balanceButton.setVisibility(View.VISIBLE);
            balanceButton.setLayoutParams(viewRect.getLayoutParams());           
        }
    }
    
    /**
     * Removes the button and drops it completely, so the next showBalanceButton asks the Service
     * for a new one.
     */
    public void hideBalanceButton()
    {
        if (balanceButton != null)
        {
            frameView.removeView(balanceButton);
            balanceButton = null;
        }
    }
    
    public void updateBalanceButton()
    {
        if (balanceButton != null)
        {
            balanceButton.update();
        }
    }
    
    /**
     * indexOfChild makes both calls idempotent; the mask is added last, so it covers every view
     * added before it.
     */
    public void addMaskView()
    {
        if (frameView.indexOfChild(maskView) == -1)
        {
            frameView.addView(maskView);
        }
    }
    
    public void removeMaskView()
    {
        if (frameView.indexOfChild(maskView) != -1)
        {
            frameView.removeView(maskView);
        }        
    }
    
    public void openCommunityUI()
    {
        Service.showCommunityUI(activity, new Service.IShowCommunityUICallback()                
        {                      
            public void onComplete(DismissableAPIStatus status, com.ralnevan.global.android.lang.Error error)
            {                  
                // success and dismiss share a branch, so both log "Dismissed"; only error logs the
                // description.
                switch (status)
                {
                    case success:                 
                    case dismiss:                     
                        Log.v(TAG, "Dismissed");
                        break;
                    case error:
                        Log.v(TAG, "Community UI error: " + error.getDescription());
                        break;
                }
            }
        });                                  
    }

    // For WGFActivity callbacks:

    public void onDestroy() {
        try {
            // Stops the WebView and detaches both clients before destroy(); any exception thrown
            // during teardown is ignored.
            webView.clearCache(false);
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        catch(Exception e) {}
    }

    public void onStart(){
    }
    public void onPause(){
    }
    public void  onResume(){
        // When BahamutScheme gives a path, that page is opened on the game server through loadURL,
        // so it gets the auth headers.
        String strURL = BahamutScheme.getScheme(activity);
        if(strURL != null) {
            loadURL(AppConfig.getGameServerURL() + strURL);
        }
    }
    public void onStop() {    
    }
    public void onRestart(){	
    }


    public void webPageStarted(WebView view, final String url) 
    {
        Log.v(TAG, "webPageStarted:" + url);
    }
    
    /**
     * Returning false causes the current WebView to handle the url;
     * returning true causes the app to handle the url
     */
    public boolean webPageShouldOverrideUrlLoading(WebView view, final String url) 
    {
        // Checks run in order and the first match wins; a device-registration URL on the game host
        // is reloaded as a POST whose body is the device unique id bytes, using the platform's
        // default charset.
        if(url.indexOf(URL_DEVICE_REGIST) > -1 && isGameServerUrl(url)){
            view.stopLoading();
            
            final String UdidAuth = BahamutUniqueId.getUniqueId(activity);
            view.postUrl(url, UdidAuth.getBytes());
            
        } else if(url.indexOf(URL_TWITTER_LINK) > -1 ||
        		  url.indexOf(URL_FACEBOOK_LINK) > -1 ||
        		  url.indexOf(URL_PRIVACY) > -1){
            view.stopLoading();
            
            String marker = url.indexOf(URL_TWITTER_LINK) > -1 ? URL_TWITTER_LINK
                    : url.indexOf(URL_FACEBOOK_LINK) > -1 ? URL_FACEBOOK_LINK : URL_PRIVACY;
            String newUrl = url.substring(url.indexOf("://", url.indexOf(marker)) + "://".length());
            Uri uri = Uri.parse(newUrl);
            
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);            
        } else if(url.indexOf(URL_BROWSER) > -1){
            view.stopLoading();
            // The text after "browser:" is opened as-is, whatever scheme it carries.
            String strUrl = url.substring(url.indexOf(URL_BROWSER) + URL_BROWSER.length());
            Uri uri = Uri.parse(strUrl);
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
            getActivity().startActivity(i);
        } else if (isGameServerUrl(url)) {
            loadURL(url);
        } else {
            view.loadUrl(url);
        }
        
        return true;
    }

    /**
     * Compares hosts without case against both the game server URL and the game top URL; a URL
     * with no host, such as a data: URL, is not counted as a game-server URL.
     */
    private boolean isGameServerUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(AppConfig.getGameServerURL()).getHost())
                || host.equalsIgnoreCase(Uri.parse(AppConfig.getGameTopURL()).getHost());
    }

    public void webPageFinished(WebView view, final String url) 
    {
        Log.v(TAG, "webPageFinished:" + url);

        // These run before the spinner check, so a flash page can open the spinner here, and the
        // next finished page (unless its URL has "_purchase") closes it.
        isHeaderFooter(url);
        isBalanceButton(url);
        if( progressDialog != null && url.indexOf("_purchase") < 0) {
            hideSpinner();
        }
        // The life-empty page always shows the header and footer, after isHeaderFooter has set its
        // own state.
        if(url.indexOf("quest/life_empty") >-1){
            headerView.visibleShow();
            if (footerView != null) footerView.visibleShow();
        }
        
        // 楽曲一覧
        if(url.indexOf("mypage") <= 0 && url.indexOf("advise") <= 0 && url.indexOf("tutorial") <= 0 && url.indexOf("events") <= 0){
            // The branches are tried in order; a boss URL with "result_win" skips the first one
            // because it contains "result", and gets se_bgm_37 from the second.
            if(url.indexOf("quest_boss") > 0 && url.indexOf("card_introduction") < 0 && url.indexOf("result") < 0 && url.indexOf("area_clear") < 0 && url.indexOf("next_area") < 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_13);
        	}
            else if(url.indexOf("quest_boss") > 0 && url.indexOf("card_introduction") < 0 && url.indexOf("result_win") > 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_37);
        	}
            else if(url.indexOf("quest_boss") > 0 && url.indexOf("card_introduction") < 0 && url.indexOf("result_lose") > 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_15);
        	}
            else if(url.indexOf("quest") > 0 && url.indexOf("card_introduction") < 0 && url.indexOf("trade") < 0 && url.indexOf("present") < 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_36);
        	}
            else if(url.indexOf("battle") > 0 && url.indexOf("battle_result") < 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_12);
        	}
            else if(url.indexOf("battle_result/?w_or_l=0") > 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_16);
        	}
            else if(url.indexOf("battle_result/?w_or_l=1") > 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_38);
        	}
            else if(url.indexOf("gacha") > 0){
            	music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_14);
            }
            else{
				music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_17);
            }
        }
        else{
			music = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.se_bgm_17);
        }
        
        // Before the opening movie has been played, the track is only remembered in music.
        if( OpeningMovie.isMoviePlayed(activity))
            startMusic(music);
    }
    
    public void startMusic()
    {
        startMusic(music);
    }
    
    /**
     * Replaces the failed page with a bundled error page; tutorial pages get their own page,
     * chosen by flagTutorial from the last isHeaderFooter.
     */
    public void webPageReceivedError(WebView view, final String url) 
    {
        view.stopLoading();
        if (flagTutorial) {
           view.loadUrl( AppConfig.getHtmlErrorTutrialPath());
        }
        else {
           view.loadUrl(AppConfig.getHtmlErrorPath());
        }
    }

    /**
     * Sets the header, footer and touch state from the URL: tutorial-like pages hide both with
     * animation; payment pages leave everything as it is; flash and battle pages hide them
     * instantly, remove the balance button and open a spinner; every other page shows them.
     */
    public void isHeaderFooter(String url) {
        if((url.indexOf("tutorial") >-1 && url.indexOf("saintwar_tutorial") < 0) || url.indexOf("html/tutorialError.html") > -1 || url.indexOf( "data:text/html") >-1 || url.indexOf("bonus_event") >-1)
        {
            flagTutorial = true;
            headerView.animationHide();
            if (footerView != null) footerView.animationHide();
        } else {
            flagTutorial =false;
            // On payment pages flagTutorial is still cleared, but bTouchFooter and visibility keep
            // their earlier values.
            if(url.indexOf("gacha/charge")>-1 ||url.indexOf("gacha/campaign")>-1||url.indexOf("shop/pay")>-1)  {
                 // header and footer keep their current state on payment pages
             }
            else if(url.indexOf("gacha/exec_flash") >-1 || url.indexOf("flash_raid_battle") >-1 ||url.indexOf("smart_phone_flash") >-1 || url.indexOf("boss_play_swf") >-1|| url.indexOf("battle/flash") >-1 || url.indexOf("bonus_event/flash") >-1   || url.indexOf("levelup_swf") >-1 ||url.indexOf("quest_clear_swf") >-1|| url.indexOf("battle/win_or_lose")>-1 || url.indexOf("quest/card_sale")>-1 ||  url.indexOf("quest/play")>-1) {
                bTouchFooter = false;
                headerView.visibleHide();
                if (footerView != null) footerView.visibleHide();
                hideBalanceButton();
                showSpinner(" loading");
            }
            else {
                     bTouchFooter =true;
                     headerView.visibleShow();
                     if (footerView != null) footerView.visibleShow();
            }
         }
    }
    /**
     * Same tutorial test as isHeaderFooter plus "_reauthorize", but it animates the header and
     * footer back in only when moving out of tutorial mode, so repeated non-tutorial pages cause
     * no animation.
     */
    public void isTutorial(String url)
    {
        if((url.indexOf("tutorial") > -1 && url.indexOf("saintwar_tutorial") < 0) || url.indexOf("html/tutorialError.html") > -1 || url.indexOf("data:text/html") >-1 || url.indexOf("_reauthorize") >-1 || url.indexOf("bonus_event") >-1)
        {
            flagTutorial =true;
            headerView.animationHide();
            
            if (footerView != null) footerView.animationHide();
        }
        else
        {
            if(flagTutorial ==true)
            {
                flagTutorial = false;
                headerView.animationShow();
                
                if (footerView != null) footerView.animationShow();
            }
        }
    }
    
    /**
     * The button is shown only on game-server gacha, shop, card storage shop and purchase pages;
     * on flash or advise pages among them it is hidden, and on any other page it is removed.
     */
    public void isBalanceButton(String url)
    {
        if(url.indexOf(AppConfig.getGameServer()+"gacha") >-1 ||url.indexOf(AppConfig.getGameServer()+"shop") >-1||url.indexOf(AppConfig.getGameServer()+"card_storage_shop") >-1
           || url.indexOf(AppConfig.getGameServer()+"_purchase") >-1
           )
        {
            if(url.indexOf("smart_phone_flash") > -1 || url.indexOf("advise") > -1||url.indexOf(AppConfig.getGameServer()+"gacha/exec_flash") > -1) {
                hideBalanceButton();
            }
            else if(url.indexOf(AppConfig.getGameServer()+"shop/result") > -1) {
                  // Removing and then showing forces a new button from the Service, instead of
                  // reusing the one held.
                  hideBalanceButton();
                  // Position comes from the size saved in layoutWidgets: with width 1080, height
                  // 1920 and density 3 the button is placed at (845, 1530), 210x80; before the
                  // first layout both saved sizes are still zero.
                  showBalanceButton(new WGFViewRect(0 + width-235, 0 + height -130 * density, 210, 80));
            }
            else {
                showBalanceButton(new WGFViewRect(0 + width-235, 0 + height -130 * density, 210, 80));
            }
            Log.e("width",String.valueOf(width));
            Log.e("height",String.valueOf(height));
        } else{
                hideBalanceButton();
        }

    }
    /**
     * The portrait width and height saved by the last layoutWidgets.
     */
    private int width;
    private int height;
    
    /**
     * Creates a dialog only when none is open, so while one is showing a second call does nothing,
     * and its message is ignored; the user can cancel it.
     */
    public void showSpinner(String mess) {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(mess);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }
    public void hideSpinner( ) {
        if(progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showSpinner create a new dialog; the null check in
            // webPageFinished also depends on it.
            progressDialog = null;
        }
    }
    /**
     * Re-applies the state for the WebView's current URL instead of forcing the header and footer
     * visible.
     */
    public void showHeaderFooter()
    {
        isHeaderFooter(this.webView.getUrl());
    }
    public void hideHeaderFooter()
    {
        headerView.animationHide();
        if (footerView != null) footerView.animationHide();
    }
    
    public void setUserID(String uid)
    {
        userID = uid;
    }
    
    public String getUserID()
    {
        return userID;
    }   

    public WebGameFrameworkActivity getActivity() {
      return  activity;
    }
    public boolean getFlagTutorial() {
        return flagTutorial;
    }
    public View getHideView() {
        return hideView;
    }
    public View getHideSubMenuView() {
        return hideSubMenuView;
    }
    public BahamutFooterView getFooterView() {
        return footerView;
    }
    public BahamutHeaderView getHeaderView( ) {
        return headerView;
    }
    /**
     * BGM再生
     * @param music 再生する楽曲
     */
    public void startMusic(Uri music) {
        // Does nothing when the same track is already playing; otherwise it stops any started
        // track, then queues the new one while the player is paused, or starts it right away.
        if(!BGMPlayer.isNowPlayingMusic(music)) {
        	if(BGMPlayer.isStarted()) {
        		bgm.stop();
        	}
            if(BGMPlayer.isPaused()){
                bgm.setNextMusic(music);
            }else{
                bgm.start(music);
            }
        }
    }

    public void logoutProcess() {
        // Passes the call on to the WebView client when there is one; the controller itself keeps
        // no login state.
        if(webViewClient != null) {
            webViewClient.logoutProcess();
        }
    }
    
}
