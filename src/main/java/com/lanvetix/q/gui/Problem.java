/*
 * A Display that carries an editable name and counts a rename as a modification; each handled
 * keystroke, command or mouse event goes to Display first, then MainWindowManager.update refreshes
 * the main window.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.control.Display;
import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.util.StringUtils;

public class Problem extends Display
{
	String name_;
	String originalName_;

	public Problem(String name, LineCollection lines)
	{
		super(lines);

		name_ = name;
		originalName_ = name_;
	}

	public String getName()
	{
		return name_;
	}

	public void setName(String name)
	{
		name_ = name;
	}

	/**
	 * The name counts as modified when it differs from the name given at construction or at the
	 * last resetModified.
	 */
	public boolean isModified()
	{
		if (super.isModified())
			return true;

		return (!StringUtils.compare(name_,originalName_));
	}

	public void resetModified()
	{
		super.resetModified();
		originalName_ = name_;
	}

	public void doKeystroke(int key)
	{
		super.doKeystroke(key);

		MainWindowManager.update();
	}

	public void doCommand(int command)
	{
		super.doCommand(command);

		MainWindowManager.update();
	}

	public void doMouseUp(int x, int y)
	{
		super.doMouseUp(x,y);

		MainWindowManager.update();
	}

	public void doMouseClick(int x, int y, int mouseButtons, int clicks)
	{
		super.doMouseClick(x,y,mouseButtons,clicks);

		MainWindowManager.update();
	}
}
