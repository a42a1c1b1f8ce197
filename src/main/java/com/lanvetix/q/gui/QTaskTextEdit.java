package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

/**
* QTaskTextEdit is the common abstract base class of all task area text edit controls.
*/

public abstract class QTaskTextEdit extends QObject
{
	/**
	 * Move the focus to this control.
	 */
	public abstract void focus();

	/**
	 * Set the text within this control.
	 * @param text the text
	 */
	public abstract void setText(String text);

	/**
	 * Get the text within this control.
	 * @return the text
	 */
	public abstract String getText();
}
