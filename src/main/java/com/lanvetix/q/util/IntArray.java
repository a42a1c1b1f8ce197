/*
 * Fixed-size array of ints behind an abstract interface, with static factories that build the
 * platform implementation. size_ is kept by the subclass, and element access is left to it.
 */
package com.lanvetix.q.util;

import com.lanvetix.platform.PIntArray;
import com.lanvetix.q.QObject;

public abstract class IntArray
  extends QObject
{
  protected int size_;

  public static IntArray getPlatformInstance(int size)
  {
    return new PIntArray(size);
  }

  public static IntArray getPlatformInstanceAndCopy(IntArray theArray)
  {
    // The cast requires the argument to be a PIntArray, or a ClassCastException is thrown.
    return new PIntArray((PIntArray)theArray);
  }

  public static IntArray getPlatformInstanceAndFill(int size, int value)
  {
    // This fill form is what Dictionary uses to start its tables at -1.
    return new PIntArray(size, value);
  }

  public int size()
  {
    return size_;
  }

  public abstract int getElement(int i);

  public abstract void setElement(int i, int intValue);
}
