/*
 * Draws a circular arc whose chord spans the width and whose bulge is the height; setLocation
 * caches diameter, radius, center offset and half-sweep, which paint and grab read, so it must run
 * before either.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Curve extends Shape {
  private float diameter;
  
  private float radius;
  
  private float centerOffset;
  
  private float halfAngle;
  
  Curve(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "curve";
  }
  
  int toolbarAngle() {
    return 45;
  }
  
  int getEnvelopeStyle() {
    return 2;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    width = FigureMath.max(width, getScale());
    // Height is capped at half the width, where the arc is a semicircle, and kept at least 1.
    height = FigureMath.max(FigureMath.min(height, width / 2.0F), 1.0F);
    super.setLocation(x, y, width, height, angle);
    // Chord w and bulge h give diameter w²/(4h) + h; w 40 and h 10 give 50, radius 25,
    // centerOffset 4.
    this.diameter = getWidth() * getWidth() / (4.0F * getHeight()) + getHeight();
    this.radius = this.diameter / 2.0F;
    this.centerOffset = this.diameter / getHeight() - 1.0F;
    this.halfAngle = FigureMath.getAngle(this.radius - getHeight(), getWidth() / 2.0F);
  }
  
  void paint(Graphics graphics, int offsetY) {
    graphics.drawFigureArc(1, 
        getX(0.0F, this.centerOffset) - this.radius, offsetY + getY(0.0F, this.centerOffset) - this.radius, this.diameter, this.diameter, 
        getAngle() + 270.0F - this.halfAngle, 2.0F * this.halfAngle);
  }
  
  boolean grab(float u, float v) {
    // The base grab must pass before distance from the center is tested against radius ± 2.
    if (!super.grab(u, v))
      return false; 
    float dx = getX(u, v) - getX(0.0F, this.centerOffset);
    float dy = getY(u, v) - getY(0.0F, this.centerOffset);
    float distSq = dx * dx + dy * dy;
    return (distSq >= (this.radius - 2.0F) * (this.radius - 2.0F) && distSq <= (this.radius + 2.0F) * (this.radius + 2.0F));
  }
}
