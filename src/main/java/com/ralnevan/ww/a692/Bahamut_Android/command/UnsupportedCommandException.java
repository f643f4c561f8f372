/*
 * Checked exception offering the four usual Exception constructors, each passing its arguments
 * straight to the superclass.
 */
package com.ralnevan.ww.a692.Bahamut_Android.command;

public class UnsupportedCommandException extends Exception
{
  /**
   * Fixed serialization version for this Exception subclass.
   */
  private static final long serialVersionUID = 1L;

  public UnsupportedCommandException()
  {
    super();
  }

  public UnsupportedCommandException(String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
  }

  public UnsupportedCommandException(String detailMessage)
  {
    super(detailMessage);
  }

  public UnsupportedCommandException(Throwable throwable)
  {
    super(throwable);
  }

}
