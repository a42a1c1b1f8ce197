/*
 * One line of wrapped text, with its span in the source string and its box, which
 * SelectionArea.wrap uses to clip selection rectangles.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;

class WrapLine extends QObject {
   int pos_;  //first char in original string
   int length_;
   int x_;
   int y_;
   int width_;
   int ascent_;
   int descent_;

   int getPos() {
      return pos_;
   }

   int getLength() {
      return length_;
   }

   int getX() {
      return x_;
   }

   int getY() {
      return y_;
   }

   int getWidth() {
      return width_;
   }

   int getAscent() {
      return ascent_;
   }

   int getDescent() {
      return descent_;
   }
}
