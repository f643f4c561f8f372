/*
 * Answers the page's getRemoteNotificationsEnabled(callback) request. The injected script stores
 * the callback and navigates with its index as cbid. execute adds a mask, shows a progress dialog,
 * saves that cbid and queries RemoteNotification. The asynchronous result goes through
 * notifySuccess or notifyError into notifyComplete, which dismisses the dialog, removes the mask
 * and runs dispatchCompleteEvent in the WebView, ending in the stored callback. callbackId and
 * activity are instance fields, so each request replaces the values from the one before it.
 */
package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.app.ProgressDialog;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.ww.a692.Bahamut_Android.WGFError;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;

import java.util.Map;

/**
 * Command for "ralnevan.getRemoteNotificationsEnabled" API
 * 
 *
 */
public class GetRemoteNotificationsEnabledCommand implements Command {

  private static String TAG = "GetRemoteNotificationsEnabledCommand";
  
  /**
   * Sent to the script as errorCode when the query fails. Being non-zero, it passes the script's
   * truthy check and produces an error object.
   */
  public static int ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1001;
  
  private String callbackId;
  
  private WebGameFrameworkActivity activity;

  /**
   * Created on the first execute and reused afterwards, so notifyComplete depends on execute
   * having run first.
   */
  private ProgressDialog mDialog;
  
  /**
   * @return "/get_remote_notifications_enabled"
   */
  @Override
  public String getName() {
    return "/get_remote_notifications_enabled";
  }

  @Override
  public String getJSInterface() {
    // Stores the callback in window.sphybrid.callbackRegistry under its index and navigates with
    // "#cbid=<index>". dispatchCompleteEvent later finds it by that id and calls it with (error,
    // ralnevanEnabled, deviceEnabled). callbackRegistry must already exist as an array. A truthy
    // errorCode produces an error object. null or 0 gives error null and sets both flags.
    return "(function(){"+
          "window.sphybrid.getRemoteNotificationsEnabledCallback = document.createElement('div');"+
          "window.sphybrid.getRemoteNotificationsEnabled = function(callback){"+ 
              "    var callbackId = window.sphybrid.callbackRegistry.length;"+
              "    window.sphybrid.callbackRegistry[callbackId] = callback;"+
              "    location.href=\"sphybrid://" + getName() + "#cbid=\" + callbackId;" +
          "  };" +
           "window.sphybrid.getRemoteNotificationsEnabledCallback.addEventListener(" +
            "  'onGetRemoteNotificationsEnabledComplete', function(event) {" +
            "    window.sphybrid.callbackRegistry[event.callbackId].call(" +
            "      this, event.error, event.ralnevanEnabled, event.deviceEnabled);" +
            "  }, false);"+
            
            "window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent = "+
            "  function(callbackId, errorCode, description, ralnevanEnabled, deviceEnabled){"+
            "    var onCompleteEvent = document.createEvent(\"Event\");"+
            "    onCompleteEvent.initEvent(\"onGetRemoteNotificationsEnabledComplete\", true, true);"+
            "    onCompleteEvent.callbackId = callbackId;"+
            ""+
            "    if(errorCode){"+
            "      onCompleteEvent.error = {};"+
            "      onCompleteEvent.error.errorCode = errorCode;"+
            "      onCompleteEvent.error.description = description;"+
            "    } else {"+
            "      onCompleteEvent.error = null;"+
            "      onCompleteEvent.ralnevanEnabled = ralnevanEnabled;"+
            "      onCompleteEvent.deviceEnabled = deviceEnabled;"+
            "    }" +
            "    window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);"+
            "  };"+
          " })();";
  }

  @Override
  public void execute(final WebGameFrameworkActivity activity, final Map<String, String> params) {
    this.activity = activity;
    // This mask is removed in notifyComplete, which both the success and the error path reach.
    activity.getGameViewController().addMaskView();
    
    if (null == mDialog) {
      mDialog = new ProgressDialog(activity);
      mDialog.setCancelable(false);
    }
    mDialog.setMessage("getting remote notification enabled...");
    mDialog.show();
    
    //save callback id
    callbackId = params.get("cbid");
    
    Log.d(TAG, "execute GetRemoteNotificationsEnabledCommand");
    
    RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.IGetRemoteNotificationsEnabledCallback() {
      
      @Override
      public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, boolean enabled) {
        switch (status) {
        case success:
          Log.i(TAG, "Get Notification Enabled: " + enabled + ", " + enabled);
          // The callback supplies a single flag, so the page receives the same value for
          // ralnevanEnabled and deviceEnabled.
          notifySuccess(enabled, enabled);
          break;
        case error:
          // The library's description is passed through with code 1001.
          notifyError(new WGFError(ERROR_CODE_GET_REMOTE_NOTIFICATIONS_ENABLED_FAILED, error.getDescription()));
          break;
        }
      }
    }); 
    
  }

  /**
   * Notify JS the user's remote notifications of this device is enabled. 
   */
  public void notifySuccess(boolean ralnevanEnabled, boolean deviceEnabled) {
    // These are inserted into the script as they are. errorCode becomes the JS literal null, which
    // is falsy, so the flags are delivered and the description is ignored.
    String errorFlag = "null";
    String errorDescription = "null";
    notifyComplete(errorFlag, errorDescription, ralnevanEnabled, deviceEnabled);
  }
  
  public void notifyError(WGFError error) {
    // The false flags are ignored by the script because a truthy errorCode takes the error branch.
    notifyComplete(String.valueOf(error.getCode()), error.getDescription(), false, false);
  }

  private void notifyComplete(String errorCode, String description, boolean ralnevanEnabled, boolean deviceEnabled){

    mDialog.dismiss();
    
    // escape the description so it stays inside the single-quoted JS string literal
    String escapedDescription = description == null ? null : escapeJSString(description);
    // The id is sent as a JS string, for example cbid "3" becomes '3', and registry['3'] reads the
    // same slot as registry[3]. A missing cbid becomes the literal null.
    String callbackIdLiteral = callbackId == null ? "null" : "'" + escapeJSString(callbackId) + "'";
    
    activity.getGameViewController().removeMaskView();
    // If sphybrid or the callback object is absent, the guard skips the call. A success call looks
    // like dispatchCompleteEvent('3',null,'null',true,true).
    activity.getGameViewController().getWebView().invokeJS(
        "if(window.sphybrid && window.sphybrid.getRemoteNotificationsEnabledCallback) "+
            " window.sphybrid.getRemoteNotificationsEnabledCallback.dispatchCompleteEvent(" +
            callbackIdLiteral + ","+
            errorCode + ",'" +
            escapedDescription + "'," +
            ralnevanEnabled +"," +
            deviceEnabled + ");");
  }

  /**
   * Backslashes are escaped first, so the backslashes added by the later replacements are not
   * doubled again. For example, it's becomes it\'s. U+2028 and U+2029 are escaped because older
   * JavaScript treats them as line ends inside string literals.
   */
  private static String escapeJSString(String value) {
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
        .replace("\n", "\\n").replace("\r", "\\r")
        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
  }

}
