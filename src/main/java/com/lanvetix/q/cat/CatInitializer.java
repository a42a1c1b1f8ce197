package com.lanvetix.q.cat;

import com.lanvetix.q.QObject;

/** This class contains the static init function for the catalog package. */

public class CatInitializer extends QObject {

  /**
   * Must run before any tool change is pushed, since it creates the ToolChangeList storage.
   */
  public static void init() {
    ToolChangeList.init();
  }
}
