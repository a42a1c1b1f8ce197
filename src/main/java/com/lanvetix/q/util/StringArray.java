/*
 * Fixed-size array of Strings behind an abstract interface, with static factories that build the
 * platform implementation. Dictionary stores its strings in one of these.
 */
package com.lanvetix.q.util;

import com.lanvetix.platform.PStringArray;
import com.lanvetix.q.QObject;

public abstract class StringArray
  extends QObject
{
  protected int size_;

  protected StringArray()
  {
  }

  public static StringArray getPlatformInstance(int n)
  {
    return new PStringArray(n);
  }

  public static StringArray getPlatformInstanceAndCopy(StringArray theArray)
  {
    // The cast requires the argument to be a PStringArray, or a ClassCastException is thrown.
    return new PStringArray((PStringArray)theArray);
  }

  public int size()
  {
    return size_;
  }

  public abstract String getElement(int i);

  public abstract void setElement(int i, String stringValue);
}
