/*
 * Holds a rectangle given by its center, width, height and rotation angle, and converts between
 * world coordinates and unit coordinates u, v that run from -1 to 1 across it. setLocation caches
 * the angle's sine and cosine, so getX, getY, getU, getV, contains and fill all use the same
 * rotation, and the fields change only through setLocation.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.QObject;
import com.lanvetix.q.paint.Graphics;

class Location extends QObject {

    private float centerX_;
    private float centerY_;
    private float width_;
    private float height_;
    private float angle_;
    private float sin_;
    private float cos_;

    Location() {
    }
    
    Location(Location location) {
        setLocation(
            location.getCenterX(),
            location.getCenterY(),
            location.getWidth(),
            location.getHeight(),
            location.getAngle()
        );
    }
    
    Location(float centerX, float centerY, float width, float height, float angle) {
        setLocation(centerX, centerY, width, height, angle);
    }
    
    void setLocation(float centerX, float centerY, float width, float height, float angle) {
        centerX_ = centerX;
        centerY_ = centerY;
        width_ = width;
        height_ = height;
        angle_ = angle;
        sin_ = FigureMath.sin(angle_);
        cos_ = FigureMath.cos(angle_);
    }
    
    void fill(Graphics graphics, int brush, int y) {
        graphics.fillFigureQuad(
            brush,
            getX(-1f, -1f), y + getY(-1f, -1f),
            getX(1f, -1f), y + getY(1f, -1f),
            getX(1f, 1f), y + getY(1f, 1f),
            getX(-1f, 1f), y + getY(-1f, 1f)
        );
    }
    
    float getCenterX() {
        return centerX_;
    }
    
    float getCenterY() {
        return centerY_;
    }
    
    float getWidth() {
        return width_;
    }
    
    float getHeight() {
        return height_;
    }
    
    float getAngle() {
        return angle_;
    }
    
    /**
     * Scales (u, v) to half the width and height, rotates the result by the angle and adds the
     * center; with sin 0 and cos 1, getX(1, -1) is centerX + width/2.
     */
    float getX(float u, float v) {
        return centerX_ + (cos_ * width_ * u - sin_ * height_ * v) / 2f;
    }
    
    float getY(float u, float v) {
        return centerY_ + (sin_ * width_ * u + cos_ * height_ * v) / 2f;
    }
    
    /**
     * Inverse of getX/getY: it undoes the rotation with the transposed matrix and rescales by the
     * half-size, so getU(getX(u, v), getY(u, v)) gives back u.
     */
    float getU(float x, float y) {
        return (cos_ * (x - centerX_) + sin_ * (y - centerY_)) * 2f / width_;
    }

    float getV(float x, float y) {
        return (-1f * sin_ * (x - centerX_) + cos_ * (y - centerY_)) * 2f / height_;
    }
    
    float getSin() {
        return sin_;
    }
    
    float getCos() {
        return cos_;
    }
    
    /**
     * The margin 2/width in u equals one world unit past each edge, so points up to one unit
     * outside the rectangle still count.
     */
    boolean contains(float x, float y) {
        if (FigureMath.abs(getU(x, y)) > 1f + 2f / width_) {
             return false;
        }
        if (FigureMath.abs(getV(x, y)) > 1f + 2f / height_) {
             return false;
        }
        return true;
    }
    
    /**
     * Tests the four corners (u, v = ±1), each of which must lie strictly inside the figure area:
     * between the indent and indent plus width, and between 0 and the figure height.
     */
    boolean isInBounds(Figure figure) {
        for (int i = -1; i <= 1; i += 2) {
            for (int j = -1; j <= 1; j += 2) {
                float x = getX(i, j);
                float y = getY(i, j);
                if (x <= figure.getIndent()) {
                    return false;
                }
                if (x >= figure.getIndent() + figure.getWidth()) {
                    return false;
                }
                if (y <= 0f) {
                    return false;
                }
                if (y >= figure.getHeight()) {
                    return false;
                }
            }
        }
        return true;
    }

}
