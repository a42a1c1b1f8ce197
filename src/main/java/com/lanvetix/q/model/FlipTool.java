/*
 * Builds one line that swaps the sides of a row's equation, writing the right side, then '=', then
 * the left side, so 3=x becomes x=3. Since n_ is 1, hasMoreLines is true only until the first
 * gotoNextLine.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.StringWriter;

class FlipTool extends Tool
{
  String s_;

  private int k_;
  private int n_ = 1;

  FlipTool( Node leftSide )
  {
    StringWriter writer = StringWriter.getPlatformInstance();
    writer.append( leftSide.getRightChild().getRightChild().generateString() );
    writer.appendChar( '=' );
    writer.append( leftSide.getRightChild().getLeftChild().generateString() );
    s_ = writer.getString();
    writer.destroy();
  }

  public void destroy()
  {
    super.destroy();
  }

  public boolean insertBeforeCurrentLine()
  {
    return false;
  }

  public boolean hasMoreLines()
  {
    return k_ < n_;
  }

  public void gotoNextLine()
  {
    k_++;
  }

  public int getLineType()
  {
    return 0;
  }

  public String getLineText()
  {
    return s_;
  }
}
