/*
 * Converts a style's paragraph measurements to integer pixels for one graphics context and keeps
 * that context with them. The constructor rewrites the margin, pad and cell-width entries in
 * place, scaled by font size and resolution. It then measures the math font to fix the scroll
 * step. Clones copy the converted parameters, so they are never converted twice. updateGraphics
 * and makePrinterStyle later swap the graphics object, and destroy releases the parameters.
 */
package com.lanvetix.platform;

import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.paint.StyleParams;

public class PStyle extends Style
{
    public PStyle(StyleParams sp, Graphics g)
    {
        // Must be assigned before the conversions below, because they read font sizes from sp_.
        // The caller's StyleParams object is itself rewritten, not a copy of it.
        sp_ = sp;
        pgraphics_ = (PGraphics) g;

        // resolve the margin, vertical pad and cell widths to integer pixel values

        sp_.setStyleParam(STYLE_MARGIN,                   calcHorizontalPixels(sp.getStyleParam(STYLE_MARGIN),                   G_DPIX));
        // The vertical pad scales with the math font size, not the text font size that the
        // horizontal entries use.
        sp_.setStyleParam(STYLE_VPAD,                     calcVerticalPixels(  sp.getStyleParam(STYLE_VPAD),                     G_DPIY));
        sp_.setStyleParam(STYLE_CELL_WIDTH_NAME,          calcHorizontalPixels(sp.getStyleParam(STYLE_CELL_WIDTH_NAME),          G_DPIX));
        sp_.setStyleParam(STYLE_CELL_WIDTH_VALUE,         calcHorizontalPixels(sp.getStyleParam(STYLE_CELL_WIDTH_VALUE),         G_DPIX));
        sp_.setStyleParam(STYLE_CELL_WIDTH_UNITS,         calcHorizontalPixels(sp.getStyleParam(STYLE_CELL_WIDTH_UNITS),         G_DPIX));
        sp_.setStyleParam(STYLE_CELL_WIDTH_DESCRIPTION,   calcHorizontalPixels(sp.getStyleParam(STYLE_CELL_WIDTH_DESCRIPTION),   G_DPIX));


        // compute and store the scroll increment
        PFont f = new PFont(FONT_MATH, false, 1.0, this);
        // One scroll step is the math font's ascent plus descent. It is measured once here and
        // carried into every clone.
        scrollIncrement_ = f.getAscent() + f.getDescent();
        f.destroy();
    }

    public PStyle(PStyle rhs)
    {
        // used for cloning

        sp_ = new StyleParams(rhs.sp_);
        // The graphics object is shared, not copied. The parameters are copied and are already in
        // pixels, so no conversion runs again.
        pgraphics_ = rhs.pgraphics_;
        scrollIncrement_ = rhs.scrollIncrement_;
    }

    // virtuals implemented

    public Style createClone()
    {
        return new PStyle(this);
    }

    public void updateGraphics(Graphics g)
    {
        pgraphics_ = (PGraphics) g;
    }

    public void makePrinterStyle(Graphics g)
    {
        sp_.setStyleParam(0, 0);                // reset the first style parameter for printing
        pgraphics_ = (PGraphics) g;             // also set our own private graphic object
    }

    public int getStyleParam(int which)
    {
        return sp_.getStyleParam(which);
    }

    // accessors


    public PGraphics getPGraphics() { return pgraphics_; }


    // local methods

    private int calcVerticalPixels(int points, double res)
    {
        return (int) (VERTICAL_PIXEL_CONVERSION * res * (double) sp_.getFontSize(FONT_MATH) * (double) points);
    }

    private int calcHorizontalPixels(int points, double res)
    {
        // Truncates toward zero. A margin of 10 with text font size 12 at 72 dpi gives about 0.008
        // × 72 × 12 × 10 = 69.12, stored as 69.
        return (int) (HORIZONTAL_PIXEL_CONVERSION * res * (double) sp_.getFontSize(FONT_TEXT) * (double) points);
    }

    // to destroy the object

    public void destroy()
    {
        sp_.destroy();
        super.destroy();
    }

    // getters

    public int getScrollIncrement()
    {
        return scrollIncrement_;
    }

    // data members

    StyleParams sp_ = null;
    private PGraphics pgraphics_;

    private int scrollIncrement_;                       // auto computed by constructor

    // constants

    private static final double VERTICAL_PIXEL_CONVERSION = 0.0024999999441206455;
    private static final double HORIZONTAL_PIXEL_CONVERSION = 0.00800000037997961;

    public static final int G_DPIX = 72;    // dpi
    public static final int G_DPIY = 72;    // dpi
}
