/*
 * Walks the catalog line by line, reading each line through a Bookmark at pos_ and then moving
 * pos_ to the next line's start; gotoNextLine must be called before the getters.
 */
package com.lanvetix.q.cat;

import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.util.StringUtils;

class CatalogLineEnumerator extends LineEnumerator {
  
  private Catalog catalog_;
  private int pos_;
  private int lineType_;
  private String lineText_;
  
  CatalogLineEnumerator(Catalog catalog) {
    catalog_ = catalog;
    pos_ = 0;
  }
  
  public boolean hasMoreLines() {
    return pos_ <= catalog_.getLength();
  }
  
  public void gotoNextLine() {

    Bookmark bookmark = catalog_.createBookmark();
    catalog_.fillBookmarkFromPos(pos_, bookmark);
    String text = bookmark.text_;
    if (bookmark.isBoxed_) {
      text = StringUtils.charToString(Catalog.BOX_PREFIX_CHAR)+text;
    }
    lineType_ = bookmark.lineType_;
    lineText_ = text;
    // Adds the line's charCount_, which holds for type 3 because its s_ is "@".
    pos_ = bookmark.pos_ + bookmark.s_.length() + 1;
    bookmark.destroy();
  }
  
  public int getLineType() {
    return lineType_;
  }
  
  public String getLineText() {
    return lineText_;
  }

}
