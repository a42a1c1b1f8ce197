package com.lanvetix.q.model;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.mathtext.Node;

public class FormulaDiagnosticsMaker extends QConstants
{
  private int  serial_, toolIndex_;
  private boolean  containsSyntaxError_; // Set when the parser has marked a node as erroneous.
  private boolean  containsVariableUndeclared_; // Set when a variable in the formula has no declaration.
  private boolean  containsVariableBadValueOrScale_; // Set when a variable's definition has a bad value or scale.

  /**
   * First match wins: undeclared variable gives 0, syntax or bad-value errors give -1, then
   * warnings, calculator (1) and flip (6); -1 if none applies.
   */
  public FormulaDiagnosticsMaker( Node expression )
  {
    // The serial of the variable list this diagnosis was made against.
    serial_ = VariableList.getCurrentSerial();
    toolIndex_ = -1;

    // Must run first: it sets the flags read below and resets or sets isError_ on every variable
    // node.
    markUndeclaredVariables( expression );
    if ( containsVariableUndeclared_ )
    {
      toolIndex_ = 0;
      return;
    }

    if ( containsSyntaxError_ )
      return;

    if ( containsVariableBadValueOrScale_ )
      return;

    int mustWarn = mustWarn( expression );
    if ( mustWarn >= 0 )
    {
      toolIndex_ = mustWarn;
      return;
    }

    // If the left side is a variable without a value and the right side
    // can be calculated, the calculator is appropriate.
    if ( canEvaluate( expression ) )
    {
      toolIndex_ = 1;
      return;
    }

    // If the right side is a lone variable and the left side is not,
    // then the flip is appropriate.
    if ( shouldFlip( expression ) )
    {
      toolIndex_ = 6;
      return;
    }
  }

  public int getSerial()
  {
    return serial_;
  }

  public int getToolIndex()
  {
    return toolIndex_;
  }

  private void markUndeclaredVariables( Node n )
  {
    switch ( n.getType() )
    {
      case 3 :
      case 21 :
        // Cleared first so a mark from an earlier pass does not persist.
        n.isError_ = false;
        VariableList vl = VariableList.getCurrentVariableList();
        VariableRecord v = vl.getRecord( n.getTrimString() );
        if ( v == null )
        {
          containsVariableUndeclared_ = true;
          n.isError_ = true;
          return;
        }
        // State 0 also falls into the bad-value branch below; the undeclared flag wins in the
        // constructor.
        if ( v.definitionState_ == 0 )
        {
          containsVariableUndeclared_ = true;
        }
        if ( v.definitionState_ != 1 )
        {
          n.isError_ = true;
          containsVariableBadValueOrScale_ = true;
        }
        else
        {
          if ( v.definition_.getConstantValueState() == -1 )
          {
            containsVariableBadValueOrScale_ = true;
            n.isError_ = true;
          }
          if ( v.definition_.getScale() == null )
          {
            containsVariableBadValueOrScale_ = true;
            n.isError_ = true;
          }
        }
        break;
      default :
        // Non-variable nodes keep the parser's mark; it is only read here.
        if ( n.isError_ )  // The parser already marks errors for us.
          containsSyntaxError_ = true;

        if ( n.getLeftChild() != null )
          markUndeclaredVariables( n.getLeftChild() );

        if ( n.getRightChild() != null )
          markUndeclaredVariables( n.getRightChild() );
        break;
    }
  }

  private boolean canEvaluate( Node thisRowExpression )
  {
    Node equation = thisRowExpression.getRightChild();
    if ( equation == null )
      return false;

    if ( equation.getType() != 12 )
      return false;

    Node l = equation.getLeftChild();
    if ( l == null )
      return false;

    switch (l.getType() )
    {
      case 3 :
      case 21 :
        String  leftSideName = l.getTrimString();
        // No null check needed when called from the constructor: an unrecorded variable there
        // returns with index 0 before this point.
        VariableRecord  thisFormula = VariableList.getCurrentVariableList().getRecord( leftSideName );

        // The left-side variable must be defined without a constant value and never assigned.
        if ( thisFormula.definitionState_ != 1 )
          return false;
        if ( thisFormula.definition_.getConstantValueState() != 0 )
          return false;
        if ( thisFormula.assignmentCount_ != 0 )
          return false;

        Node r = equation.getRightChild();
        if ( r == null )
          return false;

        return canCalculate( r );

      default :
        return false;
    }
  }

  private boolean shouldFlip( Node thisRowExpression )
  {
    // The user has typed in a formula of the form 3=x;
    // it should be flipped to x=3.

    Node equation = thisRowExpression.getRightChild();
    if ( equation == null )
      return false;

    if ( equation.getType() != 12 )
      return false;

    Node l = equation.getLeftChild();
    if ( l == null )
      return false;

    switch (l.getType() )
    {
      case 3 :
      case 21 :
        // The variable is already on the left side.
        return false;
      default :
        Node r = equation.getRightChild();
        if ( r == null )
          return false;
        switch ( r.getType() )
        {
          case 3 :
          case 21 :
            return true;
          default :
            return false;
        }
    }
  }

  private boolean canCalculate( Node expression )
  {
    if ( expression == null )
      return false;
    switch ( expression.getType() )
    {
      // Any node of type 0, 12 or 15 anywhere in the tree makes calculation impossible.
      case 0 :
      case 12 :
      case 15 :
        return false;
      case 3 :
      case 21 :
        return hasValue( expression.getTrimString() );
      default :
        if ( expression.getLeftChild() != null )
          if ( !canCalculate( expression.getLeftChild() ) )
            return false;

        if ( expression.getRightChild() != null )
          if ( !canCalculate( expression.getRightChild() ) )
            return false;
        return true;
    }
  }

  /**
   * Same decision order as CalculatorTool.getValueFromVariableRecord, so a true result means
   * evaluate yields a known value.
   */
  private static boolean hasValue( String variableName )
  {
    VariableRecord v = VariableList.getCurrentVariableList().getRecord( variableName );

    if ( v.definitionState_ == -1 )
      return false;

    if ( v.definitionState_ == 1 )
      switch ( v.definition_.getConstantValueState() )
      {
      case -1 :
        return false;
      case 1 :
        return true;
      }

    return v.assignmentCount_ == 1;
  }

  /**
   * Returns 5 when the two sides' scales differ, 4 when their difference has type 0, otherwise -1;
   * the scale test runs before any evaluation.
   */
  private int  mustWarn( Node expression )
  {
    // The row's right child is expected to be the equation.
    Node equation = expression.getRightChild();

    if ( equation.getType() != 12 )
      return -1;

    if ( !Scale.isMatch( equation.getLeftChild(), equation.getRightChild() ) )
      return 5;

    Value difference = Value.createSubtract( CalculatorTool.evaluate( equation.getLeftChild() ), CalculatorTool.evaluate( equation.getRightChild() ) );
    
    int errorType = difference.getType() == 0 ? 4 : -1;
    difference.destroy();
    return errorType;
  }
}
