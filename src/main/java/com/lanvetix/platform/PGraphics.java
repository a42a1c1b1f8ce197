package com.lanvetix.platform;

import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * This class implements graphical drawing capabilities for use on the
 * computer screen or in paper printing.  It is the main canvas class on
 * the Java version.
 */
public class PGraphics extends Graphics
{
	/**
	 * SystemColor values follow the desktop color scheme, so these four colors can differ between
	 * machines.
	 */
	private static final Color WORKSPACE_BACKGROUND_COLOR = SystemColor.window;
	
	private static final Color WORKSPACE_FOREGROUND_COLOR = SystemColor.windowText;
	
	private static final Color SELECTION_BACKGROUND_COLOR = SystemColor.textHighlight;
	
	private static final Color SELECTION_FOREGROUND_COLOR = SystemColor.textHighlightText;

	private static final Color TRANSFORM_BACKGROUND_COLOR = new Color(225, 225, 0);

	private static final Color TRANSFORM_BACKGROUND_DRAGGED_COLOR = new Color(225, 225, 255);

	private static final Color TRANSFORM_FOREGROUND_COLOR = Color.black;

	private static final Color TARGET_BACKGROUND_COLOR = Color.green;

	private static final Color TARGET_FOREGROUND_COLOR = Color.black;

	private static final Color INACTIVE_BACKGROUND_COLOR = new Color(225, 225, 225);

	private static final Color INACTIVE_FOREGROUND_COLOR = Color.black;

	/**
	 * The AWT graphics context.
	 */
	private java.awt.Graphics g_;
    
	/**
	 * The graphics component upon which the graphics context draws, if the
	 * the graphics context is a screen.
	 */
	private java.awt.Component c_;
    
	/**
	 * The clip rectangle of the repaint.
	 */
	private Rectangle repaintClip_;

	/**
	 * The foreground color currently used for drawing.
	 */
    private Color foregroundColor_;
    
    /**
     * The background color currently used for drawing.
     */
    private Color backgroundColor_;
    
	/**
	 * Indicates whether the graphics context is a screen.
	 */
	private boolean isScreen_;
    
	/**
	 * Single constructor.
	 */
	public PGraphics(Component c, java.awt.Graphics g) {
		c_ = c;
		g_ = g;

		// A null component marks a non-screen context; drawErrorLine and all tool images but tool
		// 2 are then skipped.
		isScreen_ = (c_ != null);
        // The clip is captured once; clearSelectionClip returns to this rectangle, not to any clip
        // set later.
        repaintClip_ = g.getClipBounds();
        backgroundColor_ = WORKSPACE_BACKGROUND_COLOR;
		foregroundColor_ = WORKSPACE_FOREGROUND_COLOR;
	}

