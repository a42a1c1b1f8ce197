package com.lanvetix.q.cat;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.List;

/** This class manages bookmarks used to inform the system that the implicit tool associated
  * with a line has changed.
  */

public class ToolChangeList extends QObject {
  
  /**
   * Null until init() runs, so push fails before then.
   */
  private static List list_;

  /** Static class init */
  static void init() {
    list_ = new List();
  }
  
  /**
   * Only the line is kept. Its position is computed on pop, so edits made between push and pop are
   * reflected.
   */
  static void push(Bookmark originalBookmark) {
    Bookmark snapshotBookmark = new Bookmark(originalBookmark.catalog_);
    snapshotBookmark.endNode_ = originalBookmark.endNode_;
    list_.push(snapshotBookmark);
  }
  
  /** Pops a snapshot and refreshes it to the current position of its line.
    * If there is no snapshot on the list then returns null. */
  public static Bookmark pop() {
    Bookmark snapshotBookmark = (Bookmark)list_.pop();
    if (snapshotBookmark != null) snapshotBookmark.refresh();
    return snapshotBookmark;
  }
  
}
