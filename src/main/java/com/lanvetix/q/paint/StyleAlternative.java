/*
 * Creates platform font alternatives, pairing a font index with a font name.
 */
package com.lanvetix.q.paint;

import com.lanvetix.platform.PStyleAlternative;
import com.lanvetix.q.QObject;

public class StyleAlternative extends QObject {

  public static StyleAlternative getPlatformInstance (int fontIndex, String fontName) {
    return new PStyleAlternative (fontIndex, fontName);
  }

}
