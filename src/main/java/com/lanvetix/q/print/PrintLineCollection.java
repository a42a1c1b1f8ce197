/*
 * Adapts a Problem to the LineCollection type that Display expects. Each request for a line
 * enumerator goes straight to the problem, so nothing is cached here.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.lines.LineEnumerator;

class PrintLineCollection
  extends LineCollection
{
  Problem problem_;

  public PrintLineCollection(Problem problem)
  {
    problem_ = problem;
  }

  public LineEnumerator getLineEnumerator()
  {
    return problem_.getLineEnumerator();
  }
}
