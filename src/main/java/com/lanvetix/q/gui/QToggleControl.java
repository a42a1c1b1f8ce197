package com.lanvetix.q.gui;

/**
* QToggleControl is a base class that represents a
* stateful, interactive control.
*/

public abstract class QToggleControl extends QActionControl
{
	/**
	 * Construct QToggleControl.
	 * @param actionIndex the action index
	 */
	public QToggleControl(int actionIndex)
	{
		// Registration for updates happens in the base constructor.
		super(actionIndex);
	}

	/**
	 * Get the state of the control.
	 * @return the state of the control.
	 */
	public abstract boolean getState();
	/**
	 * Set the state of the control.
	 */
	public abstract void setState(boolean state);
}
