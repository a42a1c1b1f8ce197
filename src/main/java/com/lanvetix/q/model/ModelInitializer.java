package com.lanvetix.q.model;

import com.lanvetix.q.QObject;

// Initializes the model's static data.
public class ModelInitializer extends QObject
{

  /**
   * Sets up the static data of Trig, Value and Scale; run before any of them is used.
   */
  public static void init()
  {
    Trig.init();
    Value.init();
    Scale.init();
  }

  
}
