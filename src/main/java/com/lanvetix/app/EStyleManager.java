/*
 * Keeps the style settings in java.util.prefs under a Style node of the user preferences for
 * EFrame's package. It also supplies the screen graphics and the installed font families that the
 * StyleManager base works with. Loading starts from a fresh StyleParams and overwrites each
 * parameter, font name and font size whose key is non-empty. On any exception it drops the partial
 * result for a new default object. Saving writes the same keys and ignores failures.
 */
package com.lanvetix.app;

import com.lanvetix.platform.PGraphics;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.paint.StyleParams;
import com.lanvetix.q.util.StringList;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

public class EStyleManager extends StyleManager
{
	protected StyleParams retrieveStyleParams()
	{
		return loadStyleParams();
	}

	private StyleParams loadStyleParams()
	{
		StyleParams params = new StyleParams();
		try
		{
			// The EFrame class is looked up by name once and cached in eFrameClass, so load and
			// save use the same package node.
			Preferences root = Preferences.userNodeForPackage(eFrameClass == null ?
				(eFrameClass = classForName("com.lanvetix.app.EFrame")) : eFrameClass);
			Preferences node = root.node(STYLE_PATH);
			String key;
			int value;
			for (int i = 0; i < 7; i++)
			{
				key = getParamKey(i);
				if (key.length() > 0)
				{
					// The value already in params is the fallback, so a missing key keeps the
					// StyleParams default.
					value = node.getInt(key, params.getStyleParam(i));
					params.setStyleParam(i, value);
				}
			}
			for (int i = 0; i < 5; i++)
			{
				key = getFontKey(i);
				if (key.length() > 0)
				{
					String result = node.get(key, params.getFontName(i));
					params.setFontName(i, result);
					// Slot 1's stored name is also copied into slot 4; the same happens for sizes
					// below. Slot 4 is read after slot 1, so if slot 4 has a key of its own, its
					// stored value replaces the copy.
					if (i == 1)
						params.setFontName(4, result);
				}
			}
			for (int i = 0; i < 5; i++)
			{
				key = getSizeKey(i);
				if (key.length() > 0)
				{
					value = node.getInt(key, params.getFontSize(i));
					params.setFontSize(i, value);
					if (i == 1)
						params.setFontSize(4, value);
				}
			}
		}
		catch (Exception exception)
		{
			// If an error occurred then return a default set
			// of parameters.
			params.destroy();
			params = new StyleParams();
		}
		return params;
	}

	protected void saveStyleParams(StyleParams params)
	{
		try
		{
			Preferences root = Preferences.userNodeForPackage(eFrameClass == null ?
				(eFrameClass = classForName("com.lanvetix.app.EFrame")) : eFrameClass);
			Preferences node = root.node(STYLE_PATH);
			String key;
			for (int i = 0; i < 7; i++)
			{
				key = getParamKey(i);
				if (key.length() > 0)
					node.putInt(key, params.getStyleParam(i));
			}
			for (int i = 0; i < 5; i++)
			{
				key = getFontKey(i);
				if (key.length() > 0)
					node.put(key, params.getFontName(i));
			}
			for (int i = 0; i < 5; i++)
			{
				key = getSizeKey(i);
				if (key.length() > 0)
					node.putInt(key, params.getFontSize(i));
			}
		}
		catch (Exception exception)
		{
			// null-op.
		}
	}

	protected Graphics getDisplayGraphics()
	{
		// Wraps the main frame's AWT Graphics together with the control in a PGraphics for the
		// shared paint code.
		java.awt.Graphics old = EFrame.getInstance().getGraphics();
		return new PGraphics(EFrame.getControl(), old);
	}

	/**
	 * A family is kept only if Font objects at both sizes can be built without an exception, and
	 * each kept name is pushed to the bottom of the list in the order the environment returns
	 * them.
	 */
	protected StringList getFontFamilies(int size1, int size2)
	{
		StringList list = new StringList();
		String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getAvailableFontFamilyNames();
		for (int k = 0; k < names.length; k++)
		{
			try
			{
				Font font1 = new Font(names[k], Font.PLAIN, size1);
				Font font2 = new Font(names[k], Font.PLAIN, size2);
				list.pushToBottom(names[k]);
			}
			catch (Exception je)
			{
				// null-op: skip this font.
			}
		}
		return list;
	}

	public static final String STYLE_PATH = "Style";

	static Class eFrameClass;
	/**
	 * Turns a missing class into a NoClassDefFoundError that carries the original exception as its
	 * cause, so callers need no checked exception handling.
	 */
	static Class classForName(String className) {
		Class class_;
		try {
			class_ = Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
		return class_;
	}
}
