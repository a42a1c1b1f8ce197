/*
 * Builds a modal, fixed-size dialog one row at a time, placing every component by absolute
 * position. Callers add text, indented text, key/value properties, blank rows and a text field
 * with a Paste button, then call showEDialog. Each add method places its components at the row
 * given by lineCount_ and widens maxLineWidth_, so rows appear in the order of the calls.
 * showEDialog sizes everything through pack, puts a centred OK button below the bordered white
 * panel, centres the window and blocks until OK hides it. getTextInput still reads the most
 * recently added field after the dialog closes.
 */
package com.lanvetix.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ELicenseDialog extends JDialog
{
	public ELicenseDialog()
	{
		setModal( true );
		setResizable( false );

		panel_ = new JPanel();
		panel_.setBackground( Color.white );
		// The panel and the content pane both have null layouts, so every component needs an
		// explicit location and size, which makeLabel and makeButton supply.
		panel_.setLayout( null );
		panel_.setLocation( MARGIN, MARGIN );
		panel_.setBorder( BorderFactory.createLineBorder( Color.black ) );

		getContentPane().setLayout( null );

		lineCount_ = 0;
		// Starting at LINE_HEIGHT gives the panel a minimum width even when no row is added.
		maxLineWidth_ = LINE_HEIGHT;
	}

	void addText( String text )
	{
		JLabel label = makeLabel( text );
		label.setLocation( MARGIN, MARGIN + lineCount_*LINE_HEIGHT );
		// The row's right edge reserves LINE_HEIGHT past the label, so a 150-pixel label makes the
		// width at least 170.
		maxLineWidth_ = Math.max( maxLineWidth_, LINE_HEIGHT + label.getSize().width );
		lineCount_++;
		panel_.add( label );
	}
	
	void addIndentedText( String text )
	{
		JLabel label = makeLabel( text );
		label.setLocation( LINE_INDENT, MARGIN + lineCount_*LINE_HEIGHT );
		maxLineWidth_ = Math.max( maxLineWidth_, LINE_HEIGHT + label.getSize().width );
		lineCount_++;
		panel_.add( label );
	}
	
	void addTextInput()
	{
		textField_ = new JTextField();
		// The field is 100 pixels wide at x 15, and the Paste button sits MARGIN to its right, at
		// x 125.
		textField_.setLocation( LINE_INDENT, MARGIN + lineCount_*LINE_HEIGHT );
		textField_.setSize( 100, LINE_HEIGHT );

		JButton button = new JButton();
		button.setText( "Paste" );
		button.setLocation
		(
		  textField_.getLocation().x + textField_.getSize().width + MARGIN, 
		  textField_.getLocation().y
		);
		button.setSize
		(
		  button.getPreferredSize().width,
		  LINE_HEIGHT
		);
		button.addActionListener
		(
		  new ActionListener()
		  {
		  	public void actionPerformed( ActionEvent e )
		  	{
		  		// Clearing first makes Paste replace the whole field with the clipboard text
		  		// instead of inserting it at the caret.
		  		textField_.setText( "" );
		  		textField_.paste();
		  	}
		  }
		);
		
		panel_.add( textField_ );
		panel_.add( button );

		lineCount_++;
	}
	
	String getTextInput()
	{
		// Null when addTextInput was never called.
		if ( textField_ == null )
			return null;
		return textField_.getText();
	}
		
	void addProperty( String key, String value )
	{
		// With an empty key only the value label appears, aligned with the other values at x 70. A
		// null key throws here.
		if ( key.length() > 0 )
		{
			JLabel keyLabel = makeLabel(key);
			keyLabel.setLocation( MARGIN, MARGIN + lineCount_*LINE_HEIGHT );
			panel_.add( keyLabel );
		}
		
		JLabel valueLabel = makeLabel( value );
		valueLabel.setLocation( MARGIN + VALUE_INDENT, MARGIN + lineCount_*LINE_HEIGHT );
		panel_.add( valueLabel );

		// The width counts the value label's right edge plus MARGIN, so an 80-pixel value gives 70
		// + 80 + 10 = 160.
		maxLineWidth_ = Math.max
		(
		  maxLineWidth_,
		  valueLabel.getLocation().x + valueLabel.getSize().width + MARGIN
		);		

		lineCount_++;
	}
	
	void addBreak()
	{
		// Only advances the row count, which leaves a blank gap of LINE_HEIGHT.
		lineCount_++;
	}

	void showEDialog()
	{
		// pack must run before the button is placed, because centring the button reads the window
		// width that pack sets.
		pack();
		
		JButton defaultButton = makeButton( "OK" );
		// The button's y, 4*MARGIN plus the rows, falls MARGIN below the panel's bottom edge. With
		// three rows the panel spans 10 to 90 and the button starts at 100.
		defaultButton.setLocation
		(
		  ( getSize().width - defaultButton.getSize().width )/2,
		  2*MARGIN + MARGIN + MARGIN + lineCount_*LINE_HEIGHT
		);
		
		getContentPane().add( defaultButton );
		getContentPane().add( panel_ );
		
		
		EFrame eFrame = EFrame.getInstance();
		
		if ( eFrame != null )
		{
			Point parentLocation = eFrame.getLocation();
			Dimension parentSize = eFrame.getSize();
			
			setLocation
			(
				parentLocation.x + (parentSize.width - getWidth())/2,
				parentLocation.y + (parentSize.height - getHeight())/2
			);
		}
		else
		{
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension screenSize = tk.getScreenSize();
			setLocation( (screenSize.width - getWidth())/2, (screenSize.height - getHeight())/2 );
		}
		
		// The dialog is modal, so this returns only after OK or closing the window hides it.
		setVisible( true );

		EFrame.activate();
	}

	public void pack()
	{
		// The panel gets one extra LINE_HEIGHT, which splits into MARGIN above the first row and
		// MARGIN below the last.
		panel_.setSize( maxLineWidth_, LINE_HEIGHT + lineCount_*LINE_HEIGHT );
		// super.pack() makes the window displayable, so the getInsets() calls below report its
		// real border.
		super.pack();
		// The height adds a MARGIN above the panel, one between the panel and the button, and one
		// below the button, plus BUTTON_HEIGHT.
		setSize
		(
		  getInsets().left + getInsets().right + 2*MARGIN + panel_.getSize().width,
		  getInsets().top + getInsets().bottom + 3*MARGIN + BUTTON_HEIGHT +
		    panel_.getSize().height
		);
	}
	
	private class MyListener implements ActionListener
	{
		public void actionPerformed( ActionEvent ae )
		{
			setVisible( false );
		}
	}

	private JLabel makeLabel( String text )
	{
		JLabel result = new JLabel();
		result.setText( text );
	  result.setSize
	  (
			result.getPreferredSize().width,
	    LINE_HEIGHT
	  );
		return result;
	}

	private JButton makeButton( String text )
	{
		JButton result = new JButton();
		result.setText( text );
		// Every button made here hides the dialog, which ends the modal wait in showEDialog.
		result.addActionListener( new MyListener() );
		result.setSize
		(
		  Math.max( result.getPreferredSize().width, DEFAULT_BUTTON_WIDTH ),
		  BUTTON_HEIGHT
		);
		return result;
	}
	
// data members ================================================================================

	private static final int LINE_HEIGHT = 20;
	private static final int MARGIN = 10;
	private static final int LINE_INDENT = MARGIN + 5;
	private static final int VALUE_INDENT = 60;
	private static final int PANEL_MARGIN = MARGIN;
	private static final int BUTTON_HEIGHT = 25;
	private static final int DEFAULT_BUTTON_WIDTH = 25;
	
	/**
	 * Rows used so far; this is also the index of the next row.
	 */
	private int lineCount_;
	private int maxLineWidth_;
	private JPanel panel_;
	private JTextField textField_;
}
