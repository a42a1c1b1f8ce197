/*
 * Lists, as lines inserted above the current row, each node of type 3 or 21 in the row's tree
 * whose name has no record or has definitionState_ 0. The constructor collects candidates in
 * left-to-right tree order. hasMoreLines scans forward from the current index, rechecks each node
 * against the current variable list and prepares its text. gotoNextLine only commits what
 * hasMoreLines found, so the two must be called in that order.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;

class TableTool extends Tool
{
  private List  list_;
  private String  currentLineText_;
  private String  nextLineText_;
  private int  currentLineIndex_, nextLineIndex_;

  TableTool( Node leftSide )
  {
    list_ = new List();
    currentLineIndex_ = -1;
    getUndeclaredVariables( leftSide );
  }

  public void destroy()
  {
    list_.destroy();
    super.destroy();
  }

  public boolean insertBeforeCurrentLine()
  {
    return true;
  }

  public boolean hasMoreLines()
  {
    // A name used twice in the row is collected twice and gives two lines. Each line is the
    // trimmed name followed by three copies of character 11.
    nextLineIndex_ = currentLineIndex_ + 1;
    while ( nextLineIndex_ < list_.size() )
    {
      Node node = (Node)(list_.getElement( nextLineIndex_ ));
      if ( isUndeclaredVariableNode( node ) )
      {
        nextLineText_ = node.getTrimString() + StringUtils.charToString( 11 ) + StringUtils.charToString( 11 ) + StringUtils.charToString( 11 );
        return true;
      }
      nextLineIndex_++;
    }
    return false;
  }

  public void gotoNextLine()
  {
    currentLineText_ = nextLineText_;
    currentLineIndex_ = nextLineIndex_;
  }

  public int getLineType()
  {
    return 2;
  }

  public String getLineText()
  {
    return currentLineText_;
  }

    private boolean isUndeclaredVariableNode( Node expression )
    {
    switch ( expression.getType() )
    {
      case 3 :
      case 21 :
        String  variableName = expression.getTrimString();
        VariableRecord v = VariableList.getCurrentVariableList().getRecord( variableName );
        if ( v == null )
          return true;
        if ( v.definitionState_ == 0 )
          return true;
    }
    return false;
  }

  private void getUndeclaredVariables( Node expression )
  {
    if ( isUndeclaredVariableNode( expression ) )
      list_.pushToBottom( expression );

    switch ( expression.getType() )
    {
      case 3 :
      case 21 :
        // Don't continue looking at children if this node is a variable.
        return;
    }

    if ( expression.getLeftChild() != null )
      getUndeclaredVariables( expression.getLeftChild() );

    if ( expression.getRightChild() != null )
      getUndeclaredVariables( expression.getRightChild() );
  }

}
