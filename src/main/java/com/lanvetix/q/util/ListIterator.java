/*
 * Walks a List from front to back by index. It reads the list's live size on every call, so
 * elements added at the bottom during iteration are visited too. The iterator does not own the
 * list.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public class ListIterator
  extends QObject
{
  private List list_;
  private int pos_;

  public ListIterator(List list)
  {
    list_ = list;
    pos_ = 0;
  }

  public boolean hasNext()
  {
    return (pos_ < list_.size_);
  }

  public QObject next()
  {
    QObject v;

    if (pos_ < list_.size_)
    {
      v = list_.getElement(pos_);
      pos_++;
    }
    else
    {
      // Past the end this returns null instead of failing.
      v = null;
    }

    return v;
  }
}
