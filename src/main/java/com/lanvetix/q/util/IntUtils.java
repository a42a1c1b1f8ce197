/*
 * Static integer helpers for maximum, minimum, clamping and absolute value.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public abstract class IntUtils
  extends QObject
{
  public static int max(int i1, int i2)
  {
    if (i1 >= i2)
    {
      return i1;
    }
    else
    {
      return i2;
    }
  }

  public static int max(int i1, int i2, int i3)
  {
    return max(max(i1, i2), i3);
  }

  public static int min(int i1, int i2)
  {
    if (i1 <= i2)
    {
      return i1;
    }
    else
    {
      return i2;
    }
  }

  /**
   * Clamps middle into [upper, lower]. For example, clip(0, 15, 10) = 10 and clip(5, 3, 10) = 5.
   * If the range is inverted, as in clip(10, 7, 4), upper is returned.
   */
  public static int clip(int upper, int middle, int lower)
  {
    if (lower < upper)
    {
      return upper;
    }
    else if (middle < upper)
    {
      return upper;
    }
    else if (middle > lower)
    {
      return lower;
    }
    else
    {
      return middle;
    }
  }

  public static int abs(int i)
  {
    if (i >= 0)
    {
      return i;
    }
    else
    {
      // For Integer.MIN_VALUE the negation overflows, so the input comes back unchanged.
      return -i;
    }
  }
}
