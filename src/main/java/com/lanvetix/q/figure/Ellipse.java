/*
 * Draws an ellipse outline with the angle forced to zero; grab scales a fixed tolerance separately
 * by width and height to test nearness to the outline.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Ellipse extends Shape {
  Ellipse(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "ellipse";
  }
  
  int getEnvelopeStyle() {
    return 4;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    width = FigureMath.max(width, getScale());
    height = FigureMath.max(height, getScale());
    super.setLocation(x, y, width, height, 0.0F);
  }
  
  void paint(Graphics graphics, int offsetY) {
    graphics.drawFigureArc(1, getX(-1.0F, -1.0F), offsetY + getY(-1.0F, -1.0F), getWidth(), getHeight(), 0.0F, 360.0F);
  }
  
  boolean grab(float u, float v) {
    // Tolerance is 3 over each extent; width 60 gives 0.05 in u.
    float tolU = 3.0F / getWidth();
    float tolV = 3.0F / getHeight();
    float absU = FigureMath.abs(u);
    float absV = FigureMath.abs(v);
    float outerU = absU + tolU;
    float outerV = absV + tolV;
    // points still inside after moving outward by the tolerance are off the outline
    if (outerU * outerU + outerV * outerV < 1.0F)
      return false; 
    // Pulling the point inward by the tolerance, clamped at zero, and landing inside the unit
    // circle places it within the band.
    absU = FigureMath.max(0.0F, absU - tolU);
    absV = FigureMath.max(0.0F, absV - tolV);
    return (absU * absU + absV * absV <= 1.0F);
  }
}
