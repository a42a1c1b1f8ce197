/*
 * Stores the catalog's lines in a CatalogNode tree and translates absolute character positions and
 * view y coordinates into lines through Bookmark objects. A line covers its charCount_ positions,
 * so edits first resolve a position to its line's start. After insertLine or removeLine, the
 * hasTableHeader_ flag of the neighbouring type-2 line is recomputed from the line before it, and
 * its height is refreshed through updateFromPos. doLayout supplies the style and page width used
 * to build each line's tile.
 */
package com.lanvetix.q.cat;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.lines.LineAccumulator;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.StringUtils;

/** This class represents a catalog of mathematical text expressions. The lines in the catalog
  * are objects of class EndNode, which are arranged as the leaves of a weight-balanced
  * binary tree. The tree allows insert and delete operations on lines of text to take
  * time O(logN) instead of O(N), so that the program scales to large catalogs.
*/

public class Catalog extends QConstants {

  public final static int BOX_PREFIX_CHAR = 9473; // U+2501
  
  /** Root of the branch tree. */
  private CatalogNode root_;

  private Style style_;
  
  /** Pixel width of the paper as displayed on the screen. */
  private int pageWidth_;
  
  /** Character count and checksums recorded by resetModified, so that
    * modifications can be detected. */
  private int initCharCount_;
  
  private int initChecksum1_;
  private int initChecksum2_;
    
  private int margin_;
  
  private int vpad_;
  
  /**
   * Y of the tree's first line is margin_ less vpad_, because vpad_ is added back for most lines;
   * e.g. margin 10 and vpad 4 give top_ 6 and a first line at y 10.
   */
  private int top_;

  /** Encodes boxed line by prefixing BOX_PREFIX_CHAR. If the bool is false the
    * original string is returned. */
  public static String encodeBox(String lineText, boolean isBoxed) {
    if (isBoxed) {
      return StringUtils.charToString(BOX_PREFIX_CHAR)+lineText;
    } else {
      return lineText;
    }
  }

  /** Construct a catalog of text lines. */
  public Catalog(Style style, int pageWidth) {
    doLayout(style, pageWidth);
  }
  
  public void destroy() {
    if (root_ != null) {
      root_.destroy();
    }
    super.destroy();
  }
  
  public void doLayout(Style style, int pageWidth) {
  	
    style_ = style;
    pageWidth_ = pageWidth;
    margin_ = style_.getStyleParam(0);
    vpad_   = style_.getStyleParam(1);
    top_    = margin_ - vpad_;

    if (root_ != null) {
      root_.rebuildTiles(style_, pageWidth_);
    }
    
  }
  
  /** Records the current contents as unmodified. */
  public void resetModified() {
    if (root_ != null) {
      initCharCount_ = root_.charCount_;
      initChecksum1_ = root_.checksum1_;
      initChecksum2_ = root_.checksum2_;
    } else {
      initCharCount_ = 0;
      initChecksum1_ = 0;
      initChecksum2_ = 0;
    }
  }
  
  /**
   * Reports false whenever the character count and both checksums match the recorded values,
   * including content edited back to its recorded state.
   */
  public boolean isModified() {
  	boolean result;
  	if (root_ != null) {
      result = (initCharCount_ != root_.charCount_) || 
      		   (initChecksum1_ != root_.checksum1_) || 
      		   (initChecksum2_ != root_.checksum2_);
    } else {
      result = (initCharCount_ != 0) || 
    		   (initChecksum1_ != 0) || 
    		   (initChecksum2_ != 0);
    }
  	return result;
  }

  void fillBookmarkFromPos(int pos, Bookmark bookmark) {
    fillBookmarkFromEndNode(root_.getEndNodeFromPos(pos), bookmark);
  }
  
  void fillBookmarkFromY(int y, Bookmark bookmark) {
    fillBookmarkFromEndNode(root_.getEndNodeFromY(y-top_), bookmark);
  }
  
  void fillBookmarkFromEndNode(EndNode endNode, Bookmark bookmark) {
    endNode.fillBookmark(bookmark);
    CatalogNode catalogNode = endNode;
    BranchNode  parent;
    // Turns the leaf-relative bookmark into absolute values: each time the walk arrives from a
    // right child, the left sibling's characters and height come before the line; e.g. a right
    // child of a node whose left child holds 7 characters and 30 pixels gets pos_ 7 and y_ 30
    // before higher ancestors add theirs.
    for (;;) {
      parent = catalogNode.parent_;
      if (parent == null) break;
      if (catalogNode == parent.rightNode_) {
        bookmark.pos_ += parent.leftNode_.charCount_;
        bookmark.y_   += parent.leftNode_.height_;
      }
      catalogNode = parent;
    }
    bookmark.y_ += top_;
    // The node height includes vpad_ above such lines, so the bookmark starts below the padding
    // and reports only the rest.
    if (bookmark.lineType_ != 2 || bookmark.hasTableHeader_) {
      bookmark.y_ += vpad_;
      bookmark.height_ -= vpad_;
    }
  }

  public int getLength() {
    // Each line counts one extra position, so this is the last valid position; lines "ab" and "c"
    // give 3+2-1 = 4, and an empty catalog gives -1.
    if (root_ != null) return root_.charCount_ - 1;
    return -1;
  }
  
  public int getHeight() {
    if (root_ != null) {
      return root_.height_ + top_ + margin_;
    } else {
      return 0;
    }
  }
  
