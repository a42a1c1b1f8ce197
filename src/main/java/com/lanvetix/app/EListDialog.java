/*
 * Provides a modal list-picking dialog owned by the main frame: a single-selection list in a
 * scroll pane above Cancel and OK buttons. OK stores 201 in result_, while Cancel or closing the
 * window stores 202; each then hides the dialog, so the caller reads result_ once setVisible(true)
 * returns. PList adapts the JList and its DefaultListModel to the QList interface. Subclasses
 * supply manager_ and the dialog's size and title.
 */
package com.lanvetix.app;

import com.lanvetix.q.QObject;
import com.lanvetix.q.gui.DialogManager;
import com.lanvetix.q.gui.QList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class EListDialog extends JDialog
{
	public EListDialog()
	{
		super( EFrame.getInstance(), true );

		setResizable( false );
		getContentPane().setLayout(new BorderLayout());

		JPanel bigPanel = new JPanel();
		JPanel westPanel = new JPanel();
	  	JPanel northPanel = new JPanel();
		JPanel eastPanel = new JPanel();
		JPanel southPanel = new JPanel();
		JPanel bottomPanel = new JPanel();
		JPanel bottomPanel2 = new JPanel();
		JPanel bottomRightPanel = new JPanel();
		JScrollPane listScroller = new JScrollPane();
		JList list = new JList();
		JButton okButton = new JButton();
		JButton cancelButton = new JButton();

		bigPanel.setLayout(new BorderLayout());
		// A right-aligned row with 5 pixels above and below it. The one-row grid inside gives both
		// buttons the same width with 10 pixels between them.
		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		bottomPanel2.setLayout(new GridLayout(1, 0, 10, 10));
		southPanel.setLayout(new BorderLayout());

		okButton.setText("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result_ = 201;
				setVisible(false);
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result_ = 202;
				setVisible(false);
			}
		});

		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		DefaultListModel model = new DefaultListModel();
		list.setModel( model );
		
		listScroller.getViewport().setView( list );

		// Empty panels on the west, north and east edges, and one east of the buttons, pad the
		// list and the button row inside the border layout.
		westPanel.setSize(10,10);
		northPanel.setSize(10,10);
		eastPanel.setSize(10,10);
		bottomRightPanel.setSize(10,10);

		bottomPanel2.add(cancelButton, null);
		bottomPanel2.add(okButton, null);
		bottomPanel.add(bottomPanel2, BorderLayout.CENTER);
		southPanel.add(bottomPanel, BorderLayout.CENTER);
		southPanel.add(bottomRightPanel, BorderLayout.EAST);
		bigPanel.add(westPanel, BorderLayout.WEST);
		bigPanel.add(eastPanel, BorderLayout.EAST);
		bigPanel.add(northPanel, BorderLayout.NORTH);
		bigPanel.add(southPanel, BorderLayout.SOUTH);
		bigPanel.add(listScroller, BorderLayout.CENTER);
		getContentPane().add(bigPanel, BorderLayout.CENTER);

		// Closing from the title bar counts the same as Cancel.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				result_ = 202;
				setVisible( false );
			}
		});

		pList_ = new PList( list, model );
	}

	public void setVisible( boolean visible )
	{
		if ( visible )
		{
			// Each time the dialog is shown it is centred on the main frame using its current
			// size, so it must be sized before showing.
			EFrame eFrame = EFrame.getInstance();
			Point parentLocation = eFrame.getLocation();
			Dimension parentSize = eFrame.getSize();

			setLocation
			(
				parentLocation.x + (parentSize.width - getWidth())/2,
				parentLocation.y + (parentSize.height - getHeight())/2
			);
		}
		// Showing blocks here until a button or a window close hides the modal dialog.
		super.setVisible( visible );
	}

// class for encapsulating the jlist ==============================================================

	static class PList extends QList
	{
		PList( JList list, DefaultListModel model )
		{
			list_ = list;
			model_ = model;
		}

		public int getItemCount()
		{
			return model_.getSize();
		}

		public void setSelectionIndex( int index )
		{
			list_.setSelectedIndex( index );
			// Also scrolls the list so the chosen row is visible.
			list_.ensureIndexIsVisible( index );
		}

		public int getSelectionIndex()
		{
			// Returns -1 when nothing is selected.
			return list_.getSelectedIndex();
		}

		public void addItem( String listElementString )
		{
			// An empty string is stored as a single space, and a null string throws here.
			if ( listElementString.length() == 0 )
				listElementString = " ";
			model_.addElement( listElementString );
		}
	
		public void addItem( QObject listElement )
		{
			// Non-string items are stored as they are, and the list displays them through
			// toString().
			model_.addElement( listElement );
		}

		public void insertItem( String listElementString, int index )
		{
			if ( listElementString.length() == 0 )
				listElementString = " ";
			// The index must lie between 0 and the item count, or DefaultListModel throws.
			model_.add( index, listElementString );
		}
	
		public void insertItem( QObject listElement, int index )
		{
			model_.add( index, listElement );
		}

		public void replaceItem( String listElementString, int index )
		{
			if ( listElementString.length() == 0 )
				listElementString = " ";
			model_.setElementAt( listElementString, index );
		}

		public void removeItem( int index )
		{
			model_.removeElementAt( index );
		}

		public void removeAllItems()
		{
			model_.removeAllElements();
		}

// data members ====================================================================================

		JList list_;

		DefaultListModel model_;
	}

// data members =======================================================================================

  	PList pList_;

	DialogManager manager_;

	/**
	 * 0 until a button or a window close sets it, and it keeps the last value between shows.
	 */
	int result_;
}
