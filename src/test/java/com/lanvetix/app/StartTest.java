/*
 * Starts the program once, then checks through its Swing window the main frame, the Help menu's
 * Preferences and License dialogs, and which key presses reach the edited line. All tests share
 * one running program, and with it the frame, the style and license singletons and the user
 * preferences. For that reason the preferences test reverts to the default settings before it
 * ends. Each dialog is opened by a click queued on the event thread, while the test thread waits
 * for the dialog by its title.
 */
package com.lanvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvetix.q.gui.LicenseMgr;
import com.lanvetix.q.paint.StyleManager;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
	/**
	 * Runs once before any test; every test reads the window that this start puts up.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
	}

	@Test
	public void startShowsTheWindowWithAnEmptyDocument() throws Exception
	{
		assertTrue( EFrame.getInstance().isShowing() );
		assertTrue( EFrame.getInstance().getTitle().indexOf( "Unnamed Document" ) >= 0 );
		assertEquals( "File", EFrame.getInstance().getJMenuBar().getMenu( 0 ).getText() );
	}

	/**
	 * Takes the last menu in the bar, so it finds Help only while Help stays last; the preferences
	 * test checks that its text is "Help".
	 */
	static JMenu help()
	{
		return EFrame.getInstance().getJMenuBar().getMenu( EFrame.getInstance().getJMenuBar().getMenuCount() - 1 );
	}

	@Test
	public void helpMenuPreferencesSetALargerEquationSize() throws Exception
	{
		assertEquals( "Help", help().getText() );
		final JMenuItem preferences = help().getItem( 0 );
		assertEquals( "Preferences...", preferences.getText() );
		// Queued rather than waited on, so this thread can go on to wait for the dialog while the
		// click runs on the event thread.
		SwingUtilities.invokeLater( new Runnable() { public void run() { preferences.doClick(); } } );
		Dialog dialog = Program.waitForDialog( "Equator Preferences" );
		// The spinner is private, so it is read by reflection; renaming the field breaks this
		// line.
		Field field = EStyleDialog.class.getDeclaredField( "mathSizeSpinner_" );
		field.setAccessible( true );
		final JSpinner equations = (JSpinner) field.get( dialog );
		// The size before the change, kept for both comparisons below.
		int size = StyleManager.getInstance().getFontSize( 0 );
		try
		{
			// invokeAndWait makes the spinner step, and whatever it updates, finish before the
			// asserts read the style and the preferences.
			SwingUtilities.invokeAndWait( new Runnable() { public void run() { equations.setValue( equations.getNextValue() ); } } );
			assertTrue( StyleManager.getInstance().getFontSize( 0 ) > size );
			// The new size must also be stored under the Style node's MathSize key; a missing key
			// reads as 0 and fails the match.
			assertEquals( StyleManager.getInstance().getFontSize( 0 ), Preferences.userNodeForPackage( EFrame.class ).node( "Style" ).getInt( "MathSize", 0 ) );
		}
		finally
		{
			// the other tests draw with the default style
			Program.press( dialog, "Revert to Default Settings" );
			dialog.setVisible( false );
		}
		// The revert must bring the font size back to the value recorded before the change.
		assertEquals( size, StyleManager.getInstance().getFontSize( 0 ) );
	}

	@Test
	public void helpMenuLicenseRefusesAKeyThatIsNotValid() throws Exception
	{
		final JMenuItem license = help().getItem( 1 );
		assertEquals( "License...", license.getText() );
		SwingUtilities.invokeLater( new Runnable() { public void run() { license.doClick(); } } );
		Dialog dialog = Program.waitForDialog( "Equator License" );
		List<JLabel> labels = new ArrayList<JLabel>();
		Program.find( dialog, JLabel.class, labels );
		// Takes the first JLabel in the order that Program.find collects them.
		assertEquals( "This trial installation of Equator may be used for evaluation purposes only.", labels.get( 0 ).getText() );
		List<JTextField> key = new ArrayList<JTextField>();
		Program.find( dialog, JTextField.class, key );
		key.get( 0 ).setText( "ABCDEFG" );
		Program.press( dialog, "OK" );
		// The refusal comes as a second dialog with the same title, so it is waited for afresh
		// after OK.
		Dialog refused = Program.waitForDialog( "Equator License" );
		assertEquals( "The new license you entered is not valid.  Please try again.", Program.message( refused ) );
		Program.press( refused, "OK" );
		// A refused key leaves the license state at trial.
		assertEquals( LicenseMgr.STATE_TRIAL, LicenseMgr.getInstance().getLicenseState() );
	}

	@Test
	public void onlyPrintableKeysReachTheLine() throws Exception
	{
		Program.newDocument();
		Program.run( new Program.Job()
		{
			public void run()
			{
				EControl control = EFrame.getControl();
				// Three presses go straight to the control. The F5 press carries CHAR_UNDEFINED
				// and adds nothing, so only a and b reach the line.
				control.dispatchEvent( new KeyEvent( control, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a' ) );
				control.dispatchEvent( new KeyEvent( control, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED ) );
				control.dispatchEvent( new KeyEvent( control, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b' ) );
				assertEquals( "0:ab\n", Program.lines() );
			}
		} );
	}
}
