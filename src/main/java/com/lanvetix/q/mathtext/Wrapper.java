package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.List;

// Wrapper determines where word-wrapping is required within a Node.
// It also calculates the dimensions of the Node as a word-wrapped block.
// The dimensions will be passed to the parent Node,
// which will then adjust the x position of the Node to be word-wrapped,
// assuming that the parent is a box which will do the encolsing of the word-wrapped Node.
class Wrapper extends QObject
{

  // The width of the widest line, and the height of the block of lines.
  private int width_, ascent_, descent_;

  // The largest line width that can occur before an opportunity to wrap to the next line is taken.
  private int  maxWidth_;

  // The default width of a space in the Node's font.
  private int  spaceWidth_;
  // Vertical dimension of line that contains no cut opportunities is accumulated here.
  private int  segmentAscent_, segmentDescent_;

  // The x position and the buffer postiion of the latest cut opportunity.
  private int  previousCutOpportunityPos_, previousCutOpportunityX_;

  // Info about the line currently undergoing enumeration.
  private WrapLine  line_;

  // The resulting list of sublines, represented as structs of info.
  private List  lineList_ = new List();

  /**
   * Extra gap added between one line's descent and the next line's ascent when lines are stacked.
   */
  private static final int VERTICAL_PADDING = 2;


  /**
   * All layout happens here: cuts are collected into lines, then the lines are stacked; the
   * getters only read the result.
   */
  Wrapper( Node n, int maxWidth )
  {
    // Store the max width in the member variable.
    maxWidth_ = maxWidth;

    // Extract the standard space width from the Node.
    spaceWidth_ = n.font_.getDefaultWidth();

    // Create the initial line and place on the left of the list.
    line_ = new WrapLine();
    // The first line is added before any cut, so lineList_ is never empty and index 0 is always
    // valid.
    lineList_.push(line_);

    // Enumerate all word-wrap opportunities contained in the row.
    enumerateWrapOpportunities( n, 0, 0 );

    // Pretend we've reached the end of the row, regardless of whether or not a wrap opportunity exists there.
    processWrapOpportunity( n.length_, n.width_ );

    // Complete the last line, which runs to the end of the row.
    line_.length_ = n.length_ - line_.pos_;
    // The end of the row was just processed as a cut, so the last line runs from its start to the
    // node's full length and width.
    line_.width_ = n.width_ - line_.x_;

    // Stack the lines vertically and find the widest one.
    line_ = (WrapLine)lineList_.getElement( 0 );
    // The block's ascent comes from the first line only; lower lines add to the descent instead.
    ascent_ = line_.ascent_;
    width_ = line_.width_;
    for ( int i = 1; i < lineList_.size(); i++ )
    {
      WrapLine  previousLine = line_;
      line_ = (WrapLine)lineList_.getElement( i );
      // Baseline of this line below the previous one, e.g. previous y 0, descent 4, padding 2,
      // ascent 10 gives y 16.
      line_.y_ = previousLine.y_ + previousLine.descent_ + VERTICAL_PADDING + line_.ascent_;
      width_ = IntUtils.max( width_, line_.width_ );
    }
    // Measured from the first line's y: with the example above and a last descent of 4, the
    // descent is 16 + 4 = 20.
    descent_ = line_.y_ + line_.descent_;
  }

  public void destroy()
  {
    // Elements are destroyed before the list that holds them.
    lineList_.destroyAllElements();
    lineList_.destroy();
    super.destroy();
  }

  int getWidth()
  {
    return width_;
  }

  int getAscent()
  {
    return ascent_;
  }

  int getDescent()
  {
    return descent_;
  }

  public int  getSpaceWidth()
  {
    return spaceWidth_;
  }

  public int  getLineCount()
  {
    return lineList_.size();
  }

  public WrapLine  getLine( int index )
  {
    return (WrapLine)(lineList_.getElement( index ));
  }


