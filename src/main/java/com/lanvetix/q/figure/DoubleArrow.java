/*
 * Draws a line with a filled triangular head at each end, the heads mirrored about u = 0.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class DoubleArrow extends Shape {
  DoubleArrow(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "doublearrow";
  }
  
  int toolbarAngle() {
    return 45;
  }
  
  int getEnvelopeStyle() {
    return 1;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    height = 1.5F * getScale();
    // Width of at least 2.5 scale keeps each head base, at ±(1 - 2 scale/width), at |u| ≥ 0.2 so
    // the heads never cross.
    super.setLocation(x, y, FigureMath.max(width, 2.5F * getScale()), height, angle);
  }
  
  void paint(Graphics graphics, int offsetY) {
    // With scale 10 and width 25 the shaft ends at ±0.6 and the heads start at ±0.2.
    float u = 1.0F - getScale() / getWidth();
    graphics.drawFigureLine(1, 
        getX(-u, 0.0F), offsetY + getY(-u, 0.0F), 
        getX(u, 0.0F), offsetY + getY(u, 0.0F));
    u = 1.0F - 2.0F * getScale() / getWidth();
    float v = getScale() / getHeight();
    graphics.fillFigureTriangle(1, 
        getX(-u, v), offsetY + getY(-u, v), 
        getX(-u, -v), offsetY + getY(-u, -v), 
        getX(-1.0F, 0.0F), offsetY + getY(-1.0F, 0.0F));
    graphics.fillFigureTriangle(1, 
        getX(u, v), offsetY + getY(u, v), 
        getX(u, -v), offsetY + getY(u, -v), 
        getX(1.0F, 0.0F), offsetY + getY(1.0F, 0.0F));
  }
  
  boolean grab(float u, float v) {
    return (FigureMath.abs(u) <= 1.0F && (FigureMath.abs(v) <= 4.0F / getHeight() || FigureMath.abs(u) >= 1.0F - 2.0F * getScale() / getWidth()));
  }
}
