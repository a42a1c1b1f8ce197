package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.IntUtils;

/**
 * Keeps area that will be rendered with color fill.
 */
public class SelectionRectangle extends QObject {
   int x_;
   int y_;
   int width_;
   int height_;

   public int getX() {
      return x_;
   }

   public int getY() {
      return y_;
   }

   public int getHeight() {
      return height_;
   }

   public int getWidth() {
      return width_;
   }

   public boolean isEmpty() {
      // Zero width counts as empty even when a height is set; painting skips such rectangles.
      return width_ == 0;
   }

   /**
    * Expand bounds (in selection coordinates) based on the new character bounds.
    * 
    * @param x
    * @param y
    * @param h
    */
   void merge(int x, int y, int h) {
      // A height of 0 marks an unset rectangle. The first call leaves width at 0.
      if (height_ == 0) {
         //uninitialized (first call)
         x_ = x;
         y_ = y;
         height_ = h;
         return;
      }
      int xt = IntUtils.min(x, x_);
      int yt = IntUtils.min(y, y_);
      // Width grows only to the new x, not past it. E.g. x_ 10, width 0, then merge at x 25 gives
      // width 15.
      int widthT = IntUtils.max(x, x_ + width_) - xt;
      int heightT = IntUtils.max(y + h, y_ + height_) - yt;
      x_ = xt;
      y_ = yt;
      width_ = widthT;
      height_ = heightT;
   }
}
