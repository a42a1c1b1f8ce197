package com.lanvetix.q.cat;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Tile;
import com.lanvetix.q.model.VariableAssignment;

/** Objects of this class refer to a line in the catalog and hold a copy of its position
  * and data.
  * 
  * The Bookmark is implemented as a wrapper around an EndNode. For convenience, some of the EndNode
  * data is copied to the Bookmark.
  */

public class Bookmark extends QObject {

  Catalog catalog_;
  /**
   * The line this bookmark refers to. The public fields are copies taken at the last fill, and
   * later catalog edits do not change them until gotoPos, gotoY or refresh runs again.
   */
  EndNode endNode_;
  
  /** The text for an equation line.
    * s_ differs from text_ only for the pivot line. */
  public String s_;
  
  /** The text of the line, without the box prefix char. */
  public String text_;
  
  /**
   * Line type code. For type 3, s_ is "@", so s_.length()+1 equals the line's char count of 2, as
   * it does for every other type.
   */
  public int lineType_;

  /** The absolute position of this line in the catalog. */
  public int pos_;
  
  /** The absolute vertical position of this line in the catalog, measured from
    * the top of the view. */
  public int y_;
  
  /** Height of this line in pixels. */
  public int height_;
  
  /** Implicit tool associated with the line, -1 for none. */
  public int toolIndex_;
  
  /** True if the line was boxed at the time the bookmark was filled. */
  public boolean isBoxed_;
  
  /** If true the tableHeader flag of this line is set. */
  public boolean hasTableHeader_;
  
  public Tile tile_;

  Bookmark(Catalog catalog) {
    catalog_ = catalog;
  }
  
  public void gotoPos(int pos) {
    catalog_.fillBookmarkFromPos(pos, this);
  }
  
  public void gotoY(int y) {
    catalog_.fillBookmarkFromY(y, this);
  }
  
  /**
   * Re-reads the same line, so pos_ and y_ pick up where that line sits after other lines were
   * inserted or removed.
   */
  public void refresh() {
    catalog_.fillBookmarkFromEndNode(endNode_, this);
  }
  
  /**
   * Needs a filled bookmark. The previous assignment is destroyed, and clearing the assignment
   * also clears the tool index.
   */
  public void setVariableAssignment(VariableAssignment variableAssignment) {
    if (endNode_.variableAssignment_ != null) {
      endNode_.variableAssignment_.destroy();
    }
    endNode_.variableAssignment_ = variableAssignment;
    if (variableAssignment == null) {
      setToolIndex(-1);
    }
  }
  
  /**
   * Only an actual change is recorded, as a snapshot on ToolChangeList.
   */
  public void setToolIndex(int toolIndex) {
    if (endNode_.toolIndex_ == toolIndex) return;
    endNode_.toolIndex_ = toolIndex;
    toolIndex_ = toolIndex;
    ToolChangeList.push(this);
  }

}
