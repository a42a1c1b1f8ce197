package com.lanvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest
{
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

	@Test
	public void helpMenuOpensPreferences() throws Exception
	{
		JMenu help = EFrame.getInstance().getJMenuBar().getMenu( EFrame.getInstance().getJMenuBar().getMenuCount() - 1 );
		assertEquals( "Help", help.getText() );
		assertEquals( "License...", help.getItem( 1 ).getText() );
		final JMenuItem preferences = help.getItem( 0 );
		assertEquals( "Preferences...", preferences.getText() );
		SwingUtilities.invokeLater( new Runnable() { public void run() { preferences.doClick(); } } );
		Window dialog = Program.waitForDialog( "Equator Preferences" );
		dialog.setVisible( false );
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
				control.dispatchEvent( new KeyEvent( control, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a' ) );
				control.dispatchEvent( new KeyEvent( control, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED ) );
				control.dispatchEvent( new KeyEvent( control, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_B, 'b' ) );
				assertEquals( "0:ab\n", Program.lines() );
			}
		} );
	}
}
