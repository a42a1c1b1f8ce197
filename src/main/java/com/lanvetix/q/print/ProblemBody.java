/*
 * Stands for one vertical slice of a PrintProblem on a page. PrintJob fills the package-private
 * fields. getSegmentY and getSegmentHeight report which slice of the problem belongs to this
 * segment, and paint asks the problem to paint itself.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;

class ProblemBody
  extends PrintSegment
{
  int segmentOriginX_;    /* origin of segment, as in coords of entire document */
  int segmentOriginY_;
  int segmentY_;
  int segmentHeight_;
  /**
   * The problem is referenced, not owned. PrintJob destroys it separately.
   */
  PrintProblem problem_;

  public ProblemBody(PrintProblem problem)
  {
    problem_ = problem;
  }

  public int getSegmentOriginY()
  {
    return segmentOriginY_;
  }

  public int getSegmentOriginX()
  {
    return segmentOriginX_;
  }

  public int getSegmentY()
  {
    return segmentY_;
  }

  public int getSegmentHeight()
  {
    return segmentHeight_;
  }

  public void paint(Graphics g)
  {
    // The whole problem is painted. Only the slice fields mark which part this segment covers.
    problem_.doPaint(g);
  }

  public Style getStyle()
  {
    return problem_.getStyle();
  }
}
