/*
 * Draws a straight arrow, a line shaft and a filled triangular head, in the shape's u,v frame with
 * the tail at u = -1 and the tip at u = 1, sized from the figure's scale.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Arrow extends Shape {
  Arrow(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "arrow";
  }
  
  int toolbarAngle() {
    return 45;
  }
  
  int getEnvelopeStyle() {
    return 1;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    // Height is fixed at 1.5 scale and width is kept at least that, so scale 10 gives height 15
    // whatever was dragged.
    height = 1.5F * getScale();
    super.setLocation(x, y, FigureMath.max(width, height), height, angle);
  }
  
  void paint(Graphics graphics, int offsetY) {
    float startX = getX(-1.0F, 0.0F);
    float startY = offsetY + getY(-1.0F, 0.0F);
    float u = 1.0F - getScale() / getWidth();
    graphics.drawFigureLine(1, startX, startY, getX(u, 0.0F), offsetY + getY(u, 0.0F));
    // With scale 10 and width 100 the shaft stops at u 0.9 and the head base sits at 0.8.
    u = 1.0F - 2.0F * getScale() / getWidth();
    float v = getScale() / getHeight();
    graphics.fillFigureTriangle(1, 
        getX(u, v), offsetY + getY(u, v), 
        getX(u, -v), offsetY + getY(u, -v), 
        getX(1.0F, 0.0F), offsetY + getY(1.0F, 0.0F));
  }
  
  boolean grab(float u, float v) {
    return (FigureMath.abs(u) <= 1.0F && (FigureMath.abs(v) <= 4.0F / getHeight() || u >= 1.0F - 2.0F * getScale() / getWidth()));
  }
}
