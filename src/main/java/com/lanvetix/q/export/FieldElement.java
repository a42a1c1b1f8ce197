/*
 * Holds one piece of a Field; each factory sets only one of text_ and math_, and isString and
 * isMathString report which one is non-null.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.QObject;

class FieldElement extends QObject {

  String text_;
  String math_;

  static FieldElement createTextElement(String s) {
    FieldElement tt = new FieldElement();
    tt.text_ = s;
    return tt;
  }

  static FieldElement createMathElement(String s) {
    FieldElement tt = new FieldElement();
    tt.math_ = s;
    return tt;
  }

  String getString() {
    return text_;
  }

  String getMathString() {
    return math_;
  }

  boolean isString() {
    return (text_ != null);
  }

  boolean isMathString() {
    return (math_ != null);
  }

}
