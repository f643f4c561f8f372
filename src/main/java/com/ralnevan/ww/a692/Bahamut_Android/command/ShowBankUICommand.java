package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

import java.util.Map;

public class ShowBankUICommand implements Command
{  
  public String getName()
  {
    return "/show_bank_ui";
  }

  public String getJSInterface()
  {
    return "window.sphybrid.showBankUI = " +
    "function(){" +
    " location.href=\"sphybrid://" + getName()+ "\"; };";
  }
  
  public void execute(final WebGameFrameworkActivity activity, Map<String, String> params)
  {
    Service.openBankDialog(activity, new Service.IOpenBankDialogCallback()
    {

      // The result is ignored, so the page gets no callback and no error from this command.
      public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error)
      {
      }
    });
  }
}
