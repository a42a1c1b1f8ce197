package com.lanvetix.q.model;

import com.lanvetix.q.QObject;

/** Circular doubly linked list of VariableEntry objects.
  */

class VariableEntryList extends QObject {

  private int                size_;
  private VariableEntry anyVariableEntry_;

  void add (VariableEntry entry) {
    if (size_++ == 0) {
      entry.previous_ = entry;
      entry.next_     = entry;
      anyVariableEntry_ = entry;
    } else {
      // New entries are linked in right after anyVariableEntry_, keeping next_ and previous_
      // circular in both directions.
      entry.previous_ = anyVariableEntry_;
      entry.next_     = anyVariableEntry_.next_;
      VariableEntry next = entry.next_;
      entry.previous_.next_ = entry;
      next.previous_ = entry;
    }
  }

  void remove (VariableEntry entry) {
    if (--size_ == 0) {
      anyVariableEntry_ = null;
    } else {
      entry.next_.previous_                  = entry.previous_;
      // Moving anyVariableEntry_ to the following entry keeps it from ever pointing at the removed
      // one.
      entry.previous_.next_ = anyVariableEntry_ = entry.next_;
    }
  }

  int size () {
    return size_;
  }

  /** Moves anyVariableEntry_ to the next element in the list.
    * It is guaranteed to be the next entry after the one it
    * is currently set to. Repeated calls cycle through the
    * list in circular fashion.
    */
  VariableEntry getNextElement () {
    return anyVariableEntry_ = anyVariableEntry_.next_;
  }

}
