package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a692.Bahamut_Android.widgets.WGFViewRect;

import java.util.Map;

/**
 * Shows the balance button at a rectangle the page passes as [left, top, width, height].
 */
public class ShowBalanceButtonCommand implements Command
{
  public String getName()
  {
    return "/show_balance_button";
  }

  public String getJSInterface()
  {
    // Only an Array of exactly four items triggers the native call. Anything else just logs to the
    // page console.
    return "window.sphybrid.showBalanceButton = " +
    "function(rect){" +
    " if(rect instanceof Array && rect.length == 4){" +
    "   location.href=\"sphybrid://" + getName() + "#left=\" + rect[0] + \"&top=\" + rect[1] + \"&width=\" + rect[2] + \"&height=\" + rect[3];" +
    " }else{ " +
    " console.log(\"error, invalid rect parameter\");" +
    "  }};";
  }

  public void execute(WebGameFrameworkActivity activity, Map<String, String> params)
  {
    // A value may be fractional, such as 10.5. A rect holding a value that is not a number is
    // rejected, and the button is left as it is.
    try {
      float left = Float.parseFloat(params.get("left"));
      float top = Float.parseFloat(params.get("top"));
      float width = Float.parseFloat(params.get("width"));
      float height = Float.parseFloat(params.get("height"));
      activity.getGameViewController().showBalanceButton(new WGFViewRect(left, top, width, height));
    } catch (NumberFormatException e) {
    }
  }
}
