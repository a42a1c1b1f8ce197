package com.lanvetix.q.model;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.Dictionary;
import com.lanvetix.q.util.ObjectArray;
import com.lanvetix.q.util.StringUtils;

/**
 * Stores a list of definitions and assignments for the current list of
 * variables of this type.  A lookup dictionary and a list of variable
 * entries for each type are compiled from these two lists.
 */

public class VariableList extends QObject {

  /**
   * Static and shared by all instances; the constructor sets it, so the static getters read the
   * most recently built list and throw NullPointerException before any list exists.
   */
  private static VariableList currentVariableList_;
  // the most recently set variable list

  public static void setCurrentVariableList (VariableList variableList) {
    currentVariableList_ = variableList;
  }

  /**
   * Changes on every add or remove, so callers can compare serials to detect any change since they
   * last looked.
   */
  public static int getCurrentSerial () {
    return currentVariableList_.serial_;
  }

  public static VariableList getCurrentVariableList () {
    return currentVariableList_;
  }

  /**
   * Also the spare room rebuild adds on top of the entry counts, so that many new names can be
   * added incrementally before the next rebuild.
   */
  private static final int RESERVE_COUNT = 12;
  // saves us having to rebuild until we have this many names

  private VariableEntryList variableDefinitionList_;
  private VariableEntryList variableAssignmentList_;

  private Dictionary      variableNameDictionary_;
  private ObjectArray     variableRecordArray_;
  // two arrays, one dictionary lookup
  // maps variable name (String) to its index,
  // which points to the corresponding VariableRecord object in the array

  private int serial_;
  // incremented with each addition or removal from the lists



  public VariableList () {
    setCurrentVariableList(this);

    variableDefinitionList_   = new VariableEntryList();
    variableAssignmentList_   = new VariableEntryList();

    variableNameDictionary_ = new Dictionary (RESERVE_COUNT);
    variableRecordArray_    = ObjectArray.getPlatformInstance (RESERVE_COUNT);
  }


  public void destroy () {
    variableDefinitionList_.destroy();
    variableAssignmentList_.destroy();
    variableNameDictionary_.destroy();
    variableRecordArray_.destroyArrayAndAllElements();
    super.destroy();
  }



  public static boolean isCurrentVariableListEmpty () {
    // Only definitions count here; a list holding assignments alone still reports empty.
    return currentVariableList_.variableDefinitionList_.size() == 0;
    // no variable definitions in the current list
  }


  /** Returns the corresponding variable entry record, or null
    * if there are no definitions and assignments for this name.
    */

  VariableRecord getRecord (String name) {
    int index = variableNameDictionary_.lookup (name);
    if (index < 0)
      return null;
    return (VariableRecord) variableRecordArray_.getElement (index);
  }


  /** Adds a valid variable definition to the list and updates the
    * tools of assignments of that name.
    */

  void addVariableDefinition (VariableDefinition definition) {
    // The entry is linked before the incremental update so that a rebuild caused by its failure
    // already includes it.
    variableDefinitionList_.add (definition);
    if (! incrementalAddVariableDefinition (definition))
      rebuild();  // full rebuild needed for this one
    serial_ ++;
    updateTiles (definition.getName());
  }


  /** Removes a valid variable definition from the list and updates the
    * tools of assignments of that name.
    */

  void removeVariableDefinition (VariableDefinition definition) {
    // Unlinked first so that a rebuild no longer sees it.
    variableDefinitionList_.remove (definition);
    // This returns false whenever other definitions of the name remain, so such removals always
    // rebuild.
    if (! incrementalRemoveVariableDefinition (definition))
      rebuild();  // full rebuild needed for this one
    serial_ ++;
    updateTiles (definition.getName());
  }


  /** Adds a variable assignment to the list and updates the
    * tools of assignments of that name.
    */

  void addVariableAssignment (VariableAssignment assignment) {
    variableAssignmentList_.add (assignment);
    if (! incrementalAddVariableAssignment (assignment))
      rebuild();  // full rebuild needed for this one
    serial_ ++;
    updateTiles (assignment.getName());
  }


