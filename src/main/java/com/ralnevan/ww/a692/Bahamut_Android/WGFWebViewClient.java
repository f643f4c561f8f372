package com.ralnevan.ww.a692.Bahamut_Android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.ww.a692.Bahamut_Android.command.CommandExecutor;
import com.ralnevan.ww.a692.Bahamut_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a692.Bahamut_Android.command.ExecuteLogoutCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.GetRemoteNotificationsEnabledCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.JavaScriptInterface;
import com.ralnevan.ww.a692.Bahamut_Android.command.OpenFriendPickerCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.OpenUserProfileCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.PurchaseItemCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.ReauthorizeCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.ReportGameEventCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.SetEnterButtonEnabledCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.SetRemoteNotificationsEnabledCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.ShowBalanceButtonCommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.ShowBankUICommand;
import com.ralnevan.ww.a692.Bahamut_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Responsible for initializing the webviews, routing the URLs and loading specific javascript.
 */
public class WGFWebViewClient extends WebViewClient {

    private static String TAG = "WGFWebViewClient";
    private WebGameFrameworkActivity activity;
    private GameViewController gameViewController;
    /**
     * True means a purchase URL may start a purchase. It is cleared just before purchaseProcess
     * runs, and set again by any resource load or when the purchase command is unsupported.
     */
    private boolean purchaseFlg = true;
    /**
     * The package versionName, read once in the constructor; it stays null if the package lookup
     * fails.
     */
    private String appVersion;
    private static final String SCHEME_SPHYBRID = "sphybrid://";

    /**
     * Built in the constructor and filled by registerCommand before any URL can be routed to it.
     */
    protected CommandExecutor commandExecutor;

	/**
	 * The executor needs the activity, and its commands must be registered before loadAppVersion
	 * or any navigation callback runs.
	 */
	public WGFWebViewClient(WebGameFrameworkActivity initialActivity) {
		activity = initialActivity;

		commandExecutor = new CommandExecutorImpl(activity);
        registerCommand(commandExecutor);

        hasLaunchingLoggerDumped = false;

        loadAppVersion();
	}

  /**
   * Protected, so a subclass can register extra commands. The paths here are the same strings
   * later passed to execute, such as "/reauthorize", "/purchase_item" and "/execute_logout".
   */
  protected void registerCommand(CommandExecutor commandExecutor) {
    commandExecutor.register("/reauthorize", new ReauthorizeCommand());
    commandExecutor.register("/purchase_item", new PurchaseItemCommand());
    commandExecutor.register("/show_bank_ui", new ShowBankUICommand());
    commandExecutor.register("/show_balance_button", new ShowBalanceButtonCommand());
    commandExecutor.register("/open_friend_picker", new OpenFriendPickerCommand());
    commandExecutor.register("/set_enter_button_enabled", new SetEnterButtonEnabledCommand());
    commandExecutor.register("/report_game_event", new ReportGameEventCommand());
    commandExecutor.register("/open_user_profile", new OpenUserProfileCommand());
    commandExecutor.register("/execute_logout", new ExecuteLogoutCommand());
    commandExecutor.register("/get_remote_notifications_enabled", new GetRemoteNotificationsEnabledCommand());
    commandExecutor.register("/set_remote_notifications_enabled", new SetRemoteNotificationsEnabledCommand());
  }

	protected WebGameFrameworkActivity getActivity() {
        return activity;
    }

    /**
     * The last view seen by onPageStarted; it is null until then.
     */
    private WGFWebView webView;

    /**
     * Replaced on every page start that reaches interface registration.
     */
    private JavaScriptInterface jsInterface;

    private boolean hasLaunchingLoggerDumped;
    
    /**
     * Fires a bubbling, cancelable DOM event named onSPHybridReady. onPageFinished calls it after
     * setupElements, so listeners already find window.sphybrid built.
     */
    private void dispatchSPHybridReady() {
    	webView.invokeJS(
    			"(function(){" +
    			"\tvar finishLoadEvent = document.createEvent(\"Event\");" + 
    			"\tfinishLoadEvent.initEvent(\"onSPHybridReady\", true, true);" +
                "\tdocument.dispatchEvent(finishLoadEvent);" +
    			"})();"
        );
    }
    
