package com.lanvetix.q.paint;

import com.lanvetix.platform.PStyle;
import com.lanvetix.q.QConstants;

/** Stores parameters of equation appearance, and caches the true
  * character sizes measured for it.
  */

public abstract class Style extends QConstants {

  private CharSizeCache csc_;


  /**
   * Each style owns its own cache of measured character sizes, so measurements are never shared
   * between styles.
   */
  protected Style () {
    csc_ = new CharSizeCache (this);
  }


  public static Style getPlatformInstance 
      (StyleParams params, Graphics pTemplate) {
    return new PStyle (params, pTemplate);
  }


  public abstract Style createClone ();
  /**
  * Creates a clone.
  */

  public abstract void updateGraphics (Graphics pTemplate);
  /**
  * Updates view rendering data for drawing to viewport.
  */


  public void destroy () {
    // This also destroys every cached CharSize.
    csc_.destroy();
    super.destroy();
  }


  public abstract int getStyleParam (int param);
  /**
  * Retrieves a style parameter whose nature is specified in a constant from
  * the StyleParams class.
  */



  public int getMidline (int fontIndex, double scale) {
  /**
  * Returns the vertical distance from the top of a minus sign to the natural
  * baseline of the current character style.
  */
    return csc_.getCharSizeByScale (8722, fontIndex, scale).getAscent();
  }


  public int getBarThickness (int fontIndex, double scale) {
  /**
  * Returns the height of a minus sign in pixels minus one, but at least one,
  * for the current character style.
  */
    int result = (csc_.getCharSizeByScale (8722, fontIndex, scale).getHeight()) - 1;
    // Example: a minus sign 4 pixels high gives 3; heights of 1 or 2 give 1.
    if (result <= 1)  result = 1;
    return result;  // do this to ensure minimum one pixel requirement in case of symbol too small
  }



  /**
   * The scale is only a starting guess; a cached entry of the same height is returned whatever
   * scale it was found with.
   */
  public double getScaleForHeight (int ch, int fontIndex, int height, double scale) {
  /**
  * Returns the scale factor required to make the given character have the
  * requested on-screen height.
  */
    return csc_.getCharSizeByHeight (ch, fontIndex, height, scale).getScale();
  }



  public int getTrueAscent (int ch, int fontIndex, double scale) {
  /**
  * Returns the baseline-to-top ascent for the given character measured
  * from the character's true visual height in pixels.
  */
    return csc_.getCharSizeByScale (ch, fontIndex, scale).getAscent();
  }


  public int getTrueHeight (int ch, int fontIndex, double scale) {
  /**
  * Returns the visual height for the given character measured from the
  * character's true visual height in pixels.
  */
    return csc_.getCharSizeByScale (ch, fontIndex, scale).getHeight();
  }


  /**
   * Returns 0 for the minus sign, whose width is never measured.
   */
  public int getTrueWidth (int ch, int fontIndex, double scale) {
  /**
  * Returns the width for the given character measured from the
  * character's true visual width in pixels.
  */
    return csc_.getCharSizeByScale (ch, fontIndex, scale).getWidth();
  }


  public abstract int getScrollIncrement ();
  /**
  * Returns the distance for which the screen should scroll each time the cursor
  * indexes outside the visible area.
  */

}
