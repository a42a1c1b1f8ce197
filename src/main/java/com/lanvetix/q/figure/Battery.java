/*
 * Draws a battery symbol: two leads along the axis meeting a long plate at -plate and a short
 * plate at +plate, with the height fixed and the width bounded below by the scale.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Battery extends Shape {
  private static final float W = 4.5F;
  
  private static final float C = 1.4F;
  
  private static final float D = 0.8F;
  
  private static final float E = 0.6F;
  
  Battery(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "battery";
  }
  
  int getEnvelopeStyle() {
    return 1;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    height = 2.8F * getScale();
    super.setLocation(x, y, FigureMath.max(width, 4.5F * getScale()), height, angle);
  }
  
  void paint(Graphics graphics, int offsetY) {
    // Plate offset in u is 0.8 scale over width; scale 10 and width 45 give about 0.18.
    float plate = 0.8F * getScale() / getWidth();
    graphics.drawFigureLine(1, 
        getX(1.0F, 0.0F), offsetY + getY(1.0F, 0.0F), 
        getX(plate, 0.0F), offsetY + getY(plate, 0.0F));
    graphics.drawFigureLine(1, 
        getX(-1.0F, 0.0F), offsetY + getY(-1.0F, 0.0F), 
        getX(-plate, 0.0F), offsetY + getY(-plate, 0.0F));
    graphics.drawFigureLine(1, 
        getX(-plate, 1.0F), offsetY + getY(-plate, 1.0F), 
        getX(-plate, -1.0F), offsetY + getY(-plate, -1.0F));
    // The short plate reaches only 0.6 of the half-height, while the one at -plate spans it fully.
    graphics.drawFigureLine(1, 
        getX(plate, 0.6F), offsetY + getY(plate, 0.6F), 
        getX(plate, -0.6F), offsetY + getY(plate, -0.6F));
  }
  
  boolean grab(float u, float v) {
    float plate = 0.8F * getScale() / getWidth();
    u = FigureMath.abs(u);
    v = FigureMath.abs(v);
    // Grabbed between the plates at any height, or along the leads within 4/height of the axis.
    return (u <= plate && v <= 1.0F) || (u <= 1.0F && v <= 4.0F / getHeight());
  }
}
