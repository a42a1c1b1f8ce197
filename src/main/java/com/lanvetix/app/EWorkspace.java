/*
 * Connects the workspace to the Swing control held by EFrame for repaint requests, cursor changes,
 * scrolling, height updates and a tick clock. Two custom cursors are built from images when the
 * class loads. The numeric cursor types map either onto standard AWT cursors or onto those two.
 */
package com.lanvetix.app;

import com.lanvetix.platform.ImageLoader;
import com.lanvetix.q.control.Workspace;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

public class EWorkspace extends Workspace
{
	private static Cursor CUSTOM_CURSOR = loadCustomCursor("CustomCursor",
		new Point(5, 5), "CustomCursor");

	private static Cursor CUSTOM_CURSOR_A = loadCustomCursor("CustomCursorA",
		new Point(0, 0), "CustomCursorA");

	/**
	 * Returns null if the image cannot be made into a cursor; setCursor then passes null to the
	 * control, which in AWT makes it use its parent's cursor.
	 */
	private static Cursor loadCustomCursor(String cursorName, Point hotSpot, 
		String imageName)
	{
		try
		{
			return Toolkit.getDefaultToolkit().createCustomCursor(
				ImageLoader.getImage(imageName), hotSpot,
				"CustomCursor");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/* (Platform-specific) */
	protected void repaintAll()
	{
		EControl control = EFrame.getControl();
		if (control != null)
			control.repaint();
	}

	protected void repaint(int x, int y, int w, int h)
	{
		// Request a repaint of the given region.
		EFrame.getControl().repaint(x, y, w, h);
	}

	/* (Platform-specific) */
	protected void setCursor(int type)
	{
		java.awt.Component c = EFrame.getControl();

		if (c == null)
			return;

		int nativeCursorType;
		// Any type outside 0 to 6 falls through to the south-west resize cursor.
		switch (type)
		{
		case 0:
			nativeCursorType = Cursor.TEXT_CURSOR;
			break;
		case 1:
			nativeCursorType = Cursor.DEFAULT_CURSOR;
			break;
		case 2:
			EFrame.getControl().setCursor(CUSTOM_CURSOR_A);
			return;
		case 3:
			nativeCursorType = Cursor.WAIT_CURSOR;
			break;
		case 4:
			nativeCursorType = Cursor.HAND_CURSOR;
			break;
		case 5:
			nativeCursorType = Cursor.CROSSHAIR_CURSOR;
			break;
		case 6:
			EFrame.getControl().setCursor(CUSTOM_CURSOR);
			return;
		default:
			nativeCursorType = Cursor.SW_RESIZE_CURSOR;
			break;
		}

		EFrame.getControl().setCursor(new Cursor(nativeCursorType));
	}

	protected void scrollTo(int y)
	{
		EFrame.setScrollPos(y);
		EFrame.updateControlHeight();
	}

	/**
	 * h is not read; the height is recomputed through EFrame.
	 */
	protected void setHeight(int h)
	{
		EFrame.updateControlHeight();
	}

	/**
	 * For example, 1,234,567 ms gives 12345. For present clock values the quotient exceeds the int
	 * range, so the cast keeps only its low 32 bits, and only differences between calls carry
	 * meaning.
	 */
	protected int getTicks()
	{
		// Return the current time in units of 100 milliseconds,
		// truncated to an int.
		return (int) (System.currentTimeMillis() / 100);
	}
}
