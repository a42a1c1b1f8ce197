package com.lanvetix.platform;

import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.PixelReader;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Reads the rendered pixels of a single character in a font, allowing
 * read-only access to the "pixels" of symbols and note heads.
 */
public class PPixelReader extends PixelReader {
	private int[] a_;
	private int rise_;
    private int descent_;
	private int width_;

    /**
     * @see com.lanvetix.q.paint.PixelReader#PixelReader(int, com.lanvetix.q.paint.Font)
     */
	public PPixelReader(int ch, Font font) {
		String s = PStringUtils.charToString(ch);
		// The 1.4 factor leaves a margin around the glyph: a width of 10 and a rise of 20 give a
		// 14 by 28 area, plus the descent rows below.
		width_ = (int)(1.4 * font.getStringWidth(s));
		rise_ = (int)(1.4 * font.getRise());
		descent_ = font.getDescent();
		int height = rise_ + descent_;
		a_ = new int[width_ * height];

		// Render the character black on white into an off-screen image and grab its pixels.
		PFont pfont = (PFont)font;
		PGraphics g = pfont.getPStyle().getPGraphics();
		Image image = g.createImage(width_, height);
		Graphics canvas = image.getGraphics();
		canvas.setColor(Color.white);
		canvas.fillRect(0, 0, width_, height);
		canvas.setFont(pfont.getAwtFont());
		canvas.setColor(Color.black);
		// The baseline is drawn at row rise_, which readPixel treats as y = 0.
		canvas.drawString(s, 0, rise_);
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width_, height, a_, 0, width_);
		try {
			grabber.grabPixels();
		}
		catch (InterruptedException ex) {
            // can be safely ignored
		}
	}

	/**
     * @see com.lanvetix.q.paint.PixelReader#getDescent()
	 */
	public int getDescent() {
		return descent_;
	}
	
    /**
     * @see com.lanvetix.q.paint.PixelReader#getRise()
     */
    public int getRise() {
        return rise_;
    }

    /**
     * @see com.lanvetix.q.paint.PixelReader#getWidth()
     */
	public int getWidth() {
		return width_;
	}

    /**
     * @see com.lanvetix.q.paint.PixelReader#readPixel(int, int)
     */
	public boolean readPixel(int x, int y) {
		// y is relative to the baseline, from -rise_ to descent_ - 1, and x runs from 0 to width_
		// - 1. Any pixel that is not opaque white counts as ink, including anti-aliased grey.
		return a_[x + (y + rise_)* width_] != 0xffffffff;
	}
}
