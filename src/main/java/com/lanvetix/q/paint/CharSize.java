package com.lanvetix.q.paint;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.IntUtils;

/**
 * CharSize objects help keep track of the true size of a character
 * matching an arbitrary on-screen height.
 */

class CharSize extends QObject {

  private int ch_;
  private int fontIndex_;
  private int rqHeight_;
  private int height_;
  private int ascent_;
  private int width_;
  private double scale_;


  /** Measures the true pixel bounds of the character at the given scale.
    * The bounds are scanned at successively doubled scales, starting from
    * a scale small enough to scan, and narrowed at each step.
    */

  CharSize (int ch, Style style, int fontIndex, double scale) {
    ch_ = ch;
    fontIndex_ = fontIndex;
    scale_ = scale;

    // Bounds are kept in unscaled units, pixels divided by scale, so they carry over when the
    // scale doubles; the first pass clamps them to the reader's extent.
    double dwn =  10000;  // bottom
    double rgt =  10000;  // right
    double up  = -10000;  // top
    double lft =      0;  // left

    Font font = Font.getPlatformInstance (fontIndex, false, scale, style);

    // 8722 is the Unicode minus sign; scanning one middle column measures only its bar, and width_
    // stays zero for it.
    if (ch_ == 8722) {
      // minus sign: only the middle column is scanned
      lft = rgt = font.getCharWidth (ch) / 2 / scale;
    }

    int iters = 1;
    // Halve the scale until rise plus descent is at most 50 pixels, adding one pass per halving;
    // the scale then doubles after each pass.
    while (font.getRise() + font.getDescent() > 50) {
      iters ++;
      scale = scale / 2;
      font.destroy();
      font = Font.getPlatformInstance (fontIndex, false, scale, style);
    }

    while (iters-- > 0) {
      PixelReader pixelReader = PixelReader.getPlatformInstance (ch, font);

      // Both edges round down so that the previous bounds, rescaled, land on inked pixel columns.
      int left    = IntUtils.max (0,                       roundDown (lft * scale));
      int right   = IntUtils.min (pixelReader.getWidth()-1,   roundDown (rgt * scale));  // yes we do want to round down in both cases here!
      int top     = IntUtils.max (- pixelReader.getRise(),    roundDown (up * scale ));
      int bottom  = IntUtils.min (pixelReader.getDescent()-1, roundDown (dwn * scale));

      // shrink the columns, grow the rows to cover any ink, then shrink the rows
      while (left  < right   && isBlank (pixelReader, left, left, top, bottom)) left  ++;
      while (right > left    && isBlank (pixelReader, right, right, top, bottom)) right --;
      while (top   > -pixelReader.getRise() && ! isBlank (pixelReader, left, right, top-1, top)) top --;
      while (bottom < pixelReader.getDescent()-1 && ! isBlank (pixelReader, left, right, bottom, bottom+1)) bottom ++;

      while (top   < bottom && isBlank (pixelReader, left, right, top, top   )) top ++;
      while (bottom > top   && isBlank (pixelReader, left, right, bottom, bottom)) bottom --;

      // left..right and top..bottom are now the inclusive inked box in pixels; the +1 turns the
      // far edges into exclusive bounds.
      lft = ( left  )/ scale;
      rgt = (right + 1)/ scale;
      up  = ( top   )/ scale;
      dwn = (bottom + 1)/ scale;

      font.destroy();
      pixelReader.destroy();

      // After the last pass, scale is double the final scanned scale, and the font built here is
      // only destroyed.
      scale = scale * 2;
      font = Font.getPlatformInstance(fontIndex, false, scale, style);
    }

    if (ch_ != 8722) {
      width_ =  roundUp (rgt * scale_);
    }

    // up is negative above the baseline, so negating it gives a positive ascent; height spans from
    // the top edge to the bottom edge.
    ascent_ = -roundDown (up * scale_);  // will result in a positive number
    height_ =  roundUp  (dwn * scale_) + ascent_;

    // A size measured by scale records its own height as the requested one, so height lookups in
    // the cache can reuse it.
    rqHeight_ = height_;
    font.destroy();

  }



  /** Iterates on scale automatically to get the desired height size. At the
    * conclusion of the loop, all fields will be set to the correct values as
    * determined from the variable height constructor argument.
    */

  CharSize (int ch, Style style, int fontIndex, int rqHeight, double scale) {
    ch_ = ch;
    fontIndex_ = fontIndex;
    rqHeight_ = rqHeight;
    scale_ = scale;

    double lowScalePass  = scale_;
    double highScalePass = scale_;
    // The sentinels 0 and 10000 mean heights of 0 or at least 10000 can never be recorded as
    // passes.
    int    lowHeightPass = 0;     // 0 means there has been no low pass yet
    int    highHeightPass = 10000;  // 10000 means there has been no high pass yet

    // Shrink by 0.8 until a height falls below the target, grow by 1.2 until one exceeds it, then
    // bisect between the closest passes.
    for (;;) {
      if (lowHeightPass == 0) {  // no low pass yet
        scale_ = 0.8 * scale_;  // try lower
      } else if (highHeightPass == 10000) {  // no high pass yet
        scale_ = 1.2 * scale_;  // try higher
      } else {
        scale_ = (lowScalePass + highScalePass)/2;  // bisect between the closest passes
      }
      CharSize stuff = new CharSize (ch, style, fontIndex, scale_);
      height_   = stuff.getHeight();
      ascent_   = stuff.getAscent();
      width_    = stuff.getWidth();
      stuff.destroy();
      if (height_ == rqHeight_) {
        return;
      } else if (height_ < rqHeight_ &&  // that works, but could do better
                 height_ > lowHeightPass) {
        lowScalePass  = scale_;
        lowHeightPass = height_;
      } else if (height_ > rqHeight_ &&  // that works, but could do better
                 height_ < highHeightPass) {
        highScalePass  = scale_;
        highHeightPass = height_;
      } else if (lowHeightPass != 0 && highHeightPass != 10000) {
        return;  // no closer pass found
      }
    }

  }



  int getChar () {
    return ch_;
  }


  int getfontIndex () {
    return fontIndex_;
  }


  int getRqHeight () {
    return rqHeight_;
  }


  int getHeight () {
    return height_;
  }


  int getAscent () {
    return ascent_;
  }


  int getWidth () {
    return width_;
  }


  double getScale () {
    return scale_;
  }


  /**
   * Adds 0.9, so 2.05 gives 2 and 2.15 gives 3; fractions under 0.1 are dropped.
   */
  private int roundUp (double value) {
    if (value >= 0) {
      return (int) (value + 0.9);
    } else {
      return - roundUp (-value);
    }
  }


  /**
   * Adds 0.1, so 2.95 gives 3 and 2.85 gives 2.
   */
  private int roundDown (double value) {
    if (value >= 0) {
      return (int) (value + 0.1);
    } else {
      return - roundDown (-value);
    }
  }


  /**
   * Both ranges are inclusive; the result is true when no pixel in the box is inked.
   */
  private boolean isBlank (PixelReader pixelReader, int left, int right, int top, int bottom) {
    int x;
    int y;
    for (x = left; x <= right; x ++) {
      for (y = top; y <= bottom; y ++) {
        if (pixelReader.readPixel(x,y)) {
          return false;
        }
      }
    }
    return true;
  }


}
