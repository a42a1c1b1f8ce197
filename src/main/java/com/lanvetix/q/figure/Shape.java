/*
 * Base for the tool shapes: it joins a Location to its owning Figure, which supplies scale and
 * style, and subclasses supply name, envelope style, painting and hit test.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;

abstract class Shape extends Location {

    boolean isSelected_;
    private Figure figure_;
    
    /**
     * Maps ids 0 to 13 to a new shape bound to the figure; any other id returns null, so callers
     * must stay in that range.
     */
    static Shape createInstance(int shapeId, Figure figure) {
        switch (shapeId) {
            case 0: return new Label(figure, "A");
            case 1: return new Stick(figure);
            case 2: return new Line(figure);
            case 3: return new Curve(figure);
            case 4: return new Arrow(figure);
            case 5: return new DoubleArrow(figure);
            case 6: return new Circle(figure);
            case 7: return new Box(figure);
            case 8: return new Ball(figure);
            case 9: return new Ellipse(figure);
            case 10: return new Capacitor(figure);
            case 11: return new Battery(figure);
            case 12: return new Resistor(figure);
            case 13: return new Spring(figure);
        }
        return null;
    }
    
    Shape(Figure figure) {
        figure_ = figure;
    }
    
    boolean isLabel() {
        return false;
    }

    abstract String getName();
    
    abstract int getEnvelopeStyle();
    
    abstract void paint(Graphics graphics, int y);
        
    int toolbarAngle() {
        return 0;
    }
    
    /**
     * Default hit test: any point inside the unit square, given in u, v coordinates.
     */
    boolean grab(float u, float v) {
        return FigureMath.abs(u) <= 1f && FigureMath.abs(v) <= 1f;
    }

    Figure getFigure() {
        return figure_;
    }

    Style getStyle() {
        return figure_.getStyle();
    }

    float getScale() {
        return figure_.getScale();
    }

}
