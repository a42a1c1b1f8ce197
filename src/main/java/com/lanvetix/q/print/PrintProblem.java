/*
 * Lays out and paints one problem off-screen for printing. It feeds the problem's lines to Display
 * through a PrintLineCollection. The viewport width is the page body width, and its height is
 * fixed at 10000.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.control.Display;
import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.paint.Style;

class PrintProblem
  extends Display
{
  private Problem problem_;
  private Style style_;

  public PrintProblem(Style style, int width, Problem problem)
  {
    super(new PrintLineCollection(problem));
    style_ = style;
    problem_ = problem;
    // The viewport height stays fixed at 10000 whatever the page size.
    setViewportSize(width, 10000);
    setStyle(style);
  }

  public String getName()
  {
    return problem_.getName();
  }

  public int getTicks()
  {
    return 0;
  }

  public Style getStyle()
  {
    // This returns the style clone handed to the constructor, which ProblemBody passes on to
    // callers.
    return style_;
  }
}
