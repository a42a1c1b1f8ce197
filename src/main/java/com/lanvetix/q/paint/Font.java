/*
 * Abstract text metrics whose concrete instance comes from the platform layer through
 * getPlatformInstance.
 */
package com.lanvetix.q.paint;

import com.lanvetix.platform.PFont;
import com.lanvetix.q.QConstants;

/** Represents the appearance of text.
  */

public abstract class Font extends QConstants {

  public static Font getPlatformInstance
      (int fontIndex, boolean codeForAutomaticSizing, double scale, Style style) {
    // Each call builds a new PFont; callers such as CharSize destroy it when finished.
    return new PFont (fontIndex, codeForAutomaticSizing, scale, style);
  }

  public abstract int getAscent ();
  public abstract int getRise ();
  public abstract int getDescent ();
  public abstract int getCharWidth (int ch);
  public abstract int getStringWidth (String str);
  public abstract int getDefaultWidth ();

}
