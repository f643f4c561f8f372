package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

import java.util.Map;

public class OpenFriendPickerCommand implements Command {

  /**
   * @return "/open_friend_picker"
   */
  @Override
  public String getName() {
    return "/open_friend_picker";
  }

  @Override
  public String getJSInterface() {
    // Navigates with no fragment, so execute receives an empty map.
    return "window.sphybrid.openFriendPicker = function(){ location.href=\"sphybrid://" + getName() + "\"; };";
  }

  @Override
  public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
  }

}
