/*
 * Boxes a String as a QObject so it can be stored in a List.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

class StringHolder
  extends QObject
{
  public String theString_;

  public StringHolder(String v)
  {
    theString_ = v;
  }
}
