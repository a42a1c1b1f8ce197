package com.lanvetix.app;

import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.gui.MainWindowManager;
import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.lines.LineEnumerator;

import javax.swing.SwingUtilities;

/**
 * The one started program that the tests of a JVM share. It starts through EMain as a user's
 * start does, and waits until the trial greeting stops blocking input.
 */
public class Program
{
	public static boolean blockedAtStart_;

	public static synchronized void start() throws Exception
	{
		if ( EFrame.getInstance() != null )
			return;
		EMain.main( new String[ 0 ] );
		// EMain builds the window on the event thread; once this returns it is there.
		SwingUtilities.invokeAndWait( new Runnable() { public void run() {} } );
		blockedAtStart_ = SlideShow.isAppDisabled();
		long end = System.currentTimeMillis() + 60000;
		while ( SlideShow.isAppDisabled() && System.currentTimeMillis() < end )
			Thread.sleep( 100 );
	}

	/**
	 * Waits for a shown dialog of the given title, as a modal dialog opened by invokeLater.
	 */
	public static java.awt.Dialog waitForDialog( String title ) throws Exception
	{
		for ( int i = 0; i < 100; i++ )
		{
			for ( java.awt.Window w : java.awt.Window.getWindows() )
			{
				if ( w instanceof java.awt.Dialog && w.isShowing() && title.equals( ( (java.awt.Dialog) w ).getTitle() ) )
					return (java.awt.Dialog) w;
			}
			Thread.sleep( 100 );
		}
		throw new AssertionError( "no dialog " + title );
	}

	/**
	 * Runs an action later on the event thread, as its menu item does, so that a modal dialog it
	 * opens does not hold up the test.
	 */
	public static void action( final int action )
	{
		SwingUtilities.invokeLater( new Runnable() { public void run() { manager().handleAction( action ); } } );
	}

	/**
	 * Collects the components of the given type inside the container.
	 */
	public static <T> void find( java.awt.Container container, Class<T> type, java.util.List<T> found )
	{
		for ( java.awt.Component c : container.getComponents() )
		{
			if ( type.isInstance( c ) )
				found.add( type.cast( c ) );
			if ( c instanceof java.awt.Container )
				find( (java.awt.Container) c, type, found );
		}
	}

	/**
	 * Clicks the button of the given text or tip, as a user does: a modal dialog that it opens
	 * is showing when this returns.
	 */
	public static void press( java.awt.Container container, String label ) throws Exception
	{
		java.util.List<javax.swing.AbstractButton> buttons = new java.util.ArrayList<javax.swing.AbstractButton>();
		find( container, javax.swing.AbstractButton.class, buttons );
		for ( final javax.swing.AbstractButton button : buttons )
		{
			if ( label.equals( button.getText() ) || label.equals( button.getToolTipText() ) )
			{
				SwingUtilities.invokeLater( new Runnable() { public void run() { button.doClick(); } } );
				SwingUtilities.invokeAndWait( new Runnable() { public void run() {} } );
				return;
			}
		}
		throw new AssertionError( "no button " + label );
	}

	/**
	 * Chooses the file in a shown file chooser dialog and approves it.
	 */
	public static void choose( java.awt.Dialog dialog, String path ) throws Exception
	{
		java.util.List<javax.swing.JFileChooser> choosers = new java.util.ArrayList<javax.swing.JFileChooser>();
		find( dialog, javax.swing.JFileChooser.class, choosers );
		final javax.swing.JFileChooser chooser = choosers.get( 0 );
		final java.io.File file = new java.io.File( path ).getAbsoluteFile();
		SwingUtilities.invokeLater( new Runnable() { public void run() {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} } );
		SwingUtilities.invokeAndWait( new Runnable() { public void run() {} } );
	}

	/**
	 * The message of a shown message or option dialog.
	 */
	public static Object message( java.awt.Dialog dialog )
	{
		java.util.List<javax.swing.JOptionPane> panes = new java.util.ArrayList<javax.swing.JOptionPane>();
		find( dialog, javax.swing.JOptionPane.class, panes );
		return panes.get( 0 ).getMessage();
	}

	/**
	 * Runs a job on the event thread under the frame lock, as the program's own input does.
	 */
	public static void run( final Job job ) throws Exception
	{
		final Exception[] failure = new Exception[ 1 ];
		SwingUtilities.invokeAndWait( new Runnable()
		{
			public void run()
			{
				synchronized ( EFrame.getInstance() )
				{
					try
					{
						job.run();
					}
					catch ( Exception e )
					{
						failure[ 0 ] = e;
					}
				}
			}
		} );
		if ( failure[ 0 ] != null )
			throw failure[ 0 ];
	}

	public interface Job
	{
		void run() throws Exception;
	}

	public static MainWindowManager manager()
	{
		return MainWindowManager.getInstance();
	}

	public static Problem problem()
	{
		return MainWindowManager.getDocument().currentProblem();
	}

	/**
	 * Types the text into the current problem, one keystroke a character.
	 */
	public static void type( String text )
	{
		for ( int i = 0; i < text.length(); i++ )
			problem().doKeystroke( text.charAt( i ) );
	}

	/**
	 * One table row: name, value and units, ended with Enter.
	 */
	public static void row( String name, String value, String units )
	{
		manager().handleAction( MainWindowManager.ACTION_TABLE );
		type( name );
		problem().doCommand( 27 );
		type( value );
		problem().doCommand( 27 );
		type( units );
		problem().doCommand( 19 );
	}

	/**
	 * The current problem's lines, type and text, one a line.
	 */
	public static String lines()
	{
		StringBuffer b = new StringBuffer();
		LineEnumerator e = problem().getLineEnumerator();
		while ( e.hasMoreLines() )
		{
			e.gotoNextLine();
			b.append( e.getLineType() ).append( ':' ).append( e.getLineText() ).append( '\n' );
		}
		e.destroy();
		return b.toString();
	}

	/**
	 * A fresh unnamed document, the current one discarded unasked.
	 */
	public static void newDocument() throws Exception
	{
		run( new Job()
		{
			public void run()
			{
				newDocumentNow();
			}
		} );
	}

	public static void newDocumentNow()
	{
		MainWindowManager.getDocument().resetModified();
		manager().handleAction( MainWindowManager.ACTION_NEW );
	}
}
