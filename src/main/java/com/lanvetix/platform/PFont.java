package com.lanvetix.platform;

import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.paint.StyleParams;

import java.awt.FontMetrics;

/**
 * A font used to render text on the screen or paper.
 */
public class PFont extends Font {
	/**
	 * The style parameters associated with the font.
	 */
    private PStyle pstyle_;

	/**
	 * The AWT font used to draw glyphs on the screen.
	 */
	private java.awt.Font awtFont_;

	/**
	 * The font metrics used to compute rendered text width, ascent, and
	 * descent.
	 */
	private FontMetrics awtFontMetrics_;

    /**
     * The font height less the descent.
     */
    private int rise_;
    
    private int ascent_; // the font metrics ascent, scaled by ASCENT_FUDGE
    
    private int descent_;

	private static final double ASCENT_FUDGE = .9f;

	/**
	 * An approximate width of a character in default "type-over" mode.
	 */
	private int defaultWidth_;
    
	/**
	 * @see com.lanvetix.q.paint.Font#Font( int, boolean, double, com.lanvetix.q.paint.Style )
	 */
	public PFont(int param, boolean italic, double fontScale, Style p) {
		// The style must be a PStyle; any other Style fails this cast.
		pstyle_ = (PStyle)p;
		
		// Build the AWT font style from the italic and bold flags.
		int fontStyle = java.awt.Font.PLAIN;
		if (italic)
			fontStyle += java.awt.Font.ITALIC;
		// The increment adds java.awt.Font.BOLD, which is 1; with ITALIC (2) the style becomes 3,
		// bold italic.
		if (StyleParams.fontBold(param))
			++fontStyle;
		
		// The scaled size is truncated: a scale of 1.5 on size 11 gives 16.
		awtFont_ = new java.awt.Font(pstyle_.sp_.getFontName(param), fontStyle, (int)(fontScale * pstyle_.sp_.getFontSize(param)));
		PGraphics g = pstyle_.getPGraphics();
		awtFontMetrics_ = g.getAwtGraphics().getFontMetrics(awtFont_);
		// The constant is a float literal, so it widens to just under 0.9: an ascent of 15 gives
		// 13, and an ascent of 10 gives 8.
		ascent_ = (int)(awtFontMetrics_.getAscent() * ASCENT_FUDGE);
		descent_ = awtFontMetrics_.getDescent();
		// getHeight is leading + ascent + descent, so the rise is the leading plus the full,
		// unscaled ascent.
		rise_ = awtFontMetrics_.getHeight() - descent_;
		// Needs awtFontMetrics_ set above. Integer math: an "x" 7 pixels wide gives 21 / 4 = 5.
		defaultWidth_ = 3 * getStringWidth("x") / 4;
	}

	/**
	 * Retrieves the AWT font used to render text on the screen.
	 */
	java.awt.Font getAwtFont() {
		return awtFont_;
	}

	/**
	 * Retrieves the style associated with the font.
	 */
	PStyle getPStyle() {
		return pstyle_;
	}

	/**
	 * @see com.lanvetix.q.paint.Font#getRise()
	 */
    public int getRise() {
        return rise_;
    }
    
	/**
	 * @see com.lanvetix.q.paint.Font#getAscent()
	 */
    public int getAscent() {
        return ascent_;
    }
    
	/**
	 * @see com.lanvetix.q.paint.Font#getDescent()
	 */
    public int getDescent() {
        return descent_;
    }

	/**
	 * @see com.lanvetix.q.paint.Font#getStringWidth(String)
	 */
	public int getStringWidth(String string) {
		return awtFontMetrics_.stringWidth(string);
	}
    
	/**
	 * @see com.lanvetix.q.paint.Font#getCharWidth(int)
	 */
	public int getCharWidth(int ch) {
		return getStringWidth(PStringUtils.charToString(ch));
	}

	/**
	 * @see com.lanvetix.q.paint.Font#getDefaultWidth()
	 */
	public int getDefaultWidth() {
		return defaultWidth_;
	}
}
