/*
 * Holds the highlighted part of a tile, either as one rectangle grown by merge or as a list of
 * rectangles, and paints the tile clipped to each one. wrap splits the single rectangle along
 * wrapped lines into a list, and shift moves every rectangle by an offset. Once a list exists, it
 * is the only form the accessors, shift and destroy use.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.List;

public class SelectionArea extends QConstants {
   /**
    * Height of the underscore bar set by resetUnder.
    */
   private static final int UNDER_BAR_HEIGHT = 5;
   private SelectionRectangle r_;
   private List a_;
   private Tile tile_;
   private int yb_;  //baseline of tile

   /**
    * Single-rectangle form; the rectangle is filled by later merge calls.
    */
   SelectionArea(Tile tile, int yb) {
      tile_ = tile;
      yb_ = yb;
      r_ = new SelectionRectangle();
   }

   /**
    * List form; this area takes ownership of the rectangles, and destroy frees each one.
    */
   SelectionArea(Tile tile, int yb, List selectionRectangles) {
      tile_ = tile;
      yb_ = yb;
      a_ = selectionRectangles;
   }

   public void destroy() {
      if (a_ != null) {
         a_.destroyAllElements();
         a_.destroy();
      } else {
         r_.destroy();
      }
      super.destroy();
   }

   public int getRectangleCount() {
      if (a_ != null) {
         return a_.size();
      }
      return 1;
   }

   public SelectionRectangle getRectangle(int i) {
      if (a_ != null) {
         return (SelectionRectangle) (a_.getElement(i));
      }
      return r_;
   }

   void merge(int x, int y, int h) {
      r_.merge(x, y, h);
   }

   //cut up the rectangle with the wrapped lines
   //to form an array of rectangles
   void wrap(Wrapper w) {
      a_ = new List();
      for (int j = 0; j < w.getLineCount(); ++j) {
         WrapLine wl = w.getLine(j);
         // Lines are scanned in order: lines ending at or before the selection are skipped, and
         // the loop stops at the first line starting at or after its right end.
         if (wl.x_ + wl.width_ <= r_.x_) {
            continue;
         }
         if (wl.x_ >= r_.x_ + r_.width_) {
            break;
         }
         SelectionRectangle r = new SelectionRectangle();
         a_.push(r);
         // Each overlap is clipped to the line horizontally and to its ascent and descent
         // vertically; then x becomes relative to the line start and y is moved to the line's y. A
         // selection from x 10 with width 50 over a line from 0 with width 40 gives x 10 and width
         // 30.
         r.x_ = IntUtils.max(r_.x_, wl.x_);
         r.width_ = IntUtils.min(r_.x_ + r_.width_, wl.x_ + wl.width_) - (r.x_);
         r.y_ = IntUtils.max(r_.y_, -wl.ascent_);
         r.height_ = IntUtils.min(r_.y_ + r_.height_, wl.descent_) - (r.y_);
         r.x_ -= wl.x_;
         r.y_ += wl.y_;
      }
      r_.destroy();
   }

   //convert from absolute location coordinates
   //to local location relative coordinates
   void shift(int x, int y) {
      if (a_ != null) {
         for (int j = 0; j < a_.size(); ++j) {
            SelectionRectangle r = getRectangle(j);
            r.x_ -= x;
            r.y_ -= y;
         }
      } else {
         r_.x_ -= x;
         r_.y_ -= y;
      }
   }

   /*
    Paints the tile clipped to each non-empty selection rectangle.
    */
   public void doPaint(Graphics g, int x) {
      // The tile is painted once for each non-empty rectangle, clipped to it, and the clip is
      // cleared after each pass.
      for (int i = 0; i < getRectangleCount(); ++i) {
         SelectionRectangle r = getRectangle(i);
         if (r.isEmpty()) {
            continue;
         }
         g.setSelectionClip(x, r.getX(), r.getY(), r.getWidth(), r.getHeight());
         tile_.doPaint(g, yb_);
         g.clearSelectionClip();
      }
   }

   /**
    * Reset bounds when selection area is used for underscores.
    */
   public void resetUnder() {
      // Moves the top to 2 above the old bottom and makes the bar 5 tall; only the
      // single-rectangle form is changed.
      r_.y_ += (r_.height_ - 2);
      r_.height_ = UNDER_BAR_HEIGHT;
   }
}
