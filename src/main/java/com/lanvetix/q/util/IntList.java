/*
 * A growable list of ints built on List, with each value wrapped in an IntHolder it owns. destroy
 * releases the holders and the underlying list.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public class IntList
  extends QObject
{
  private List integers_;

  public IntList()
  {
    integers_ = new List();
  }

  public void addInt(int value)
  {
    IntHolder holder = new IntHolder(value);
    integers_.pushToBottom(holder);
  }

  public int getInt(int i)
  {
    // Any index at or past the end yields 0 instead of failing. PrintJob relies on this when it
    // reads getInt(1) from a short list.
    if (i < integers_.size_)
    {
      return ((IntHolder)(integers_.getElement(i))).theInt_;
    }
    else
    {
      return 0;
    }
  }

  public int size()
  {
    return integers_.size();
  }

  public void destroy()
  {
    integers_.destroyAllElements();
    integers_.destroy();

    super.destroy();
  }
}
