/*
 * Boxes an int as a QObject so it can be stored in a List.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

class IntHolder
  extends QObject
{
  public int theInt_;

  public IntHolder(int v)
  {
    theInt_ = v;
  }
}