  /** Removes an variable assignment from the list and updates the
    * tools of assignments of that name.
    */

  void removeVariableAssignment (VariableAssignment assignment) {
    variableAssignmentList_.remove (assignment);
    if (! incrementalRemoveVariableAssignment (assignment))
      rebuild();  // full rebuild needed for this one
    serial_ ++;
    updateTiles (assignment.getName());
  }



  /** Adds a new record to table if necessary.
    * Returns false if there is no room for additional records.
    */

  private boolean incrementalAddVariableDefinition (VariableDefinition definition_) {

    int index = variableNameDictionary_.lookup (definition_.getName());
    VariableRecord record;
    if (index < 0) {
      // Returning false makes the caller rebuild, and rebuild sizes the table for every entry, so
      // this can never fail there.
      if (variableNameDictionary_.capacity() <= variableNameDictionary_.size())
        return false;  // out of room, terminate before we add to list
      // The record slot is the dictionary size before the add; this relies on the dictionary
      // returning this index for the new name.
      index = variableNameDictionary_.size();
      variableNameDictionary_.add (definition_.getName());
      record = new VariableRecord();
      record.name_  = definition_.getName();
      variableRecordArray_.setElement (index, record);
    } else {
      record = (VariableRecord) variableRecordArray_.getElement (index);
    }

    // Counted even in the inconsistent state, because removal uses the count to detect when no
    // definitions remain.
    record.definitionCount_ ++;

    // NONE becomes SINGLE on the first definition, SINGLE becomes INCONSISTENT on a mismatch, and
    // INCONSISTENT only resets when the count reaches zero or in a rebuild.
    switch (record.definitionState_) {
      case VariableRecord.DEFINITIONS_SINGLE:
        // check for inconsistency and disqualify if necessary
        if (! VariableDefinition.isMatch (definition_, record.definition_)) {
          record.definitionState_ = VariableRecord.DEFINITIONS_INCONSISTENT;
          record.definition_    = null;
        }
        break;
      case VariableRecord.DEFINITIONS_NONE:
        // this is the first and only definition on record for the variable
        record.definitionState_ = VariableRecord.DEFINITIONS_SINGLE;
        record.definition_      = definition_;
    }
    // else the definition state is inconsistent and might as well stay that way
    return true;
  }



  /** Clears the definition of a record if no definitions of the name remain.
    * Returns false if the name is unknown or the number of definitions
    * for the name is still positive.
    */

  private boolean incrementalRemoveVariableDefinition (VariableDefinition definition) {

    int index = variableNameDictionary_.lookup (definition.getName());
    if (index < 0)
      return false;
    VariableRecord entry = (VariableRecord) variableRecordArray_.getElement (index);

    // The remaining definitions' consistency cannot be recomputed from a count, so any positive
    // remainder is left to a rebuild.
    entry.definitionCount_ --;
    if (entry.definitionCount_ != 0)
      return false;

    // we are out of definitions of this name, so clear its record
    entry.definitionState_ = VariableRecord.DEFINITIONS_NONE;
    entry.definition_      = null;
    return true;
  }



  /** Adds a new record to table if necessary.
    * Returns false if there is no room for additional records.
    */

  private boolean incrementalAddVariableAssignment (VariableAssignment assignment_) {

    int index = variableNameDictionary_.lookup (assignment_.getName());
    VariableRecord record;
    if (index < 0) {
      if (variableNameDictionary_.capacity() <= variableNameDictionary_.size())
        return false;  // out of room, terminate before we add to list
      index = variableNameDictionary_.size();
      variableNameDictionary_.add (assignment_.getName());
      record = new VariableRecord();
      record.name_  = assignment_.getName();
      variableRecordArray_.setElement (index, record);
    } else {
      record = (VariableRecord) variableRecordArray_.getElement (index);
    }

    record.assignmentCount_ ++;

    // assignment_ is held only while exactly one assignment of the name exists.
    if (record.assignmentCount_ == 1) {
      // this is the first assignment we found for this name
      record.assignment_ = assignment_;
    } else {
      // more than one assignment, so no single assignment on record
      record.assignment_ = null;
    }
    return true;
  }


