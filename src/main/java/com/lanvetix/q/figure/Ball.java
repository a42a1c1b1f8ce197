package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

/**
 * Draws a filled disc; setLocation makes width and height equal and the angle zero, so grab can
 * test the unit disc.
 */
class Ball extends Shape {
  Ball(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "ball";
  }
  
  int getEnvelopeStyle() {
    return 3;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    width = FigureMath.max(width, getScale());
    height = FigureMath.max(height, getScale());
    // Each side is raised to the scale, then both become their mean: 30 by 10 with scale 5 gives
    // 20 by 20.
    super.setLocation(x, y, (width + height) / 2.0F, (width + height) / 2.0F, 0.0F);
  }
  
  void paint(Graphics graphics, int offsetY) {
    graphics.fillFigureCircle(1, getX(-1.0F, -1.0F), offsetY + getY(-1.0F, -1.0F), getWidth(), getHeight());
  }
  
  boolean grab(float u, float v) {
    return (u * u + v * v <= 1.0F);
  }
}
