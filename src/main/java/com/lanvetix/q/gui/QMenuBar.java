package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

/**
* QMenuBar is a base class that represents the menu bar of
* a window.
*/

public abstract class QMenuBar extends QObject
{
	/**
	 * Add a new menu to the menu bar.
	 * @param index the menu's constant.
	 * @return a reference to the new menu
	 */
	protected abstract QMenu add(int index);
}
