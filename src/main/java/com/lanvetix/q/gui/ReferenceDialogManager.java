package com.lanvetix.q.gui;

import com.lanvetix.q.util.StringArray;

public class ReferenceDialogManager extends DialogManager
{
	public static final String DIALOG_TITLE = "Insert Physics Reference";

	private static ReferenceDialogManager instance_;
	/**
	 * Exists only while execute is running. The instance methods throw NullPointerException if
	 * called outside the dialog.
	 */
	private static ReferenceEngine engine_;

	public static void execute()
	{
		// A fresh engine per dialog, so rankings never carry over between uses.
		engine_ = new ReferenceEngine();

		// instance_ must already be set by constructing a ReferenceDialogManager.
		instance_.platformShowDialog();

		engine_ = null;
	}

	/**
	 * Construct ReferenceDialogManager.
	 */

	public ReferenceDialogManager()
	{
		instance_ = this;
	}

	/**
	 * Get the number of References in the database.
	 */
	public int getRefCount()
	{
		return engine_.getRefCount();
	}

	/**
	 * Using the given string of keywords, choose a list of References as the
	 * best matches.
	 * @param keywords the keywords string
	 */
	public void rankByMatchQuality(String keywords)
	{
		engine_.rankByMatchQuality(keywords);
	}

	/**
	 * Choose a list of References as the most recently used.
	 * @param shortcutKeys an array of shortcut keys as strings
	 */
	public void rankByMostRecent(StringArray shortcutKeys)
	{
		engine_.rankByMostRecent(shortcutKeys);
	}

	/**
	 * Get the number of ranked references.
	 */
	public int getRankedCount()
	{
		return engine_.getRankedCount();
	}

	/**
	 * Get the name of the specified ranked reference.
	 * @param index a number from 0 - (count-1)
	 */
	public String getTitle(int index)
	{
		return engine_.getTitle(index);
	}

	/**
	 * Get a preview of the formula of the specified ranked reference.
	 * @param index a number from 0 - (count-1)
	 */
	public RLabel getPreview(int index)
	{
		return engine_.getPreview(index);
	}

	/**
	 * Insert the specified reference.
	 * @param index a number from 0 - (count-1)
	 */
	public void doInsert(int index)
	{
		engine_.doInsert(index);
	}

}
