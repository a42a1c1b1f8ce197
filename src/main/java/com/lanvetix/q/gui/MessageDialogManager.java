package com.lanvetix.q.gui;

import com.lanvetix.q.QConstants;

/**
* MessageDialogManager manages a message dialog.
*/

public abstract class MessageDialogManager extends QConstants
{
	public static final int ICON_NONE = 0;
	public static final int ICON_INFO = 1;
	public static final int ICON_WARNING = 2;
	public static final int ICON_ERROR = 3;

	/**
	 * Set by the last constructed subclass. execute throws NullPointerException if none was built.
	 */
	private static MessageDialogManager instance_;

	/**
	 * Construct MessageDialogManager.
	 */
	public MessageDialogManager()
	{
		instance_ = this;
	}

	/**
	 * Display a modal (or semi-modal) message dialog box.
	 * @param text the text to be displayed
	 * @param title the title of the dialog
	 * @param icon one of ICON_NONE, ICON_INFO, ICON_WARNING, or ICON_ERROR
	 */
	protected abstract void platformShowDialog(String text, String title, int icon);

	/**
	 * Display a modal (or semi-modal) message dialog box.
	 * @param text the text to be displayed
	 * @param title the title of the dialog
	 * @param icon one of ICON_NONE, ICON_INFO, ICON_WARNING, or ICON_ERROR
	 */
	public static void execute(String text, String title, int icon)
	{
		instance_.platformShowDialog(text,title,icon);
	}
}
