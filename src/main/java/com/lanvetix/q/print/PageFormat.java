/*
 * Describes the printable body rectangle of a page. PrintJob uses left and top as the origin of
 * every segment, and width and height to size and lay out pages.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.QObject;

public abstract class PageFormat
  extends QObject
{
  public abstract int getBodyLeft();

  public abstract int getBodyTop();

  public abstract int getBodyWidth();

  public abstract int getBodyHeight();
}
