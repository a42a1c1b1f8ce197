package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

/**
* QTaskArea is the common abstract base class of all task areas.
*/

public abstract class QTaskArea extends QObject
{
	/**
	 * Add a command (push) button to the task area.
	 */
	protected abstract QActionControl addButton(int index);

	/**
	 * Add a text label to the task area.
	 */
	protected abstract void addLabel(String text);

	/**
	 * Add a text edit control to the task area.
	 */
	protected abstract QTaskTextEdit addTextEdit(String text, int maxLength);

	/**
	 * Add horizontal spacing to the task area.
	 */
	protected abstract void addHorizontalSeparator();

	/**
	 * Add vertical spacing to the task area.
	 */
	protected abstract void addVerticalSeparator();
}
