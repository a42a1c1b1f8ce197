/*
 * Fixed-size array of QObjects behind an abstract interface, with a static factory that builds the
 * platform implementation. List relies on its copyFrom to shift and move blocks of elements.
 */
package com.lanvetix.q.util;

import com.lanvetix.platform.PObjectArray;
import com.lanvetix.q.QObject;

public abstract class ObjectArray
  extends QObject
{
  protected int size_;

  protected ObjectArray()
  {
  }

  public static ObjectArray getPlatformInstance(int n)
  {
    return new PObjectArray(n);
  }

  public int size()
  {
    return size_;
  }

  public abstract QObject getElement(int j);

  public abstract void setElement(int j, QObject v);

  public abstract void copyFrom(ObjectArray source, int sourcePos, int destPos, int count);

  /**
   * Destroys every non-null element, then the array itself, so it must not be used afterwards.
   */
  public void destroyArrayAndAllElements()
  {
    QObject v;

    for(int i = 0; i < size_; i++)
    {
      v = getElement(i);
      if (v != null)
      {
        v.destroy();
      }
    }

    destroy();
  }
}
