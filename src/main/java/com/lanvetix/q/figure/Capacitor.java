/*
 * Draws a capacitor symbol: two equal plates at u = ±plate spanning the full height, each fed by a
 * lead from its end of the axis.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Capacitor extends Shape {
  private static final float W = 4.5F;
  
  private static final float C = 1.1F;
  
  Capacitor(Figure figure) {
    super(figure);
  }
  
  String getName() {
    return "capacitor";
  }
  
  int getEnvelopeStyle() {
    return 1;
  }
  
  void setLocation(float x, float y, float width, float height, float angle) {
    // Height is fixed at 2.2 scale and width at least 4.5 scale, so scale 10 gives 22 by at least
    // 45.
    height = 2.2F * getScale();
    super.setLocation(x, y, FigureMath.max(width, 4.5F * getScale()), height, angle);
  }
  
  void paint(Graphics graphics, int offsetY) {
    // Plate offset is 1.1 scale over width; scale 10 and width 45 give about 0.24.
    float plate = 1.1F * getScale() / getWidth();
    graphics.drawFigureLine(1, 
        getX(1.0F, 0.0F), offsetY + getY(1.0F, 0.0F), 
        getX(plate, 0.0F), offsetY + getY(plate, 0.0F));
    graphics.drawFigureLine(1, 
        getX(plate, 1.0F), offsetY + getY(plate, 1.0F), 
        getX(plate, -1.0F), offsetY + getY(plate, -1.0F));
    graphics.drawFigureLine(1, 
        getX(-1.0F, 0.0F), offsetY + getY(-1.0F, 0.0F), 
        getX(-plate, 0.0F), offsetY + getY(-plate, 0.0F));
    graphics.drawFigureLine(1, 
        getX(-plate, 1.0F), offsetY + getY(-plate, 1.0F), 
        getX(-plate, -1.0F), offsetY + getY(-plate, -1.0F));
  }
  
  boolean grab(float u, float v) {
    float plate = 1.1F * getScale() / getWidth();
    u = FigureMath.abs(u);
    v = FigureMath.abs(v);
    // Grabbed between the plates at any height, or within 4/height of the axis along the leads.
    return (u <= plate && v <= 1.0F) || (u <= 1.0F && v <= 4.0F / getHeight());
  }
}
