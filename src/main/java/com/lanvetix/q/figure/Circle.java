package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

/**
 * Draws a circle outline; setLocation forces width and height to their mean and the angle to zero,
 * so grab needs one tolerance for both axes.
 */
class Circle extends Shape {
  Circle(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "circle";
  }
  
  int getEnvelopeStyle() {
    return 3;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    width = FigureMath.max(width, getScale());
    height = FigureMath.max(height, getScale());
    super.setLocation(x, y, (width + height) / 2.0F, (width + height) / 2.0F, 0.0F);
  }
  
  void paint(Graphics graphics, int offsetY) {
    graphics.drawFigureArc(1, getX(-1.0F, -1.0F), offsetY + getY(-1.0F, -1.0F), getWidth(), getHeight(), 0.0F, 360.0F);
  }
  
  boolean grab(float u, float v) {
    // u becomes the squared distance, v the tolerance around the outline
    u = u * u + v * v;
    v = 3.0F / getWidth();
    // Width 30 makes the tolerance 0.1, accepting squared distances from 0.81 to 1.21.
    return (u <= (1.0F + v) * (1.0F + v) && u >= (1.0F - v) * (1.0F - v));
  }
}
