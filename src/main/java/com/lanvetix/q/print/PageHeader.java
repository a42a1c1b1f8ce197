/*
 * Draws the top line of a printed page, with the document name at the left and "Page N" at the
 * right. PrintJob builds one per page and sets the package-private origin and height fields
 * afterwards. The text x positions are fixed in the constructor, and paint only draws.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.util.StringUtils;

class PageHeader
  extends PrintSegment
{
  int segmentOriginX_;        /* origin of segment, as in coords of entire document */
  int segmentOriginY_;
  int segmentHeight_;

  private String documentName_;
  private String pageNumberText_;
  private Font font_;

  private int documentNameX_;
  private int pageNumberX_;

  PageHeader(PageFormat format, Font font, int pageNumber, String documentName)
  {
    font_ = font;

    documentName_ = documentName;

    // PrintJob passes the page count right after adding the page, so numbering starts at 1.
    pageNumberText_ = "Page " + StringUtils.convertToString(pageNumber);

    documentNameX_ = 0;
    // Right-aligns the page label: a body 500 wide and a label 60 wide give x = 440.
    pageNumberX_ = format.getBodyWidth() - font_.getStringWidth(pageNumberText_);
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
    // Using the font rise as the baseline puts the tops of the tallest glyphs at the segment's top
    // edge.
    g.drawString(documentName_, font_, documentNameX_, font_.getRise());
    g.drawString(pageNumberText_, font_, pageNumberX_, font_.getRise());
  }
}
