package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

/**
* QMenu is a base class that represents a menu.
*/

public abstract class QMenu extends QObject
{
	/**
	 * Add a new action control to the menu.
	 * @param index the action index.
	 * @return a reference to the new action control
	 */
	protected abstract QActionControl add(int index);

	/**
	 * Add a new toggle control to the menu.
	 * @param index the action index.
	 * @return a reference to the new toggle control
	 */
	protected abstract QToggleControl addToggle(int index);

	/**
	 * Add a submenu under the given index and return it so items can be added to it.
	 */
	protected abstract QMenu addMenu(int index);

	/**
	 * Add a separator to the menu.
	 */
	protected abstract void addSeparator();
}
