/*
 * Draws a resistor as a zigzag between two straight leads along the u axis, with a height fixed by
 * the scale and a minimum width, and hit-tests it in unit coordinates.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Resistor extends Shape {

    private final static float L = 10f;
    private final static float D = 1.3f;
    private final static float S = 0.7f;
    private final static float C = 1.4f;
    private final static float W = 4.5f;

    Resistor(Figure figure) {
        super(figure);
    }

    String getName() {
        return "resistor";
    }

    int getEnvelopeStyle() {
        return 1;
    }

    void setLocation(float centerX, float centerY, float width, float height, float angle) {
        float scale = getScale();
        height = 2f * C * scale;
        // For a positive scale, the W*scale floor keeps paint's tooth count at 2 or more, since
        // u1/d is then at least 0.7*4.5/1.3, about 2.4.
        width = FigureMath.max(
            width,
            W * scale
        );
        super.setLocation(centerX, centerY, width, height, angle);
    }

    /**
     * d is the nominal tooth pitch and u1 the zigzag half-length in u units; the pitch is
     * stretched so whole teeth fill -u1..u1. With scale 1 and width 20: d = 0.065, u1 = 0.5, count
     * = 7, u ≈ 0.071.
     */
    void paint(Graphics graphics, int y) {
        float scale = getScale();
        float d = D * scale / getWidth();
        float u1 = FigureMath.min(L * scale / getWidth(), S);
        int count = (int) (u1 / d);
        float u = u1 / count;
        float v = 1f;
        seg(graphics, y, -1f, 0f, -u1, 0f);
        float i = -u1 + u / 2;
        seg(graphics, y, -u1, 0f, i, v);
        for (; i < u1 - u; i += u) {
            seg(graphics, y, i, v, i + u, -v);
            v = -v;
        }
        seg(graphics, y, i, v, u1, 0f);
        seg(graphics, y, u1, 0f, 1f, 0f);
    }
    
    private void seg(Graphics graphics, int y, float u1, float v1, float u2, float v2) {
        graphics.drawFigureLine(
            1,
            getX(u1, v1), y + getY(u1, v1),
            getX(u2, v2), y + getY(u2, v2)
        );
    }

    boolean grab(float u, float v) {
        float scale = getScale();
        float u1 = FigureMath.min(
            L * scale / getWidth(),
            0.5f
        );
        u = FigureMath.abs(u);
        v = FigureMath.abs(v);
        // Accepts the zigzag body within |u| ≤ u1, or the leads within 4/height in v, which is two
        // world units either side of the axis.
        return u <= u1 && v <= 1 || u <= 1 && v <= 4f / getHeight();
    }
    
}