  public int getMargin() {
    if (root_ != null) {
      return margin_;
    } else {
      return 0;
    }
  }
  
  public int getTop() {
    if (root_ != null) {
      return top_;
    } else {
      return 0;
    }
  }
  
  public void insertLine(int pos, int lineType, String str) {
    
    EndNode newEndNode = new EndNode(lineType, str);
    EndNode prevEndNode;
    EndNode nextEndNode;
    
    if (root_ != null) {
      Bookmark bookmark = createBookmark();
      int lineCount = getLength();
      // Moves pos to the start of the line containing it; a pos past getLength() is used as given.
      if (pos <= lineCount) {
        fillBookmarkFromPos(pos, bookmark);
        pos = bookmark.pos_;
      }
      if (pos > 0) {
        fillBookmarkFromPos(pos-1, bookmark);
        prevEndNode = bookmark.endNode_;
      } else {
        prevEndNode = null;
      }
      if (pos <= lineCount) {
        fillBookmarkFromPos(pos, bookmark);
        nextEndNode = bookmark.endNode_;
      } else {
        nextEndNode = null;
      }
      bookmark.destroy();
    } else {
      nextEndNode = null;
      prevEndNode = null;
    }
    // A type-2 line with no type-2 line before it starts a header; the flag is set before the tile
    // is built so computeHeight counts the header.
    if (lineType == 2 && 
        (prevEndNode == null || prevEndNode.getLineType() != 2)) {
      newEndNode.hasTableHeader_ = true;
    }
    // The line now at pos will follow the new one and keeps a header only if the new line is not
    // type 2; updateFromPos runs before the insert, while pos still addresses that line.
    if (nextEndNode != null && nextEndNode.getLineType() == 2) {
      boolean hasTableHeader = nextEndNode.hasTableHeader_;
      boolean shouldHaveTableHeader = (lineType != 2);
      if (hasTableHeader != shouldHaveTableHeader) {
        nextEndNode.hasTableHeader_ = shouldHaveTableHeader;
        root_.updateFromPos(pos);
      }
    }
    
    newEndNode.rebuildTiles(style_, pageWidth_); 
    if (root_ == null) {
      root_ = newEndNode;
    } else {
      root_ = root_.insertLine(pos, newEndNode);
    }
  }
  
  public void removeLine(int lastKnownPos) {
    
    if (root_.lineCount_ == 1) {
      root_.destroy();
      root_ = null;
      return;
    }
    
    Bookmark bookmark = createBookmark();
    fillBookmarkFromPos(lastKnownPos, bookmark);
    int pos = bookmark.pos_;
    
    root_ = root_.removeLine(pos);
    // removeLine may return a former child whose parent_ still names a destroyed node.
    root_.parent_ = null;
    
    EndNode prevEndNode;
    if (pos > 0) {
      fillBookmarkFromPos(pos-1, bookmark);
      prevEndNode = bookmark.endNode_;
    } else {
      prevEndNode = null;
    }
    
    EndNode nextEndNode;
    int lineCount = getLength();
    if (pos <= lineCount) {
      fillBookmarkFromPos(pos, bookmark);
      nextEndNode = bookmark.endNode_;
    } else {
      nextEndNode = null;
    }
    
    bookmark.destroy();
    
    // After the removal, pos addresses the line that followed the removed one; it gets a header
    // unless a type-2 line now precedes it.
    if (nextEndNode != null && nextEndNode.getLineType() == 2) {
      boolean hasTableHeader = nextEndNode.hasTableHeader_;
      boolean shouldHaveTableHeader = (prevEndNode == null || prevEndNode.getLineType() != 2);
      if (hasTableHeader != shouldHaveTableHeader) {
        nextEndNode.hasTableHeader_ = shouldHaveTableHeader;
        root_.updateFromPos(pos);
      }
    }
    
  }
  
  public Exchange copy(int startPos, int endPos) {
    
    Bookmark bookmark = createBookmark();
    fillBookmarkFromPos(startPos, bookmark);
    
    Exchange result;
    // Whole lines are copied when the range runs past the start line's text, the line is type 3,
    // or a type-2 line is fully covered; otherwise a substring of that one line is returned.
    if (endPos > bookmark.pos_+bookmark.s_.length()
     || bookmark.lineType_ == 3
     || (bookmark.lineType_ == 2
        && startPos <= bookmark.pos_ 
        && endPos >= bookmark.pos_+bookmark.s_.length())) {
      LineAccumulator lineAccumulator = new LineAccumulator();
      for (;;) {
        lineAccumulator.addLine(bookmark.lineType_, encodeBox(bookmark.text_, bookmark.isBoxed_));
        // s_.length()+1 equals the line's charCount_, also for type 3 whose s_ is "@", so this is
        // the next line's start.
        int pos = bookmark.pos_ + bookmark.s_.length() + 1;
        if (pos > endPos) break;
        fillBookmarkFromPos(pos, bookmark);
      }
      result = new Exchange(lineAccumulator.getLineCollection(), true);
      lineAccumulator.destroy();
    } else {
      String s = StringUtils.substr(bookmark.s_, startPos-bookmark.pos_, endPos-bookmark.pos_);
      result = new Exchange(s);
    }
    
    bookmark.destroy();
    return result;
  }

  public LineEnumerator getLineEnumerator() {
    return new CatalogLineEnumerator(this);
  }

  public Bookmark createBookmark() {
    return new Bookmark(this);
  }
 
}
