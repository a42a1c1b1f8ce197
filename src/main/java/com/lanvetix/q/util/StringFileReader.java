/*
 * Holds one globally reachable platform reader that returns a file's contents as a string.
 * Building any subclass registers it, and read passes the path to platformRead.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public abstract class StringFileReader
  extends QObject
{
  private static StringFileReader instance_ = null;

  public StringFileReader()
  {
    // Each construction replaces the registered instance. getInstance returns null until one is
    // built.
    instance_ = this;
  }

  public static StringFileReader getInstance()
  {
    return instance_;
  }

  protected abstract String platformRead(String path);

  public String read(String path)
  {
    return platformRead(path);
  }

}
