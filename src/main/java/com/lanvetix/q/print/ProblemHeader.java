/*
 * Draws a problem's name, possibly followed by " (continued)", as a band above each slice of that
 * problem. PrintJob sets the package-private origin and height fields after construction.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Graphics;

class ProblemHeader
  extends PrintSegment
{
  private String name_;
  private Font font_;

  int segmentOriginX_;                 /* origin of segment, as in coords of entire document */
  int segmentOriginY_;
  int segmentHeight_;

  ProblemHeader(PageFormat format, Font font, String name)
  {
    font_ = font;
    name_ = name;
  }

  public int getSegmentOriginY()
  {
    return segmentOriginY_;
  }

  public int getSegmentOriginX()
  {
    return segmentOriginX_;
  }

  public int getSegmentHeight()
  {
    return segmentHeight_;
  }

  public void paint(Graphics g)
  {
    // The baseline sits two descents above the bottom. A band 24 high with descent 3 puts it at
    // 18.
    int y = segmentHeight_ - 2 * font_.getDescent();
    g.drawString(name_, font_, 0, y);
  }
}
