/*
 * Draws a stick figure in a square: a round head at the v = -1 end, a short body, arms across v =
 * 0 and two legs reaching v = 1.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Stick extends Shape {
    
    Stick(Figure figure) {
        super(figure);
    }
    
    String getName() {
        return "stick";
    }
    
    int getEnvelopeStyle() {
        return 3;
    }
    
    /**
     * Both sides are raised to at least 4*scale and then averaged, so the box is square; the angle
     * argument is dropped and 0 is always used.
     */
    void setLocation(float centerX, float centerY, float width, float height, float angle) {
        float scale = getScale();
        width = FigureMath.max(
            width,
            4f * scale
        );
        height = FigureMath.max(
            height,
            4f * scale
        );
        width = (width + height) / 2f;
        height = width;
        super.setLocation(centerX, centerY, width, height, 0f);
    }

    void paint(Graphics graphics, int y) {
        graphics.drawFigureArc(
            1,
            getX(-0.33f, -1f), y + getY(-0.33f, -1f),
            getWidth() / 3f, getHeight() / 3f,
            0f, 360f
        );
        graphics.drawFigureLine(
            1,
            getX(0f, 0.33f), y + getY(0f, 0.33f),
            getX(0f, -0.33f), y + getY(0f, -0.33f)
        );
        graphics.drawFigureLine(
            1,
            getX(0.33f, 0f), y + getY(0.33f, 0f),
            getX(-0.33f, 0f), y + getY(-0.33f, 0f)
        );
        graphics.drawFigureLine(
            1,
            getX(0f, 0.33f), y + getY(0f, 0.33f),
            getX(-0.33f, 1f), y + getY(-0.33f, 1f)
        );
        graphics.drawFigureLine(
            1,
            getX(0f, 0.33f), y + getY(0f, 0.33f),
            getX(0.33f, 1f), y + getY(0.33f, 1f)
        );
    }
    
    /**
     * Only the middle third of the width, where the head, body and legs lie, counts as a hit.
     */
    boolean grab(float u, float v) {
        return u >= -0.33f && u <= 0.33f && v >= -1f && v <= 1f;
    }

}
