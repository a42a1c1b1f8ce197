/*
 * Caches measured CharSize objects for one Style so repeated size queries skip the costly pixel
 * scan; each lookup walks the list in order and, on a miss, measures a new entry and pushes it.
 */
package com.lanvetix.q.paint;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.List;

/** Stores a cache of CharSize objects for quick access.
  */

class CharSizeCache extends QObject {

  private static final int CACHE_SIZE = 20;

  private Style style_;
  private List    list_;

  CharSizeCache (Style style) {
    style_ = style;
    list_ = new List (CACHE_SIZE);
  }


  public void destroy () {
    list_.destroyAllElements();
    list_.destroy();
    super.destroy();
  }


  /** Returns a CharSize at the given scale. */
  
  CharSize getCharSizeByScale (int ch, int fontIndex, double scale) {
  
    for (int i = 0; i < list_.size(); i ++) {
      CharSize entry = (CharSize) list_.getElement (i);
      // Scale is compared by exact double equality, so a scale computed slightly differently
      // measures a new entry.
      if (ch == entry.getChar() &&
          fontIndex == entry.getfontIndex() &&
          scale == entry.getScale()) {
        return entry;
      }
    }
    
    CharSize entry = new CharSize (ch, style_, fontIndex, scale);
    list_.pushNoGrow (entry);
    return entry;
    
  }
  
  
  /** Returns a CharSize at the given height. */
  
  CharSize getCharSizeByHeight (int ch, int fontIndex, int rqHeight, double scale) {
  
    for (int i = 0; i < list_.size(); i ++) {
      CharSize entry = (CharSize) list_.getElement (i);
      // Scale is not compared here because it only seeds the height search; entries built by scale
      // can also match, since their requested height equals their measured height.
      if (ch == entry.getChar() &&
          fontIndex == entry.getfontIndex() &&
          rqHeight == entry.getRqHeight()) {
        return entry;
      }
    }
    
    CharSize entry = new CharSize (ch, style_, fontIndex, rqHeight, scale);
    list_.pushNoGrow (entry);
    return entry;
    
  }

}
