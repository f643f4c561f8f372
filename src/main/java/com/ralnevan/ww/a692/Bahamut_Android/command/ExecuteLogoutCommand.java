package com.ralnevan.ww.a692.Bahamut_Android.command;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.utils.InfoCache;

import java.util.Map;

/**
 * Command for "ralnevan.executeLogout" API
 * 
 *
 */
public class ExecuteLogoutCommand implements Command {

  private String TAG = "ExecuteLogoutCommand";
  private AsyncHttpClient client;
  
  public ExecuteLogoutCommand() {
    client = new AsyncHttpClient();
  }
  
  private WebGameFrameworkActivity activity = null;
  /**
   * @return "/execute_logout"
   */
  @Override
  public String getName() {
    return "/execute_logout";
  }

  @Override
  public String getJSInterface() {
    return "window.sphybrid.executeLogout = function(){ location.href=\"sphybrid://" + getName() + "\"; };";
  }

  @Override
  public void execute(final WebGameFrameworkActivity activity, final Map<String, String> params) {
    this.activity = activity;
    // Each execute call builds a new cookie store backed by the given activity and attaches it to
    // the shared client.
    PersistentCookieStore myCookieStore = new PersistentCookieStore(activity); 
    client.setCookieStore(myCookieStore); 
    
    new AlertDialog.Builder(activity).setTitle("Goodbye")
        .setMessage("Would you like to logout and quit?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            tryLogout();
          }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
          // No only closes the dialog, so nothing is stored or called.
          public void onClick(DialogInterface dialog, int id) {
            // User cancelled the dialog
          }
        }).show();

  }

  private void tryLogout() {
    sdkLogout();
  }
  
  private void sdkLogout() {
    Service.executeLogout(activity, new Service.IExecuteLogoutCallback() {
      @SuppressLint("NewApi")
      @Override
      public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
        // Any status other than success or error falls through with no action.
        switch (status) {
        case success:
          // Removing the id means OpenUserProfileCommand's fallback no longer finds this user.
          InfoCache.getInstance().remove("userId");
          Log.i(TAG, "Execute Logout Success.");
          activity.finish();
          break;
        case error:
          Log.i(TAG, "executeLogout error: " + error.getDescription());
          notifyError(error.getDescription());
          break;
        }
      }
    });
  }
  
  private void notifyError(String msg) {
    // Not cancelable, so only OK closes the message.
    new AlertDialog.Builder(activity).setMessage(msg)
      .setCancelable(false)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // do nothing
        }
      }).show();
  }
}
