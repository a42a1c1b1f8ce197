package com.lanvetix.q.model;

import com.lanvetix.q.QObject;

// A ScaleRecord represents a unit of measure and its exponent within a scale.

class ScaleRecord extends QObject
{
  // The exponent of this unit.
  int  power_;

   // The name of the unit.
  String  name_;


}
