package com.lanvetix.q.model;

import com.lanvetix.q.QObject;

// A ConverterRecord represents a unit of measure used in unit conversion.

class ConverterRecord extends QObject
{
  // The exponent of this unit.
  int  power_;

   // The name of the unit.
  String  name_;
   // The name of the base unit.
  String  baseName_;
   // The ratio of this unit to its base unit.
  Value  r_;

}
