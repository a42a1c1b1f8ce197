package com.lanvetix.platform;

import com.lanvetix.q.figure.FigureMath;

/**
 * This class implements the math surrogates for using geometrical figures on
 * Java.
 */
public class PFigureMath extends FigureMath {
    /**
     * @see com.lanvetix.q.figure.FigureMath#sqrt_( double )
     */
    protected double sqrt_(double arg) {
        return Math.sqrt(arg);
    }

    /**
     * @see com.lanvetix.q.figure.FigureMath#sin_(double)
     */
    protected double sin_(double arg) {
        return Math.sin(arg);
    }

    /**
     * @see com.lanvetix.q.figure.FigureMath#cos_(double)
     */
    protected double cos_(double arg) {
        return Math.cos(arg);
    }

    /**
     * @see com.lanvetix.q.figure.FigureMath#atan2_(double, double)
     */
    protected double atan2_(double double1, double double2) {
        // Arguments pass through in order, so double1 is the y term and double2 the x term, as
        // Math.atan2 expects; the result is in radians between -pi and pi.
        return Math.atan2(double1, double2);
    }
}
