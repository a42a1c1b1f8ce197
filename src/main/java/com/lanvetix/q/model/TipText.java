/*
 * Builds the hover text for an expression string. Plain numbers and expressions that use an
 * undefined variable get null, and an expression whose units cannot be combined gets an error
 * message. Anything else gets "s = value", plus the scale text when there is one.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Parser;
import com.lanvetix.q.util.StringUtils;

// The tip text for an expression: its value and scale, or an error message.
public class TipText extends QObject
{
  // The complete tip text to be rendered.
  private String  text_;

  public TipText( String s )
  {
    if ( isNumber( s ) )
    {
      text_ = null;
      return;
    }

    // Prefixing x= makes the expression the right child of the equation under the root, which is
    // the path every later step reads.
    Node n = Parser.createTree( "x=" + s );

    if ( containsUndefinedVariable( n.getRightChild().getRightChild() ) )
    {
      text_ = null;
      n.destroy();
      return;
    }

    Scale  scale = Scale.createFromNumericalExpression( n.getRightChild().getRightChild() );
    if ( scale == null )
    {
      text_ = "Error:  Incompatible units";
      n.destroy();
      return;
    }

    Value value = CalculatorTool.evaluate( n.getRightChild().getRightChild() );
    text_ = s + " = " + value.getString();
    value.destroy();

    String scaleText = scale.getString();
    if ( scaleText != null )
      text_ = text_ + " " + scaleText;
    scale.destroy();

    n.destroy();
  }

  public void destroy()
  {
    super.destroy();
  }


  public String getTipText()
  {
    return text_;
  }


  private boolean containsUndefinedVariable( Node expression )
  {
    // Type 7 nodes are looked up by their text and type 21 nodes by their generated string. Either
    // counts as undefined when there is no record or no definition, and neither has its children
    // examined.
    if ( expression.getType() == 7 )
    {
      VariableList vl = VariableList.getCurrentVariableList();
      VariableRecord v = vl.getRecord( expression.getText() );
      return v == null || v.definition_ == null;
    }

    if ( expression.getType() == 21 )
    {
      VariableList vl = VariableList.getCurrentVariableList();
      VariableRecord v = vl.getRecord( expression.generateString() );
      return v == null || v.definition_ == null;
    }

    if ( ( expression.getLeftChild() != null && containsUndefinedVariable( expression.getLeftChild() ) ) )
      return true;

    // The right child of a type 25 node is skipped, so only its left operand is checked.
    if ( expression.getType() != 25 && expression.getRightChild() != null && containsUndefinedVariable( expression.getRightChild() ) )
      return true;

    return false;
  } 

  /**
   * Empty input has no characters to reject and counts as a number. For example, -2&-3 is
   * accepted, while 2-3 fails at its second minus sign.
   */
  private static boolean isNumber( String tipText )
  {
    // A minus sign is allowed at the start or right after an exponent marker.
    for ( int p = 0; p < tipText.length(); p++ )
    {
      int c = StringUtils.getChar( tipText, p );
      switch ( c )
      {
      case '0' :
      case '1' :
      case '2' :
      case '3' :
      case '4' :
      case '5' :
      case '6' :
      case '7' :
      case '8' :
      case '9' :
      case ']' :
      case '.' :
      case '&' :
        break;
      case '-':
        if (p == 0 || (StringUtils.getChar(tipText, p - 1) == '&'))
          break;
        return false;
      default :
        return false;
      }
    }
    return true;
  }
}
