package com.ralnevan.ww.a692.Bahamut_Android.command;

import com.ralnevan.ww.a692.Bahamut_Android.WebGameFrameworkActivity;

import java.util.Map;

public interface Command {

  /**
   * Get the name of the command
   */
  public String getName();

  /**
   * Interface for executing the command
   */
  public void execute(final WebGameFrameworkActivity activity, final Map<String, String> params);

  /**
   * Returns the script that defines the page-side function; calling that function navigates to
   * this command's sphybrid URL.
   */
  public String getJSInterface();

}
