/*
 * Draws one centered line of text at the bottom of a printed page. PrintJob builds one per page
 * and then sets the package-private origin and height fields, which the getters report. paint
 * places the text relative to the segment's own top-left corner.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Graphics;

class PageFooter
  extends PrintSegment
{
  int segmentOriginX_;        /* origin of segment, as in coords of entire document */
  int segmentOriginY_;
  int segmentHeight_;

  private String copyrightText_;
  private Font font_;

  private int copyrightX_;          /* left edge of copyright string (drawn centered) */

  PageFooter(PageFormat format, Font font, int pageNumber)
  {
    font_ = font;

    copyrightText_ = "Created by Formula Pad (www.formulapad.example)";
    // The x position is worked out once here: a body 500 wide and text 300 wide give (500 - 300) /
    // 2 = 100.
    copyrightX_ = (format.getBodyWidth() - font_.getStringWidth(copyrightText_))/2;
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
    // The baseline sits one descent above the segment's bottom edge, so descenders end exactly at
    // the bottom.
    int copyrightY = segmentHeight_ - font_.getDescent();
    g.drawString(copyrightText_, font_, copyrightX_, copyrightY);
  }
}