  // Walks the node tree, passing each cut opportunity in order to processWrapOpportunity
  // and accumulating the vertical extent of the parts between them.
  private void enumerateWrapOpportunities( Node n, int offsetPos, int offsetX )
  {
    switch ( n.type_ )
    {
      case 3 :
      case 4 :
      case 5 :
      case 7 :
      case 18 :
      case 19 :
      case 20 :
      case 21 :
        {
          // These nodes are never cut inside; only their vertical extent counts.
          segmentAscent_ = IntUtils.max( segmentAscent_, n.ascent_ );
          segmentDescent_ = IntUtils.max( segmentDescent_, n.descent_ );
        } break;
      default :
        {
          // Tree-traversing recursion.
          int  pos = offsetPos + n.pos_;
          // A child's pos_ and x_ are relative to its parent, so offsets accumulate down the tree.
          int  x = offsetX + n.x_;
          // Left child, then this node's cut, then right child: cuts must reach
          // processWrapOpportunity in increasing x order, because each is compared with the
          // current line's start.
          if ( n.leftChild_ != null )
            enumerateWrapOpportunities( n.leftChild_, pos, x );

          // Types 8 and 9 add their own extent besides their children's.
          if ( n.type_ == 8 || n.type_ == 9 )
          {
            segmentAscent_ = IntUtils.max( segmentAscent_, n.ascent_ );
            segmentDescent_ = IntUtils.max( segmentDescent_, n.descent_ );
          }

          // A padded multiplication offers a cut just before its right operand.
          if ( n.type_ == 17 && n.leftPad_ > 0 )
            processWrapOpportunity( pos + n.length_ - n.rightChild_.length_, x + n.width_ - n.rightChild_.width_ );

          if ( n.rightChild_ != null )
            enumerateWrapOpportunities( n.rightChild_, pos, x );
        } break;
    }
  }

  private void processWrapOpportunity( int pos, int x )
  {
    // A line is closed only if an earlier cut lies inside it; a line with no such cut stays
    // over-long rather than becoming empty. E.g. maxWidth 100, line at x 0, previous cut at 80,
    // this cut at 120: the line ends at 80.
    if ( ( x >= line_.x_ + maxWidth_ ) && ( previousCutOpportunityX_ > line_.x_ ) )
    {
      // The line is now too large with the addition of this part.
      // So, assign the line parameters dependant to other sublines.
      line_.length_ = previousCutOpportunityPos_ - line_.pos_ - 1;
      // The closed line's length stops one position short of the cut position.
      line_.width_ = previousCutOpportunityX_ - line_.x_;

      // Create a new line.
      line_ = new WrapLine();
      lineList_.pushToBottom( line_ );

      // For the new line, initialize parameters that will never change to the new position (i.e. not those that are dependant to other sublines).
      line_.pos_ = previousCutOpportunityPos_;
      // Length and width of the new line are filled in when it is closed in turn, or at the end of
      // the row.
      line_.x_ = previousCutOpportunityX_;
    }

    // Store the new last cut opportunity.
    previousCutOpportunityPos_ = pos;
    // Stored only after the overflow test, which must see the cut before this one.
    previousCutOpportunityX_ = x;

    // Increase vertical dimension of line.
    line_.ascent_ = IntUtils.max( line_.ascent_, segmentAscent_ );
    line_.descent_ = IntUtils.max( line_.descent_, segmentDescent_ );
    // The extent of the parts since the previous cut is charged to the line holding this cut, then
    // restarted.
    segmentDescent_ = segmentAscent_ = 0;
  }

  public int getLineIndexFromX( int x )
  {
    // Find the line matching the x probe.
    for ( int i = 0; i < lineList_.size() - 1; i++ )
    {
      line_ = (WrapLine)(lineList_.getElement( i ));
      if ( x < line_.x_ + line_.width_ )
        return i;
    }
    return lineList_.size() - 1;
  }

  public int getLineIndexFromY( int y )
  {
    // If its a distance from the top of the box, find the line matching the y probe.
    for ( int i = 0; i < lineList_.size() - 1; i++ )
    {
      line_ = (WrapLine)(lineList_.getElement( i ));
      // Inclusive: a probe exactly at a line's descent belongs to it; one in the padding below
      // goes to the next line.
      if ( y <= line_.y_ + line_.descent_ )
        return i;
    }
    return lineList_.size() - 1;
  }

  public int getLineIndexFromPos( int pos )
  {
    // Find the line containing the buffer position.
    for ( int i = 0; i < lineList_.size() - 1; i++ )
    {
      line_ = (WrapLine)(lineList_.getElement( i ));
      // Inclusive: the position at a line's end belongs to that line.
      if ( pos <= line_.pos_ + line_.length_ )
        return i;
    }
    return lineList_.size() - 1;
  }
}
