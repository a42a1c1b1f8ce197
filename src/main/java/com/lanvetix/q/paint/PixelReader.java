package com.lanvetix.q.paint;

import com.lanvetix.platform.PPixelReader;
import com.lanvetix.q.QObject;

/**
 * Provides methods for finding border limits around a character.
 */

public abstract class PixelReader extends QObject {

  public static PixelReader getPlatformInstance (int ch, Font font) {
    return new PPixelReader (ch, font);
  }

  /**
   * Pixel x runs from 0 to getWidth()-1 and y from -getRise() to getDescent()-1, with the baseline
   * at y = 0.
   */
  public abstract int getWidth ();
  public abstract int getDescent ();
  public abstract int getRise ();  // above the baseline

  /**
   * True when the pixel is inked.
   */
  public abstract boolean readPixel (int x, int y);

}
