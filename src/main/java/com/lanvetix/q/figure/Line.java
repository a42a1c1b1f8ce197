/*
 * A straight-line figure shape drawn across its local x range from -1 to 1 at y 0, with its height
 * fixed to the figure scale.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Line extends Shape {

	Line(Figure parent) {
		super(parent);
	}

	String getName() {return "line";}

	int toolbarAngle() {return 45;}

	int getEnvelopeStyle() {return 1;}

	void setLocation(float x,float y,float width,float height,float angle) {
		float scale = getScale();
		super.setLocation(x, y, FigureMath.max(width,scale), scale, angle);
	}

	void paint(Graphics gc,int tileBottom) {
		gc.drawFigureLine(
			1,
			getX(-1.0f,0),
			tileBottom+getY(-1.0f,0),
			getX( 1.0f,0),
			tileBottom+getY( 1.0f,0));
	}

	boolean grab(float rx, float ry) {
		// With height 8, the vertical tolerance is 4/8 = 0.5 in relative units.
		return FigureMath.abs(rx) <= 1.0f && FigureMath.abs(ry) <= 4.0f / getHeight();
	}
}
