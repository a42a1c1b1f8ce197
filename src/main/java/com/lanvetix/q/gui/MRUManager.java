package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;

/**
* MRUManager maintains a list of recently used files.
*/

public abstract class MRUManager extends QObject
{
	private static MRUManager instance_;
	/**
	 * Shared by all static calls; index 0 is the top, most recently opened entry. A subclass must
	 * be constructed first, because the static methods go through instance_.
	 */
	protected static StringList paths_;

	/**
	 * Construct MRUManager.
	 */
	protected MRUManager()
	{
		instance_ = this;
	}

	/**
	 * Return the maximum number of files to keep on the list.
	 */
	protected abstract int getListLimit();

	/**
	 * Give the Platform a chance to clean out the list.
	 */
	protected abstract void platformCleanMRUs();

	/**
	 * Give the Platform a chance to save the list.
	 */
	protected abstract void platformSaveMRUs();

	/**
	 * Get the StringList of Most Recently Used file names.
	 * This method first calls the Platform so there is an opportunity to purge
	 * invalid paths.
	 * @return the sanitized list of MRUs
	 */

	public static StringList getMRUs()
	{
		instance_.platformCleanMRUs();

		return paths_;
	}

	/**
	 * Notify the MRUManager that the specified file has been opened.
	 * This causes the file to appear at the top of the list.
	 * @param path the name of the file
	 */

	public static void opened(String path)
	{
		// Matching ignores case. A path already at the top returns early without saving.
		for (int i = 0; i < paths_.size(); i++)
		{
			if (StringUtils.compare(
				StringUtils.getLowerCase(path),
				StringUtils.getLowerCase(paths_.getString(i))))
			{
				if (i == 0)
				{
					return;
				}

				paths_.removeString(i);

				break;
			}
		}

		paths_.push(path);

		// Trims from the bottom until the list fits the platform limit.
		while (paths_.size() > instance_.getListLimit())
		{
			paths_.removeString(instance_.getListLimit());
		}

		instance_.platformSaveMRUs();
	}

	/**
	 * Notify the MRUManager that the specified file failed to open,
	 * that it is probably missing.
	 * @param path the name of the file that failed to open
	 */

	public static void failed(String path)
	{
		// Only the first case-insensitive match is removed. An unknown path triggers no save.
		for (int i = 0; i < paths_.size(); i++)
		{
			if (StringUtils.compare(
				StringUtils.getLowerCase(path),
				StringUtils.getLowerCase(paths_.getString(i))))
			{
				paths_.removeString(i);
				instance_.platformSaveMRUs();
				break;
			}
		}
	}

	/**
	 * Remove all of the MRUs.
	 */

	public static void clear()
	{
		paths_.clear();
		instance_.platformSaveMRUs();
	}
}
