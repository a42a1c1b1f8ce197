/*
 * Turns EListDialog into a problem-management dialog whose right edge holds a column of icon
 * buttons, built by ManageProblemsDialogManager.setup through PTaskArea callbacks. A change in the
 * list selection calls the manager's update. A button press runs the manager's action for that
 * button's index, then gives focus back to the list. The button column and its running height live
 * in the static rightPanel_ and rightButtonsHeight_, which every instance shares.
 * platformShowDialog returns result_ after the modal dialog closes.
 */
package com.lanvetix.app;

import com.lanvetix.platform.ImageLoader;
import com.lanvetix.q.gui.ManageProblemsDialogManager;
import com.lanvetix.q.gui.QActionControl;
import com.lanvetix.q.gui.QTaskArea;
import com.lanvetix.q.gui.QTaskTextEdit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class EManageProblemsDialog extends EListDialog
{

// constructor ===================================================================================

	EManageProblemsDialog()
	{
		EManageProblemsDialogManager manager = new EManageProblemsDialogManager();
		manager_ = manager;

		PTaskArea tasks = new PTaskArea();

		setSize( 300, 350 );
		setTitle( manager_.getPrompt( 100 ) );
		EManageProblemsDialog.this.pList_.list_.addListSelectionListener
		(
			new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent e )
				{
					manager_.update();
				}
			}
		);

		// The preferred height is read at layout time, so it reflects every button added during
		// setup.
		rightPanel_ = new JPanel()
		{
			public Dimension getPreferredSize()
			{
				return new Dimension( 50, rightButtonsHeight_ );
			}
		};
		rightPanel_.setLayout( null );
		EManageProblemsDialog.this.getContentPane().add( rightPanel_, "East" );

		// Reset after the panel exists and before setup adds buttons, because each button is
		// placed from this running total.
		rightButtonsHeight_ = 0;
		manager.setup( pList_, tasks );
		// Called once setup has created the buttons, which stay in rightPanel_.
		tasks.destroy();
	}
	
// class for platform classes extending the manager ===============================================

	private class EManageProblemsDialogManager extends ManageProblemsDialogManager
	{
		protected int platformShowDialog()
		{
			EManageProblemsDialog.this.setVisible( true );
			EFrame.activate();
			return EManageProblemsDialog.this.result_;
		}
	}

// action listener =============================

	private class MyActionListener implements ActionListener
	{
		private int actionIndex_;

		MyActionListener( int actionIndex )
		{
			actionIndex_ = actionIndex;
		}

		public void actionPerformed( ActionEvent e )
		{
			manager_.handleAction( actionIndex_ );
			// Moves focus back to the list so it keeps keyboard focus after a button click.
			pList_.list_.requestFocusInWindow();
			}
	}
	
// tasks ======================================

	private class PTaskArea extends QTaskArea
	{
		PTaskArea()
		{}

		protected void addVerticalSeparator()
		{
			// A vertical separator adds a 20-pixel gap before the next button.
			rightButtonsHeight_ += 20;
		}

		/**
		 * Horizontal separators and labels add nothing, and addTextEdit returns null.
		 */
		protected void addHorizontalSeparator()
		{}

		protected QActionControl addButton( int actionIndex )
		{
			PTaskButton button = EManageProblemsDialog.this.new PTaskButton( actionIndex );
			rightPanel_.add( button.button_ );
			return button;
		}


		protected void addLabel( String labelText )
		{}

		protected QTaskTextEdit addTextEdit( String initialText, int width )
		{
			return null;
		}

	}
	
	private class PTaskButton extends QActionControl
	{

		JButton button_;

		PTaskButton( int actionIndex )
		{
			super( actionIndex );
			
			button_ = new JButton();
			final int buttonSize = 40;
			final int margin = 10;
			button_.setSize( buttonSize, buttonSize );
			// Each button sits 10 pixels below the running height, which then grows by 50. The
			// sequence button, separator, button places them at y 10 and 80 and ends the height at
			// 120.
			button_.setLocation( 0, rightButtonsHeight_ + margin );
			rightButtonsHeight_ += ( buttonSize + margin );

			button_.setIcon( new ImageIcon( ImageLoader.getImage( manager_.getImageName( actionIndex ) ) ) );
			button_.setToolTipText( manager_.getPrompt( actionIndex ) );
			button_.addActionListener( new MyActionListener( actionIndex ) );
		}

		public void setEnabled( boolean enabled )
		{
			button_.setEnabled( enabled );
		}

	}

	private static final int BUTTON_SIZE = 40;

	private static final int BUTTON_GAP = 10;

	private static final int BUTTON_SEPARATOR = 20;

	private static JPanel rightPanel_;

	private static int rightButtonsHeight_;
}
