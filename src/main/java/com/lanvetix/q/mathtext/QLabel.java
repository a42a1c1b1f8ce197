/*
 * Draws a single SimpleTile as a fixed label and passes its size queries through.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;

public class QLabel extends QObject {

    public QLabel(Style style, String text, int align) {
        t_ = new SimpleTile(text, style, align, 0, 10000);
    }

    public int getWidth() {
        return t_.getWidth();
    }

    public int getHeight() {
        return t_.getHeight();
    }

    public int getAscent() {
        return t_.getAscent();
    }

    public int getDescent() {
        return t_.getDescent();
    }

    public void paint(Graphics g, int x, int y) {
        // Diagnostics are switched off for this paint only, and the caller's flag is restored
        // afterwards.
        boolean showDiagnostics = g.showDiagnostics_;
        g.showDiagnostics_ = false;
    
        t_.setX0(x);
        // y is the label's top edge, and adding the ascent gives the baseline the tile paints at.
        t_.doPaint(g, y + this.getAscent());
        
        g.showDiagnostics_ = showDiagnostics;
    }

    /**
     * @see com.lanvetix.q.QObject#destroy()
     */
    public void destroy() {
        t_.destroy();
        super.destroy();
    }


    private SimpleTile t_;

}
