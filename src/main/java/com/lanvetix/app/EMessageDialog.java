/*
 * Shows MessageDialogManager messages as JOptionPane dialogs over the main frame; constructing
 * EMessageDialog creates the manager without keeping a reference to it.
 */
package com.lanvetix.app;

import com.lanvetix.q.gui.MessageDialogManager;

import javax.swing.JOptionPane;

public class EMessageDialog
{
	public EMessageDialog()
	{
		new EMessageDialogManager();
	}

	private static class EMessageDialogManager extends MessageDialogManager
	{
// platform specifics ==========================

		protected void platformShowDialog
		(
			String message,
			String title,
			int messageType
		)
		{
			// maps the manager's message kind to a JOptionPane message type
			int paneType = JOptionPane.PLAIN_MESSAGE;
			switch ( messageType )
			{
				case 1 :
					paneType = JOptionPane.INFORMATION_MESSAGE;
					break;
				case 2 :
					paneType = JOptionPane.WARNING_MESSAGE;
					break;
				case 3 :
					paneType = JOptionPane.ERROR_MESSAGE;
					break;
			}
			// The pane is modal, so this returns once the user dismisses the message. Any other
			// messageType shows a plain message with no icon.
			JOptionPane.showMessageDialog
			(
			  EFrame.getInstance(),
			  message,
			  title,
			  paneType
			);
		}
	}
}
