/*
 * Opens a user profile through Service.openUserProfile when the page calls
 * window.sphybrid.openUserProfile(value). The id arrives as the userId fragment parameter. A
 * missing, empty or "undefined" value falls back to the cached userId. The outcome is only logged.
 */
package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.utils.InfoCache;
import com.ralnevan.ww.a692.Bahamut_Android.utils.Log;

import java.util.Map;

/**
 * Command for "ralnevan.openUserProfile" API
 * 
 *
 */
public class OpenUserProfileCommand implements Command {

  private String TAG = "OpenUserProfileCommand";

  /**
   * @return "/open_user_profile"
   */
  @Override
  public String getName() {
    return "/open_user_profile";
  }

  @Override
  public String getJSInterface() {
    // The value is appended unencoded, so calling openUserProfile() with no argument produces
    // "#userId=undefined", which execute checks for.
    return "window.sphybrid.openUserProfile = function(value){ location.href=\"sphybrid://" + getName()
        + "#userId=\" + value; };";
  }

  @Override
  public void execute(final WebGameFrameworkActivity activity, final Map<String, String> params) {
    String userId = params.get("userId");
    // The cached id can itself be null after ExecuteLogoutCommand has removed it.
    if (userId == null || userId.compareTo("undefined") == 0 || userId.length() == 0) {
      userId = InfoCache.getInstance().get("userId");
    }

    Service.openUserProfile(activity, userId, new Service.IOpenUserProfileCallback() {

      @Override
      public void onComplete(Service.IOpenUserProfileCallback.APIStatus status,
          com.ralnevan.global.android.lang.Error error) {
        // Success is not logged, and only dismiss and error produce output.
        if (status == Service.IOpenUserProfileCallback.APIStatus.dismiss) {
          Log.i(TAG, "openUserProfile dismissed");
        } else if (status == Service.IOpenUserProfileCallback.APIStatus.error) {
          Log.i(TAG, "openUserProfile error: " + error.getDescription());
        }
      }
    });
  }

}
