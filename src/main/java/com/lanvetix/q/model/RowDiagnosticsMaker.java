package com.lanvetix.q.model;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;

// Marks a row's node as erroneous when the named variable's definition is unusable.

public class RowDiagnosticsMaker extends QObject
{
  public RowDiagnosticsMaker( Node expression, String value )
  {
    VariableList vl = VariableList.getCurrentVariableList();
    VariableRecord v = vl.getRecord( value );
    // The record must exist; the flag is overwritten, so an earlier mark is cleared unless the
    // state is -1.
    expression.isError_ = ( v.definitionState_ == -1 );
  }
}
