/*
 * Exposes one static entry point that simply runs Maker.init().
 */
package com.lanvetix.q.export;

import com.lanvetix.q.QObject;

public class ExportInitializer extends QObject {

  public static void init() {
    Maker.init();
  }
}
