/*
 * Holds one globally reachable platform writer that stores a string into a file. Building any
 * subclass registers it as the instance that getInstance returns, and the most recently built one
 * wins.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public abstract class StringFileWriter
  extends QObject
{
  private static StringFileWriter instance_ = null;

  public StringFileWriter()
  {
    instance_ = this;
  }

  public static StringFileWriter getInstance()
  {
    return instance_;
  }

  public abstract boolean writeToFile(String path, String text);
}
