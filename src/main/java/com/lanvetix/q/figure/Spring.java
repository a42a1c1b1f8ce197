/*
 * Draws a spring as a chain of circular arcs between two straight leads along the u axis, sized
 * and hit-tested the same way as the resistor.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;

class Spring extends Shape {

    private final static float L = 10f;
    private final static float D = 1.055f;
    private final static float S = 0.7f;
    private final static float C = 1.4f;
    private final static float A = 1f;
    private final static float W = 4.5f;

    Spring(Figure figure) {
        super(figure);
    }

    String getName() {
        return "spring";
    }

    int getEnvelopeStyle() {
        return 1;
    }

    void setLocation(float centerX, float centerY, float width, float height, float angle) {
        float scale = getScale();
        height = 2f * C * scale;
        width = FigureMath.max(
            width,
            W * scale
        );
        super.setLocation(centerX, centerY, width, height, angle);
    }

    /**
     * count and u span the full length 2*u1, so each arc covers one step; with scale 1 and width
     * 20: d ≈ 0.053, u1 = 0.5, count = 18, u ≈ 0.056.
     */
    void paint(Graphics graphics, int y) {
        float scale = getScale();
        float d = D * scale / getWidth();
        float u1 = FigureMath.min(L * scale / getWidth(), S);
        int count = (int) (2f * u1 / d);
        float u = 2 * u1 / count;
        float v = -1f;
        seg(graphics, y, -1f, 0f, -u1, 0f);

        // The chain opens with a half step from the axis to v = -1 and then alternates full steps.
        // A final arc returns it to the axis at u1.
        float i = -u1 + u / 2;
        arc(graphics, y, -u1, 0f, i, v);
        for (; i < u1 - u; i += u) {
            arc(graphics, y, i, v, i + u, -v);
            v = -v;
        }
        arc(graphics, y, i, v, u1, 0f);
        seg(graphics, y, u1, 0f, 1f, 0f);
    }

    private void seg(Graphics graphics, int y, float u1, float v1, float u2, float v2) {
        graphics.drawFigureLine(
            1,
            getX(u1, v1), y + getY(u1, v1),
            getX(u2, v2), y + getY(u2, v2)
        );
    }
         
    /**
     * y is a float because the parameter is reused below for the arc center, so y1 and y2 must be
     * computed before that overwrite.
     */
    private void arc(Graphics graphics, float y, float u1, float v1, float u2, float v2) {
        float x1 = getX(u1, v1);
        float y1 = y + getY(u1, v1);
        float x2 = getX(u2, v2);
        float y2 = y + getY(u2, v2);
        float xm = (x1 + x2) / 2f;
        float ym = (y1 + y2) / 2f;
        // arc center lies on the perpendicular through the chord midpoint
        float x = xm + A * (y1 - ym);
        // With A = 1 the center lies half a chord from the midpoint, so the radius is the half
        // chord times √2 and each arc sweeps 90 degrees.
        y = ym - A * (x1 - xm);
        float radius = FigureMath.getDistance(x1 - x, y1 - y);
        float start = FigureMath.getAngle(x1 - x, y1 - y);
        float end = FigureMath.getAngle(x2 - x, y2 - y) - start;
        // Keeps the sweep within ±180 degrees: a sweep of 270 instead starts at the second point
        // and covers 90, and -270 becomes 90.
        if (end > 180f) {
            start += end;
            end = 360f - end;
        }
        if (end < -180f) {
            end = 360f + end;
        }
        float length = 2f * radius;
        graphics.drawFigureArc(
            1,
            x - radius, y - radius,
            length, length,
            start, end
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
        return u <= u1 && v <= 1 || u <= 1 && v <= 4f / getHeight();
    }
    
}