	/**
	 * Retrieves the AWT graphics context.
	 */
	public java.awt.Graphics getAwtGraphics() {
		return g_;
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#getRepaintClipX()
	 */
	public int getRepaintClipX() {
		return repaintClip_.x;
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#getRepaintClipY()
	 */
	public int getRepaintClipY() {
		return repaintClip_.y;
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#getRepaintClipWidth()
	 */
	public int getRepaintClipWidth() {
		return repaintClip_.width;
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#getRepaintClipHeight()
	 */
	public int getRepaintClipHeight() {
		return repaintClip_.height;
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawString(String, Font, int, int)
	 */
	public void drawString(String s, Font f, int x, int y) {
		PFont pfont = (PFont)f;
		g_.setFont(pfont.getAwtFont());
		g_.setColor(foregroundColor_);
		g_.drawString(s, x, y);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawLine(int, int, int, int)
	 */
	public void drawLine(int x, int y, int width, int height) {
		// Draws a filled rectangle, so width and height are extents, not an end point: a
		// horizontal one-pixel line is (x, y, w, 1).
		g_.setColor(foregroundColor_);
		g_.fillRect(x, y, width, height);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawErrorLine(int, int, int)
	 */
	public void drawErrorLine(int x, int y, int width) {
		if (!isScreen_ || !showDiagnostics_)
			return;
		g_.setColor(Color.red);
		// drawLine includes both end points, so a span of width - 1 covers width pixels. Width 6
		// becomes 5: segments (2, 2), (2, -2), then (1, 1), ending at x + 5.
		--width;
		int ex = 2;
		int ey = 2;
		int dy = 1;
		// Each full segment moves 2 across and 2 down or up; a remainder under 3 becomes one
		// shorter segment in the current direction.
		while (width > 0) {
			if (width < 3) {
				ex = ey = width;
				ey *= dy;
			}
			g_.drawLine(x, y, x + ex, y + ey);
			x += ex;
			y += ey;
			width -= ex;
			ey = -ey;
			dy = -dy;
		}
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawTool(int, int, int)
	 */
	public void drawTool(int tool, int x, int y) {
		// Tool 2 is drawn on every context; other tools only on screen with diagnostics on. Images
		// sit 20 pixels above y.
		if ((isScreen_ && showDiagnostics_) || tool == 2)
			g_.drawImage(ToolImages.getImage(tool), x, y - 20, null);
	}
    
	/**
	 * @see com.lanvetix.q.paint.Graphics#setSelectionClip(int, int, int, int, int)
	 */
	public void setSelectionClip(int selectionType, int x, int y, int width, int height) {
        // Compute the foreground and background colors.
    	switch (selectionType) {
			// Types outside 2 through 5 keep whatever colors were last set, such as the workspace
			// colors after clearSelectionClip.
			case 2:
				if (isActive_) {
					backgroundColor_ = SELECTION_BACKGROUND_COLOR;
					foregroundColor_ = SELECTION_FOREGROUND_COLOR;
				}
				else {
					backgroundColor_ = INACTIVE_BACKGROUND_COLOR;
					foregroundColor_ = INACTIVE_FOREGROUND_COLOR;
				}
				break;
			case 3:
				backgroundColor_ = TARGET_BACKGROUND_COLOR;
				foregroundColor_ = TARGET_FOREGROUND_COLOR;
				break;
			case 4:
				backgroundColor_ = TRANSFORM_BACKGROUND_COLOR;
				foregroundColor_ = TRANSFORM_FOREGROUND_COLOR;
				break;
			case 5:
				backgroundColor_ = TRANSFORM_BACKGROUND_DRAGGED_COLOR;
				foregroundColor_ = TRANSFORM_FOREGROUND_COLOR;
				break;
		}
        
        // setClip replaces the clip rather than intersecting it with the repaint clip.
        g_.setClip(x, y, width, height);
        g_.setColor(backgroundColor_);
		if (selectionType >= 0) // a negative type only sets the clip
        	g_.fillRect(x, y, width, height);
    }
    
	/**
	 * @see com.lanvetix.q.paint.Graphics#clearSelectionClip()
	 */
	public void clearSelectionClip() {
		// Colors reset here as well, so text drawn after the selection uses the workspace
		// foreground.
		backgroundColor_ = WORKSPACE_BACKGROUND_COLOR;
		foregroundColor_ = WORKSPACE_FOREGROUND_COLOR;

		// Restore the clip to the original repaint clip region.
		g_.setClip(repaintClip_.x, repaintClip_.y, repaintClip_.width, repaintClip_.height);
    }

	/**
	 * @see com.lanvetix.q.paint.Graphics#isScreen()
	 */
	public boolean isScreen() {
		return isScreen_;
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#destroy()
	 */
	public void destroy() {
		super.destroy();
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawFigureLine(int, float, float, float, float)
	 */
	public void drawFigureLine(int colorIndex, float x0, float y0, float x1, float y1) {
		setFigureColor(colorIndex);
		// Float coordinates are truncated toward zero: 2.9 becomes 2 and -0.5 becomes 0.
		g_.drawLine((int)x0, (int)y0, (int)x1, (int)y1);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawFigureRectangle(int, float, float, float, float)
	 */
	public void drawFigureRectangle(int colorIndex, float x, float y, float width, float height) {
		setFigureColor(colorIndex);
		g_.drawRect((int)x, (int)y, (int)width, (int)height);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#drawFigureArc(int, float, float, float, float, float, float)
	 */
	public void drawFigureArc(int colorIndex, float x, float y, float width, float height, float startAngle, float arcAngle) {
		setFigureColor(colorIndex);
		// Angles are mirrored into AWT's counterclockwise convention: start 30 with arc 60 gives
		// (720 - 90) % 360 = 270, so AWT draws 270 to 330. Adding 720 keeps the start non-negative
		// while start + arc stays at or under 720. Width, height and angles round to nearest; x
		// and y truncate.
		g_.drawArc((int)x, (int)y, (int)(width + .5), (int)(height + .5), (int)((720 - startAngle - arcAngle) % 360 + .5f), (int)(arcAngle + .5f));
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#fillFigureCircle(int, float, float, float, float)
	 */
	public void fillFigureCircle(int colorIndex, float x, float y, float width, float height) {
		setFigureColor(colorIndex);
		g_.fillOval((int)x, (int)y, (int)width, (int)height);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#fillFigureTriangle(int, float, float, float, float, float, float)
	 */
	public void fillFigureTriangle(int colorIndex, float x0, float y0, float x1, float y1, float x2, float y2) {
		setFigureColor(colorIndex);
		g_.fillPolygon(new int[] {(int)x0, (int)x1, (int)x2}, new int[] {(int)y0, (int)y1, (int)y2}, 3);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#fillFigureRectangle(int, float, float, float, float)
	 */
	public void fillFigureRectangle(int colorIndex, float x, float y, float width, float height) {
		setFigureColor(colorIndex);
		g_.fillRect((int)x, (int)y, (int)width, (int)height);
	}

	/**
	 * @see com.lanvetix.q.paint.Graphics#fillFigureQuad(int, float, float, float, float, float, float, float, float)
	 */
	public void fillFigureQuad(int colorIndex, float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		setFigureColor(colorIndex);
		g_.fillPolygon(new int[] {(int)x0, (int)x1, (int)x2, (int)x3}, new int[] {(int)y0, (int)y1, (int)y2, (int)y3}, 4);
	}
	
	/**
	 * Sets the drawing color for the given figure color index.
	 */
	private void setFigureColor(int colorIndex) {
		Color color;
		// Any index other than 0, 2 or 6, including negatives, draws in the workspace foreground.
		switch (colorIndex) {
			default:
				color = WORKSPACE_FOREGROUND_COLOR;
				break;
			case 0: // workspace background
				color = WORKSPACE_BACKGROUND_COLOR;
				break;
			case 2: // selection
				color = SELECTION_BACKGROUND_COLOR;
				break;
			case 6: // shade
				color = figureShadeColor_;
				break;
		}
		g_.setColor(color);
	}
    
	/**
	 * The default shade color for figures.
	 */
	private static Color figureShadeColor_ = new Color(180, 180, 255);

	/**
	 * @param c the shade color for geometrical figures.
	 */
	public static void setFigureShadeColor(Color c) {
		// The field is static, so the new color applies to every PGraphics from the next shaded
		// figure on.
		figureShadeColor_ = c;
	}
	
	/**
	 * @see com.lanvetix.q.paint.Graphics#createImage(int width, int height)
	 */
	public Image createImage(int width, int height) {
		// Requires a screen context, as c_ is null otherwise.
		return c_.createImage(width, height);
	}
}