	@Override
	public void onLoadResource(WebView view, String url) {
		// Any resource load re-arms the purchase flag, so a later purchase URL can start a new
		// purchase.
		purchaseFlg = true;
		super.onLoadResource(view, url);
	}

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    	// Answers every HTTP auth challenge with one fixed user and password, whatever the host or
    	// realm.
    	handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    	// Stored so that setupElements, dispatchEnterButtonEvent and the other JS helpers target
    	// this view; even the error page updates it.
    	webView =(WGFWebView) view;
		// The error page skips the progress view, the new interface and the controller
		// notification.
		if(url.equals(AppConfig.getHtmlErrorPath())) return; 
		// A reauthorize URL on the game server is swapped for the bundled timeout page.
		if (url.indexOf(AppConfig.getGameServer() + "_reauthorize")  !=-1){
			view.loadUrl("file:///android_asset/sphybrid/us/html/timeOutError.html");
			return;
		}
        Log.v(TAG, "Pre URL: " + url);
        if(url.indexOf("/_purchase?") != -1){
        	// shouldOverrideUrlLoading may also see this URL, and the flag stops the second
        	// sighting from starting another purchase. The method returns in either case, so the
        	// page-start work below is skipped.
        	if(purchaseFlg){

        		purchaseFlg = false;
        		view.stopLoading();

            	purchaseProcess(url);
        	}
        	return;
        }
        activity.getGameViewController().showProgressView();
        // register JavaScript Interface
        jsInterface = activity.getGameViewController().newJavaScriptInterface();

        // One object is registered under two names; checkHasShowBalanceButtonInvoked calls it as
        // sphybrid_android.
        webView.addJavascriptInterface(jsInterface,"sphybrid_android");
        webView.addJavascriptInterface(jsInterface,"JavaScriptInterface");

