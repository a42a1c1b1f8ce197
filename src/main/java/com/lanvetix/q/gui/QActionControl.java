package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

/**
* QActionControl is the abstract base class for a visual, interactive,
* action control.
*/

public abstract class QActionControl extends QObject
{
	private int actionIndex_;

	/**
	 * Construct QActionControl.
	 * @param actionIndex the action index
	 */
	public QActionControl(int actionIndex)
	{
		// Done in the constructor, so every control, toggles included, is registered with
		// MainWindowManager for updates.
		MainWindowManager.registerForUpdate(this);
		actionIndex_ = actionIndex;
	}

	/**
	 * This method is called when the system wants the control
	 * to enable/disable itself.
	 * @param flag true to enable the control, or false to disable it
	 */
	public abstract void setEnabled(boolean flag);

	/**
	 * Get the action index associated with the control.
	 * @return the action index
	 */
	int getActionIndex()
	{
		return actionIndex_;
	}
}
