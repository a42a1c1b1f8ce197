/*
 * Holds one catalog line as a tree leaf: its text without the box prefix, its type, its tile and
 * its per-line flags. Its character count and checksums are fixed at construction, while its
 * height is recomputed from the tile and the table header flag.
 */
package com.lanvetix.q.cat;

import com.lanvetix.q.mathtext.Tile;
import com.lanvetix.q.model.VariableAssignment;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;

/** This class represents an equation line or text paragraph in the catalog. */

class EndNode extends CatalogNode {
  
  /** Current style and pageWidth used when re-building the tile after a change in either. */
  private Style style_;
  private int pageWidth_;
  
  /** The text of the line. */
  private String s_;
 
  /** Line type code. */
  private int lineType_;
  
  /** Tile representation of the line. */
  private Tile tile_;
  
  /** True if the line is boxed. */
  boolean isBoxed_;
  
  /** If true the tableHeader flag of this line is set. */
  boolean hasTableHeader_;
  
  /** Implicit tool associated with line, -1=none. */
  int toolIndex_;
  
  /** Variable assignment storage. */
  VariableAssignment variableAssignment_;

  EndNode(int lineType, String s) {
    lineType_ = lineType;
    if (s.length() > 0 && StringUtils.getChar(s, 0) == Catalog.BOX_PREFIX_CHAR) {
      s_ = StringUtils.substrToEnd(s, 1);
      isBoxed_ = true;
    } else {
      s_ = s;
    }
    // A type-3 line counts two positions whatever its text, matching the one-character "@" its
    // bookmarks carry.
    if (lineType == 3) {
      charCount_ = 2;
    } else {
      charCount_ = s_.length()+1;
    }
    lineCount_ = 1;
    toolIndex_ = -1;
    // Seeded with the line type and run over the unstripped string, so boxing changes both; e.g.
    // type 1 with character codes 5 and 7 takes checksum1 through 1, 6, 13 and checksum2 through
    // 1, 7, 20.
    checksum1_ = checksum2_ = lineType_;
    for (int i=0; i<s.length(); i++) {
      checksum1_ += StringUtils.getChar(s, i);
      checksum2_ += checksum1_;
    }
  }

  public void destroy() {
    if (tile_ != null) tile_.destroy();
    if (variableAssignment_ != null) variableAssignment_.destroy();
    super.destroy();
  }

  EndNode getEndNodeFromPos(int pos) {
    return this;
  }
  
  EndNode getEndNodeFromY(int y) {
    return this;
  }
  
  void getEndNodesAndDestroyBranchNodes(List list) {
    list.pushToBottom(this);
  }

  CatalogNode insertLine(int pos, EndNode newEndNode) {
    BranchNode branchNode = new BranchNode();
    // Only pos 0 puts the new line first; any other relative pos appends it after this line.
    if (pos == 0) {
      branchNode.leftNode_  = newEndNode;
      branchNode.rightNode_ = this;
    } else {
      branchNode.leftNode_  = this;
      branchNode.rightNode_ = newEndNode;
    }
    branchNode.leftNode_.parent_  = branchNode;
    branchNode.rightNode_.parent_ = branchNode;
    branchNode.update();
    return branchNode;
  }
  
  CatalogNode removeLine(int pos2) {
    return null;
  }

  void fillBookmark(Bookmark bookmark) {
    bookmark.text_ = s_;
    bookmark.s_ = (lineType_ == 3)? "@" : s_;
    bookmark.endNode_ = this;
    bookmark.lineType_ = lineType_;
    // Zero because a leaf does not know its place in the tree; Catalog.fillBookmarkFromEndNode
    // adds the offsets.
    bookmark.pos_ = 0;
    bookmark.y_ = 0;
    bookmark.tile_ = tile_;
    bookmark.toolIndex_    = toolIndex_;
    bookmark.hasTableHeader_ = hasTableHeader_;
    bookmark.height_ = height_;
    bookmark.isBoxed_ = isBoxed_;
  }

  void rebuildTiles(Style style, int pageWidth) {
    style_ = style;
    pageWidth_ = pageWidth;
    if (tile_ != null) tile_.destroy();
    int margin = style_.getStyleParam(0);
    // The tile gets the page width less both margins; e.g. 600 with margin 20 gives 560.
    int tilePageWidth = pageWidth_ - 2*margin;
    tile_ = Tile.createInstance(s_, style_, lineType_, margin, tilePageWidth);
    computeHeight();
  }
  
  private void computeHeight() {
    if (tile_ == null) return;
    height_ = tile_.getAscent() + tile_.getDescent();
    // Padding is added unless this is a type-2 line continuing a table; a header line also adds
    // the tile's header height.
    if (lineType_ != 2 || hasTableHeader_) {
      height_ += tile_.getStyle().getStyleParam(1);
    }
    if (hasTableHeader_) {
      height_ += tile_.getTableHeaderHeight();
    }
  }
  
  /**
   * Only the height is redone, from the current hasTableHeader_ flag; the tile is kept.
   */
  void updateFromPos(int pos) {
    computeHeight();
  }
  
  int getLineType() {
    return lineType_;
  }
  
  String getLineString() {
    return s_;
  }
  
}