  /** Updates a record after an assignment is removed.
    * Returns false if the name is unknown or exactly one assignment
    * for the name remains.
    */

  private boolean incrementalRemoveVariableAssignment (VariableAssignment assignment) {

    int index = variableNameDictionary_.lookup (assignment.getName());
    if (index < 0)
      return false;
    VariableRecord record = (VariableRecord) variableRecordArray_.getElement (index);

    // note we never remove the dictionary entry
    record.assignmentCount_ --;

    // Names are never removed from the dictionary, so a name with no entries left keeps a record
    // until the next rebuild.
    switch (record.assignmentCount_) {
      case 1:
        return false; // the remaining single assignment is not known here
      case 0:
        record.assignment_ = null;
        break;
      default:
        // if assignment count is still greater than 1, then do nothing
    }

    return true;
  }


  /** Rebuilds the dictionary array from scratch. It is called whenever
    * an incremental update of the records fails.
    */

  private void rebuild () {

    // rebuild from scratch
    variableNameDictionary_.destroy();
    variableRecordArray_.destroyArrayAndAllElements();

    // Example: 3 definitions and 5 assignments give 20 slots, while at most 8 distinct names
    // exist, leaving 12 free.
    int size = variableDefinitionList_.size() + variableAssignmentList_.size() + RESERVE_COUNT;
    variableNameDictionary_ = new Dictionary (size);
    variableRecordArray_    = ObjectArray.getPlatformInstance (size);

    int i;
    // getNextElement advances the list cursor, so calling it size() times visits each entry
    // exactly once wherever it starts.
    for (i = 0; i < variableDefinitionList_.size(); i ++) {
      VariableDefinition variableDefinition =
          (VariableDefinition) variableDefinitionList_.getNextElement();
      // The result is ignored because the new capacity always suffices.
      incrementalAddVariableDefinition (variableDefinition);
    }

    for (i = 0; i < variableAssignmentList_.size(); i ++) {
      VariableAssignment variableAssignment =
          (VariableAssignment) variableAssignmentList_.getNextElement();
      incrementalAddVariableAssignment (variableAssignment);
    }

    // update the tools for every name
    for (i = 0; i < variableNameDictionary_.size(); i ++) {
      String name = variableNameDictionary_.getElement (i);
      updateTiles (name);
    }

  }



  /** Updates the tool states of assignments of this name if necessary. */

  private void updateTiles (String name) {

    // Null when the name is not in the dictionary, which can happen after a removal forced a
    // rebuild.
    VariableRecord entry = getRecord (name);

    if (entry == null)
      return;

    // Walks every assignment on each call and updates only those whose name matches.
    for (int i = 0; i < variableAssignmentList_.size(); i ++) {
      VariableAssignment assignment =
          (VariableAssignment) variableAssignmentList_.getNextElement();

      int newState;
      // The first matching condition wins: constant, then multiple assignments, then multiple
      // definitions, then scale mismatch.
      if (entry.definition_ != null &&
          entry.definition_.getConstantValueState() != 0) {
        // assignment to a constant
        newState = -2;
      } else if (entry.assignmentCount_ > 1) {
        // if there are multiple assignments
        newState = -3;
      } else if (entry.definitionCount_ > 1) {
        // if there are multiple definitions
        newState = -7;
      } else if (! StringUtils.compare ((entry.definition_ == null) ? "" : entry.definition_.getScaleString(), assignment.getScaleString())) {
        // the defined scale does not match the assigned one
        newState = -4;
      } else {
        newState = 2;
      }


      if (StringUtils.compare (assignment.getName(), name))
        assignment.updateTool (newState);

    }

  }




}
