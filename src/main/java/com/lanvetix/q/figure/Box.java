/*
 * Draws a rectangle outline from four edges in the shape's u,v frame, keeping the requested angle
 * where Ball, Circle and Ellipse force it to zero.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Box extends Shape {
  Box(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "box";
  }
  
  int getEnvelopeStyle() {
    return 5;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    // Each side is raised to at least the scale so the outline cannot collapse; the angle passes
    // through unchanged.
    width = FigureMath.max(width, getScale());
    height = FigureMath.max(height, getScale());
    super.setLocation(x, y, width, height, angle);
  }
  
  void paint(Graphics graphics, int offsetY) {
    // Edges in order: v = -1, u = -1, u = 1, v = 1, each joining two corners.
    paintSide(graphics, offsetY, -1, -1, 1, -1);
    paintSide(graphics, offsetY, -1, -1, -1, 1);
    paintSide(graphics, offsetY, 1, -1, 1, 1);
    paintSide(graphics, offsetY, -1, 1, 1, 1);
  }
  
  private void paintSide(Graphics graphics, int offsetY, int u1, int v1, int u2, int v2) {
    graphics.drawFigureLine(1, 
        getX(u1, v1), offsetY + getY(u1, v1), 
        getX(u2, v2), offsetY + getY(u2, v2));
  }
  
  /**
   * Only the outline grabs: points within 3/height of |v| = 1 or 3/width of |u| = 1, inside the
   * other extent.
   */
  boolean grab(float u, float v) {
    return ((FigureMath.abs(u) <= 1.0F && FigureMath.abs(FigureMath.abs(v) - 1.0F) <= 3.0F / getHeight()) || (
      FigureMath.abs(v) <= 1.0F && FigureMath.abs(FigureMath.abs(u) - 1.0F) <= 3.0F / getWidth()));
  }
}
