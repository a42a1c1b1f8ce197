/*
 * Lays out the 14 tool shapes in a grid two columns wide and eight rows tall. It paints each shape
 * on its own button, maps a point to the tool under it and keeps the selected tool, with -1
 * meaning none. Shapes are placed once, relative to the grid's top, and paint adds the offset y_.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.QObject;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.ObjectArray;

class Toolbar extends QObject {

    private final static int ROW_COUNT = 8;
    private final static int COLUMN_COUNT = 2;

    private ObjectArray shapes_;
    private int x_;
    private int y_;
    private int buttonSize_;
    private int selectedToolIndex_;
    private Figure figure_;
    
    Toolbar(Figure figure, int x, int width) {
        figure_ = figure;
        x_ = x;
        selectedToolIndex_ = -1;
        buttonSize_ = IntUtils.min(
            width / COLUMN_COUNT,
            figure_.getHeight() / ROW_COUNT
        );
        // Rounds the size down to an even number: with width 90 and height 300, min(45, 37) = 37
        // becomes 36.
        buttonSize_ = buttonSize_ - (buttonSize_ & 1);
        // Centers the grid vertically; the last two of its 16 cells stay empty.
        y_ = (figure_.getHeight() - ROW_COUNT * buttonSize_) / 2;
        shapes_ = ObjectArray.getPlatformInstance(14);
        for (int i = 0; i < 14; i++) {
            Shape shape = Shape.createInstance(i, figure_);
            shapes_.setElement(i, shape);
            shape.setLocation(
                x_ + (0.5f + i % COLUMN_COUNT) * buttonSize_,
                (0.5f + i / COLUMN_COUNT) * buttonSize_,
                0.8f * buttonSize_ - 2f,
                0.5f * buttonSize_ - 2f,
                shape.toolbarAngle()
            );
        }
    }

    public void destroy() {
        shapes_.destroyArrayAndAllElements();
        super.destroy();
    }

    void paint(Graphics graphics, int y) {
        y += y_;
        for (int i = 0; i < 14; i++) {
            Shape shape = (Shape) shapes_.getElement(i);
            float x = shape.getCenterX();
            float y1 = shape.getCenterY();
            // Half the button size, which stays exact under integer division because buttonSize_
            // is even.
            float a = buttonSize_ / 2;
            // The button is filled with brush 0 when selected and 6 otherwise, then outlined with
            // brush 1.
            graphics.fillFigureQuad(
                (i == selectedToolIndex_) ? 0 : 6,
                x - a, y + y1 - a,
                x + a, y + y1 - a,
                x + a, y + y1 + a,
                x - a, y + y1 + a
            );
            graphics.drawFigureLine(
                1,
                x - a, y + y1 - a,
                x + a, y + y1 - a
            );
            graphics.drawFigureLine(
                1,
                x + a, y + y1 - a,
                x + a, y + y1 + a
            );
            graphics.drawFigureLine(
                1,
                x + a, y + y1 + a,
                x - a, y + y1 + a
            );
            graphics.drawFigureLine(
                1,
                x - a, y + y1 + a,
                x - a, y + y1 - a
            );
            shape.paint(graphics, y);
        }
    }
    
    /**
     * Returns -1 left of or above the grid, past the second column, or on the empty slots below
     * the last tool. With x_ = 0, y_ = 10 and buttonSize_ = 40, the point (50, 95) is column 1,
     * row 2, which is tool 5.
     */
    int xyToToolIndex(int x, int y) {
        if (x < x_ || y < y_) {
            return -1;
        }
        x = (x - x_) / buttonSize_;
        if (x >= COLUMN_COUNT) {
            return -1;
        }
        y = (y - y_) / buttonSize_;
        int i = x + y * COLUMN_COUNT;
        if (i >= 14) {
            return -1;
        }
        return i;
    }
    
    void setSelectedToolIndex(int toolIndex) {
        selectedToolIndex_ = toolIndex;
    }
    
    int getSelectedToolIndex() {
        return selectedToolIndex_;
    }
    
    void clearSelectedToolIndex() {
        selectedToolIndex_ = -1;
    }
    
}
