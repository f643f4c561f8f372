package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.app.ProgressDialog;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.ww.a692.Bahamut_Android.WGFError;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;

import java.util.Map;

public class SetRemoteNotificationsEnabledCommand implements Command
{

  private static String TAG = "SetRemoteNotificationsEnabledCommand";
  public static int ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED = 1002;
  /**
   * execute sets activity and callbackId and notifyComplete reads them, so a second execute before
   * the first call completes replaces them.
   */
  private WebGameFrameworkActivity activity;
  private String callbackId;
  /**
   * Created on the first execute and reused afterward; because it can't be cancelled, it stays up
   * until notifyComplete dismisses it.
   */
  private ProgressDialog mDialog;

  public String getName()
  {
    return "/set_remote_notifications_enabled";
  }

  public String getJSInterface()
  {
    // Each call takes the registry length as its id, e.g. 3 when three callbacks are stored, and
    // the native side sends that id back as cbid.
    return "(function(){" +
    "window.sphybrid.setRemoteNotificationsEnabledCallback = document.createElement('div');" +
    "window.sphybrid.setRemoteNotificationsEnabled = function(enable, callback){" +
    "    var callbackId = window.sphybrid.callbackRegistry.length;" +
    "    window.sphybrid.callbackRegistry[callbackId] = callback;" +
    "    location.href=\"sphybrid://" + getName()+ "#enable=\" + enable + \"&cbid=\" + callbackId; " +
    " };" +
    "window.sphybrid.setRemoteNotificationsEnabledCallback.addEventListener("+
    "  'onSetRemoteNotificationsEnabledComplete', function(event) {"+
    "    window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error);"+
    "  }, false);" +
    "window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent =" +
    "  function(callbackId, errorCode, description){" +
    "    var onCompleteEvent = document.createEvent(\"Event\");" +
    "    onCompleteEvent.initEvent(\"onSetRemoteNotificationsEnabledComplete\", true, true);" +
    "    onCompleteEvent.callbackId = callbackId;" +
    "    if(errorCode){" +
    "      onCompleteEvent.error = {};" +
    "      onCompleteEvent.error.errorCode = errorCode;" +
    "      onCompleteEvent.error.description = description;" +
    "    } else {" +
    "      onCompleteEvent.error = null;" +
    "    }" +
    "    window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchEvent(onCompleteEvent);" +
    "  }; " +
    "})();";
  }

  public void execute(WebGameFrameworkActivity activity, Map<String, String> params)
  {
    this.activity = activity;
    activity.getGameViewController().addMaskView();
    if (mDialog == null)
    {
      mDialog = new ProgressDialog(activity);
      mDialog.setCancelable(false);
    }
    mDialog.setMessage("setting remote notification enabled...");
    mDialog.show();
    callbackId = params.get("cbid");
    Log.i(TAG, "callbackId: " + callbackId);
    // Only the text true, in any letter case, enables; a missing or other value disables.
    final boolean enable = Boolean.parseBoolean(params.get("enable"));
    Log.d(TAG, "execute SetRemoteNotificationsEnabledCommand");

    RemoteNotification.setRemoteNotificationsEnabled(enable, new RemoteNotification.ISetRemoteNotificationsEnabledCallback() {
      public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
        // Only the success and error cases reach notifyComplete, which dismisses the dialog and
        // mask; any other status does neither.
        switch (status) {
        case success:
          Log.i(TAG, "Set Notification Enabled: Success");
          notifySuccess();
          break;
        case error:
          Log.i(TAG, "Set Notification Enabled: Error " + error.getDescription());
          notifyError(new WGFError(ERROR_CODE_SET_REMOTE_NOTIFICATIONS_ENABLED_FAILED, 
              error.getDescription()));
          break;
        default:
          break;
          
        }            
      }
      
    });

  }
  
  public void notifySuccess()
  {
    // errorCode goes into the script unquoted and becomes the JavaScript null, so
    // dispatchCompleteEvent sets event.error to null and ignores description.
    String errorCode = "null";
    String description = "null";
    notifyComplete(errorCode, description);
  }

  public void notifyError(WGFError error)
  {
    // The code goes in as a bare number, e.g. 1002, which is truthy, so the page receives an error
    // object.
    notifyComplete(String.valueOf(error.getCode()), error.getDescription());
  }

  private void notifyComplete(String errorCode, String description)
  {
    mDialog.dismiss();
    activity.getGameViewController().removeMaskView();
    // The script runs only if window.sphybrid and the callback element exist. escapeJS keeps
    // quotes or line breaks in callbackId or description from ending the string literal early.
    activity.getGameViewController().getWebView().invokeJS(
        "if(window.sphybrid && window.sphybrid.setRemoteNotificationsEnabledCallback) " +
        " window.sphybrid.setRemoteNotificationsEnabledCallback.dispatchCompleteEvent('" + escapeJS(callbackId) + "'," + errorCode + ",'" + escapeJS(description) + "');");
  }

  // Escapes text for use inside a single-quoted JavaScript string literal
  private static String escapeJS(String text)
  {
    if (text == null)
    {
      return "null";
    }
    // Backslashes are doubled first, so the backslashes added for quotes and line breaks aren't
    // doubled again; e.g. it's becomes it\'s.
    return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }
}
