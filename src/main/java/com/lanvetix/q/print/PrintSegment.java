/*
 * Base type for one rectangular piece of a printed page. PrintJob places each piece by its origin
 * and height. getSegmentY gives the offset into the source content, and getStyle gives a style to
 * paint with. Both have defaults that only ProblemBody overrides.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.QObject;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;

public abstract class PrintSegment
  extends QObject
{
  public abstract int getSegmentOriginX();         /* origin of the segment on the printed page */
  public abstract int getSegmentOriginY();

  /**
   * The default of 0 suits segments that draw their own content from the top.
   */
  public int getSegmentY()
  {
    return 0;
  }

  public abstract int getSegmentHeight();

  public abstract void paint(Graphics g);

  public Style getStyle()
  {
    return null;
  }
}
