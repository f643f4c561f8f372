package com.ralnevan.ww.a692.Bahamut_Android.command;

public interface CommandExecutor {

  /**
   * URL scheme the page navigates to so that a registered command is run instead of loading a
   * page.
   */
  static final String SCHEME = "sphybrid";

  /**
   * Register a Command associated with the path that can be parsed from the original URL.
   */
  void register(String path, Command command);

  /**
   * Execute a command directly from the URL must have '::scheme://' part
   */
  void execute(final String url) throws UnsupportedCommandException;

  String getJSInterfaces();
}
