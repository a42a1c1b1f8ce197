/*
 * Gives a text field a right-click menu with Cut, Copy and Paste. The three items share one
 * listener, which picks the action by comparing the event source with each item. A button-3 press
 * first requests focus and then shows the menu at the click point.
 */
package com.lanvetix.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

class ETextField extends JTextField
{
	private JPopupMenu menu_ = new JPopupMenu();
	private JMenuItem cutMenuItem_ = new JMenuItem("Cut");
	private JMenuItem copyMenuItem_ = new JMenuItem("Copy");
	private JMenuItem pasteMenuItem_ = new JMenuItem("Paste");
	private ActionListener menuActionListener_;

	/**
	 * input is the initial text, and digits is passed on as JTextField's column count.
	 */
	ETextField(String input, int digits)
	{
		super(input, digits);

		menu_.add(cutMenuItem_);
		menu_.add(copyMenuItem_);
		menu_.add(pasteMenuItem_);

		menuActionListener_ = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				doMenuAction(ae.getSource());
			}
		};

		cutMenuItem_.addActionListener(menuActionListener_);
		copyMenuItem_.addActionListener(menuActionListener_);
		pasteMenuItem_.addActionListener(menuActionListener_);

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				// Only the third mouse button opens the menu; other presses keep the field's
				// normal behaviour.
				if (me.getButton() == MouseEvent.BUTTON3)
				{
					requestFocus();
					doShowMenu(me.getX(), me.getY());
				}
			}
		});
	}

	private void doShowMenu(int x, int y)
	{
		menu_.show(this, x, y);
	}

	private void doMenuAction(Object source)
	{
		if (source == cutMenuItem_)
		{
			this.cut();
			EFrame.getSystemClipboardString();
		}
		else if (source == copyMenuItem_)
		{
			this.copy();
			EFrame.getSystemClipboardString();
		}
		else if (source == pasteMenuItem_)
		{
			this.paste();
		}
	}
}
