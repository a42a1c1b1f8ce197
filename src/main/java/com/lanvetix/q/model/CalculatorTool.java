/*
 * Produces the lines a calculator row shows for an equation whose left side is a variable. The
 * first line is "=" followed by the formula with each variable replaced by its value. The second
 * is "=" followed by the evaluated result and the left variable's scale, and the third is empty.
 * The constructor builds every string at once, and hasMoreLines, gotoNextLine and getLineText then
 * walk them through the counter k_, which starts at 0. The static evaluate turns a node tree into
 * a Value and is also called by FormulaDiagnosticsMaker and TipText.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class CalculatorTool extends Tool
{
  String s1_;
  String s2_;
  String  s3_;


  private int k_;
  private int  n_; // Either 2 or 3.

  /**
   * Expects leftSide's right child to be an equation with both children present, because
   * getValueString also reads its left child as the variable name.
   */
  CalculatorTool( Node leftSide )
  {
    // Rows are guaranteed to contain an expression with a non-null right side.
    Node formulaExpression = leftSide.getRightChild ().getRightChild ();  // We already know this is an "="; that's what makes it a calculator.

    s1_ = "=" + getIntermediateString( formulaExpression );

    s2_ = getValueString( leftSide );
    s3_ = "";

    n_ = 3;
    // For a formula of type 3 or 21 the substituted line is dropped: the value line moves up to
    // first, the empty line becomes second, and n_ falls to 2 so only two lines are offered.
    switch ( formulaExpression.getType() )
    {
      case 3:
      case 21:
        s1_ = s2_;
        s2_ = s3_;
        n_ = 2;
        break;
    }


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
    // With n_ of 3 this holds for k_ of 0, 1 and 2, so a caller that checks first stops
    // gotoNextLine at k_ 3.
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
    // k_ from 1 to 3 selects a built string, while k_ of 0 gives null, so gotoNextLine must run
    // before the first read.
    switch ( k_ )
    {
      case 1 : return s1_;
      case 2 : return s2_;
      case 3 : return s3_;
    }
    return null;
  }

  private static Value getValueFromName( String name )
  {
    return getValueFromVariableRecord( VariableList.getCurrentVariableList().getRecord( name ) );
  }

  /**
   * A missing record or definitionState_ of -1 is unknown. A definition whose constant state is -1
   * is unknown and one whose state is 1 gives its constant. Every other case falls through, and
   * only exactly one assignment yields a value.
   */
  private static Value getValueFromVariableRecord( VariableRecord v )
  {
    if ( v == null )
      return Value.createUnknown();

    if ( v.definitionState_ == -1 )
      return Value.createUnknown();

    if ( v.definitionState_ == 1 )
      switch ( v.definition_.getConstantValueState() )
      {
      case -1 :
        return Value.createUnknown();
      case 1 :
        return v.definition_.getConstantValue();
      }

    if ( v.assignmentCount_ == 1 )
      return v.assignment_.getValue();

    return Value.createUnknown();
  }

  /**
   * Recurses over the tree and combines the children's Values by node type. Types 8 and 9 pass
   * through to a single child, and any type not listed yields an error Value.
   */
  static Value evaluate( Node expression )
  {
    switch ( expression.getType() )
    {
      case 3:
      case 7:
      case 21:
        return getValueFromName( expression.getTrimString() );
      case 5:
        return Value.createFromString( expression.getText() );
      case 6:
        return Value.createPi();
      case 8:
        return evaluate( expression.getRightChild() );
      case 9:
        return evaluate( expression.getLeftChild() );
      case 13:
        return Value.createAdd( evaluate( expression.getLeftChild() ), evaluate( expression.getRightChild() ) );
      case 14:
        return Value.createSubtract( evaluate( expression.getLeftChild() ), evaluate( expression.getRightChild() ) );
      case 16:
        return Value.createNegative( evaluate( expression.getRightChild() ) );
      case 17:
        return Value.createMultiply( evaluate( expression.getLeftChild() ), evaluate( expression.getRightChild() ) );
      case 18:
        return Value.createDivide( evaluate( expression.getLeftChild() ), evaluate( expression.getRightChild() ) );
      case 19:
        return Value.createSqrt( evaluate( expression.getRightChild() ) );
      case 20:
        return Value.createPower( evaluate( expression.getLeftChild() ), evaluate( expression.getRightChild() ) );
      case 22:
        return Value.createEE( evaluate( expression.getLeftChild() ), evaluate( expression.getRightChild() ) );
      case 23:
        return Value.createTrig( expression, evaluate( expression.getRightChild() ) );
      case 25:
        // Converts the left operand's value from the left expression's scale to the scale built
        // from the right child, passing null where writeIntermediateString passes its writer.
        return Scale.doConversion( evaluate( expression.getLeftChild() ), null, Scale.createFromNumericalExpression( expression.getLeftChild() ), Scale.createFromScaleExpression( expression.getRightChild() ) ) ;
      case 26:
        return Value.createAbs( evaluate( expression.getAbsChild() ) );
      default:
        return Value.createError();
    }
  }

  private static String getIntermediateString( Node expression )
  {
    StringWriter w = StringWriter.getPlatformInstance();
    writeIntermediateString( expression, null, w );
    String s = w.getString();
    w.destroy();
    return s;
  }

  /**
   * Writes the left child, then this node's own symbol or text, then the right child, so the
   * output follows infix order. For example, a type 13 node over leaves 2 and 3 writes 2, then its
   * text, then 3.
   */
  private static void writeIntermediateString( Node expression, Node parent, StringWriter w )
  {
    // Somewhat similar to Node.writeString, but slightly different.
    // Variables are replaced by their values.
    
    if ( expression.getType() == 18 )
      w.appendChar( '[' );

    // Type 21 nodes write neither child, because writeIntermediateVariableTerm produces the whole
    // term.
    if ( expression.getLeftChild() != null && expression.getType() != 21 )
    {
      // Under a conversion node, a left operand of priority 5 is wrapped in parentheses.
      if ( ( w != null ) && ( expression.getType() == 25 ) && expression.getLeftChild().getPriority() == 5 )
        w.appendChar( '(' );
      writeIntermediateString( expression.getLeftChild(), expression, w );
      if ( ( w != null ) && ( expression.getType() == 25 ) && expression.getLeftChild().getPriority() == 5 )
        w.appendChar( ')' );
    }

    switch ( expression.getType() )
    {
      case 3 :
      case 21 :
        writeIntermediateVariableTerm( w, expression, parent );
        break;
      case 16 :
      case 14 :
        w.append( "-" );
        break;
      case 19:
        w.append( StringUtils.charToString( 96 ) );
        break;
      case 22:
        w.appendChar( '&' );
        break;
      case 23:
        w.append( expression.getText() );
        if ( expression.getRightChild().getType() != 8 )
          w.appendChar( ' ' );
        break;
      case 25:
        // For a conversion, the writer goes to Scale.doConversion with an exact 1.0 and the
        // returned Value is destroyed at once. The right child is not recursed into below.
        Scale.doConversion( Value.createExact( 1.0 ), w, Scale.createFromNumericalExpression( expression.getLeftChild() ), Scale.createFromScaleExpression( expression.getRightChild() ) ).destroy();
        break;
      default:
        w.append( expression.getText() );
        break;
    }

    if ( ( expression.getRightChild() != null ) && ( expression.getType() != 21 && expression.getType() != 25 ) )
      writeIntermediateString( expression.getRightChild(), expression, w );

    switch ( expression.getType() )
    {
      case 18 :
      case 19 :
      case 20:
      case 22:
        w.appendChar( ']' );
        break;
    }
  }

  private static void writeIntermediateVariableTerm( StringWriter w, Node expression, Node parent )
  {
      String variableName = expression.getTrimString();
      VariableRecord v = VariableList.getCurrentVariableList().getRecord( variableName );

      Value value = getValueFromVariableRecord ( v );

      String intermediateString;
      // A constant definition shows its definition's own value string rather than the formatted
      // Value.
      if ( ( v.definitionState_ == 1 ) && ( v.definition_.getConstantValueState() == 1 ) )
        intermediateString = v.definition_.getValueString();
      else
        intermediateString = value.getString();

      value.destroy();

      // Parents of type 18 or 19 already write enclosing text around their operands, so only other
      // parents get parentheses. For example, a value 5 with scale m becomes (5 m) under a type 13
      // parent and 5 m under a type 18 parent.
      boolean parentHidesNeedForBrackets = false;
      if ( parent != null )
      switch ( parent.getType() )
      {
        case 18:
        case 19:
          parentHidesNeedForBrackets = true;
          break;
      }

      if ( !parentHidesNeedForBrackets )
        w.appendChar( '(' );

      w.append( intermediateString );

      if ( (v.definition_ != null) && (v.definition_.getScaleString().length() != 0) )
      {
        w.appendChar( ' ' );
        w.append( v.definition_.getScaleString() );
      }

      if ( !parentHidesNeedForBrackets )
        w.appendChar( ')' );
  }

  /**
   * Builds the value line: "=" and the evaluated formula, then a space and the left variable's
   * scale string when that is non-empty. For example, =12 m, or just =12 when the scale is empty.
   */
  private static String getValueString( Node expression )
  {
    Node formulaExpression = expression.getRightChild().getRightChild();
    Value value = evaluate( formulaExpression );
    String valueString = "=" + value.getString();
    value.destroy();


    String l = expression.getRightChild().getLeftChild().getTrimString();
    // The left variable must have a record with a definition, since its scale string is read
    // directly.
    VariableRecord lv = VariableList.getCurrentVariableList().getRecord( l );
    String scaleString = lv.definition_.getScaleString();

    if ( scaleString.length() > 0 )
      return valueString + " " + scaleString;
    else
      return valueString;
  }
}
