package com.lanvetix.q.model;

import com.lanvetix.q.QObject;

/** Used internally by VariableList to link definitions and assignments, and
  * support other lookup functions neccessary for quickly determing various
  * error conditions.
  */

class VariableRecord extends QObject {

  String                name_;
  /**
   * Holds one of the three constants below.
   */
  int                   definitionState_;
    static final int DEFINITIONS_SINGLE       = 1;
    static final int DEFINITIONS_NONE         = 0;
    static final int DEFINITIONS_INCONSISTENT = -1;
  int                   definitionCount_;
  int                   assignmentCount_;
  /**
   * Non-null only in the DEFINITIONS_SINGLE state.
   */
  VariableDefinition              definition_;
  /**
   * Non-null only while assignmentCount_ is exactly one.
   */
  VariableAssignment              assignment_;

}