        activity.getGameViewController().webPageStarted(view, url);
    }

    public void showBack(){
    	activity.getGameViewController().showBack();
    }


    /**
     * Returns this class's own field, which is never assigned here; every other method reaches the
     * controller through activity.getGameViewController().
     */
    public GameViewController getGameViewController() {
    	return gameViewController;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
	  // Order matters: the UI is cleared first, then window.sphybrid is built, then the ready
	  // event fires, and only after that is the controller told.
	  activity.getGameViewController().hideProgressView();
	  activity.getDialog().dismiss();
      if(!hasLaunchingLoggerDumped) {
        hasLaunchingLoggerDumped = true;
      }
      showBack();
      setupElements((WGFWebView) view);
      dispatchSPHybridReady();

      activity.getGameViewController().webPageFinished(view, url);
    }

    @Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

    	activity.getGameViewController().webPageReceivedError(view, failingUrl);
	}

	/**
	 * Sends a touchend event to window.sphybrid.enterButton, but only if the page defined it;
	 * otherwise the script does nothing.
	 */
	public void dispatchEnterButtonEvent() {

        webView.invokeJS(
                "(function(){" +
                " if(window.sphybrid && window.sphybrid.enterButton) {" +
                "   var touchEvent = document.createEvent(\"MouseEvents\");" +
                "   touchEvent.initEvent(\"touchend\", true, true);" +
                "   window.sphybrid.enterButton.dispatchEvent(touchEvent);" +
                " }})();"
            );
    }
    

    /**
     * Returns false when there is no active network at all.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo  ni = cm.getActiveNetworkInfo();

       if(ni != null)
            return cm.getActiveNetworkInfo().isConnected();
       else
        return false;
    }
    
    public void openMail(WebView view, String mailto)
    {
        Uri uri = Uri.parse(mailto);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.setData(Uri.parse(mailto));
        view.getContext().startActivity(it);
    }

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// While offline, every navigation is replaced by the error page and consumed.
		if(!isConnected(view.getContext())) {
			view.loadUrl(AppConfig.getHtmlErrorPath());
			return true;
		}


		// Every URL except a reauthorize URL, including mailto and sphybrid URLs, is recorded
		// before routing. The reload URL is therefore the last navigation before a reauthorize.
		if(url.indexOf(AppConfig.getGameServer() + "_reauthorize") == -1 )
		{
			activity.setReloadUrl(url);
		}

		// Matched with indexOf, so "mailto:" anywhere in the URL opens the mail app.
		if(url.indexOf("mailto:") != -1 )
		{
			openMail(view, url);
			return true;
		}

    	// The whole URL goes to the executor. An unsupported command is logged and falls through
    	// to the final return true, so the WebView never loads it.
    	if(url != null && url.startsWith(SCHEME_SPHYBRID)) {
    		try {
				commandExecutor.execute(url);
				return true;
			} catch (UnsupportedCommandException e) {
				Log.i(TAG, "Unsupported sphybrid command: " + url);
			}
    	} else{
    		if(url.indexOf(AppConfig.getGameServer() + "_reauthorize")  !=-1){
    			String subUrl;
    			try {
    				// a reload URL off the game server has no page to return to
    				subUrl = activity.getReloadUrl().startsWith(AppConfig.getGameServerURL())
    						? activity.getReloadUrl().substring(AppConfig.getGameServerURL().length()) : "";
        			if(subUrl == null || subUrl.equals(null) || subUrl.equals("")){
	    				commandExecutor.execute("/reauthorize" + "#url=error");
	    			} else {
	    				commandExecutor.execute("/reauthorize" + "#url=" + subUrl);
	    			}
	    			return true;
    			} catch (UnsupportedCommandException e) {
    				Log.i(TAG, "Unsupported sphybrid command: " + url);
    			}

    		}
    		// Returns true whether or not the flag is set, so the WebView never navigates to a
    		// purchase URL.
    		if(url.indexOf("/_purchase?") != -1 ){
    			if(purchaseFlg){
    				
            		purchaseFlg = false;
            		view.stopLoading();

                	purchaseProcess(url);
            	}
    			return true;
    		}
    		
    		// Any other URL is loaded or consumed as the controller decides.
    		return activity.getGameViewController().webPageShouldOverrideUrlLoading(view, url);    		
    	}
    	return true;
    }

    private void purchaseProcess(String url){
    	
		String finishUrl = null, transaction_id = null;
    	
        Pattern p = Pattern.compile("https*://.*?transactionId=(.*)\\&item_id.*&finish_url=(.*)");
        Matcher m = p.matcher(url);
        // With no match, both values stay null and are joined into the command string as "null".
        if (m.find()) {
        	transaction_id = m.group(1);
    		finishUrl = m.group(2);
        }
	
        try {
			commandExecutor.execute("/purchase_item#transaction_id=" + transaction_id +"&finishUrl=" + finishUrl);
		} catch (UnsupportedCommandException e) {
			// Re-arms the flag so the purchase can be retried.
			purchaseFlg = true;
		}
    }

  public void logoutProcess() {
    try {
      commandExecutor.execute("/execute_logout");
    } catch (UnsupportedCommandException e) {}
  }

    public JavaScriptInterface getJavaScriptInterface() {
        return jsInterface;
    }

    public void setupElements(WGFWebView webView) {
      // The frame size is read at page finish and baked into the page as constant getters.
      int windowWidth =  activity.getGameViewController().getFrameView().getWidth();

      int windowHeight = activity.getGameViewController().getFrameView().getHeight();
        // Each page finish replaces window.sphybrid with a fresh object whose callbackRegistry is
        // empty. The version is JSON-quoted so that it forms a valid JS string literal.
        webView.invokeJS(
        	  "window.sphybrid = {};window.sphybrid.callbackRegistry = [];" +
        	  // PurchaseItem Error Codes
        	  "window.sphybrid.ErrorCodes = {};" +
        	  "window.sphybrid.ErrorCodes.PURCHASING_FAILED = " + PurchaseItemCommand.ERROR_CODE_PURCHASING_FAILED + ";" +
        	  "window.sphybrid.ErrorCodes.PURCHASING_CANCELED = " + PurchaseItemCommand.ERROR_CODE_PURCHASING_CANCELED + ";" +
              //RemoteNotifications Error Codes
              "window.sphybrid.ErrorCodes.ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = " + GetRemoteNotificationsEnabledCommand.ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED +";" +
              "window.sphybrid.ErrorCodes.ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = " + SetRemoteNotificationsEnabledCommand.ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED +";" +
        	  //GetAppVersion
        	  "window.sphybrid.getAppVersion = function(){ return " + JSONObject.quote(appVersion) +"; };" + 
        	  //get window width
        	  "window.sphybrid.getWindowWidth = function(){ return " + windowWidth +"; };" + 

        	  //get window height
        	  "window.sphybrid.getWindowHeight = function(){ return " + windowHeight +"; };"
        );

      // Runs after the object above is built, so these scripts find window.sphybrid in place.
      String jsInterfaces = commandExecutor.getJSInterfaces();
      webView.invokeJS(jsInterfaces);

  }

    /**
     * Needs jsInterface, so a page must have started. The callback is set before the script runs,
     * so it is ready for the reply.
     */
    public void checkHasShowBalanceButtonInvoked(WGFWebView webView) {
        jsInterface.setCallback(new JavaScriptInterface.Callback() {
          @Override
          public void onComplete(final String message) {
            // Only the exact string "true" keeps the button. A page without enterButton answers
            // false, and the balance button is hidden.
            final boolean hasInvoked = message.equals("true");
              // The callback may arrive off the UI thread, and view changes must be posted to it.
              getActivity().runOnUiThread(new Runnable() { // to ensure UI thread
                @Override
                public void run() {
                  if(!hasInvoked) {
                    activity.getGameViewController().hideBalanceButton();
                  }
                }
              });
          }
        });

      // fire event for JSInterface
        webView.invokeJS(
          "if(sphybrid_android) sphybrid_android.sendMessage((function () {" +
                "  if (window.sphybrid && window.sphybrid.enterButton){" +
                "   return window.sphybrid.enterButton._hasLoadURLInvoked" +
                "  } else {" +
                "   return false" +
                "  } " +
                "})());"
        );
    }

  /**
   * On NameNotFoundException the stack trace is printed and appVersion stays null.
   */
  private void loadAppVersion(){
    try {
      String packageName = activity.getPackageName();
      PackageInfo packageInfo =
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
      appVersion = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

     public String getVersion(){
      return appVersion;
    }
}
