package com.lanvetix.q.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvetix.app.Program;
import com.lanvetix.q.gui.MainWindowManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editing and calculation jobs, each through the displayed problem as the program's input
 * and menus drive it.
 */
public class EditingTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
	}

	@Before
	public void fresh() throws Exception
	{
		Program.newDocument();
	}

	static void command( int command )
	{
		Program.manager().handleAction( command );
	}

	static void key( int command )
	{
		Program.problem().doCommand( command );
	}

	static void row( String name, String value, String units )
	{
		Program.row( name, value, units );
	}

	/**
	 * Lets the diagnostics run, as the timer does, and gives the tool shown.
	 */
	static int tool() throws Exception
	{
		for ( int i = 0; i < 10; i++ )
			Program.problem().doTick();
		return intField( "toolIndex_" );
	}

	static int intField( String name ) throws Exception
	{
		Field field = Display.class.getDeclaredField( name );
		field.setAccessible( true );
		return field.getInt( Program.problem() );
	}

	static void job( Program.Job job ) throws Exception
	{
		Program.run( job );
	}

	@Test
	public void typeAndEdit() throws Exception
	{
		job( new Program.Job() { public void run() {
			Program.type( "x=abc" );
			key( 18 );              // backspace
			key( 20 );              // caret left
			key( 17 );              // delete
			Program.type( "q" );
			key( 19 );
			Program.type( "y=sqrt2" );
			key( 21 );
			Program.type( "+theta" );
			key( 19 );
			assertEquals( "0:x=aq\n0:y=`2]+\u03b8\n0:\n", Program.lines() );
			key( 36 );              // home: the top of the problem
			key( 39 );              // select right
			key( 39 );
			Program.type( "z" );
			assertEquals( "0:zaq\n0:y=`2]+\u03b8\n0:\n", Program.lines() );
		} } );
	}

	@Test
	public void operatorsSymbolsAndUnits() throws Exception
	{
		job( new Program.Job() { public void run() {
			Program.type( "a" );
			command( 6 );           // squared
			Program.type( "+b" );
			command( 8 );           // subscript
			Program.type( "1" );
			key( 21 );
			Program.type( "=1" );
			command( 9 );           // over
			Program.type( "2" );
			key( 21 );
			command( MainWindowManager.SYMBOL_PI );
			Program.type( " 3 " );
			command( MainWindowManager.UNITS_KILOGRAM );
			assertEquals( "0:a^2]+b_1]=[1/2]\u03c0 3 kg\n", Program.lines() );
			// Squared inside an exponent squares the exponent alone.
			key( 19 );
			Program.type( "y=a+x" );
			command( 7 );           // power
			Program.type( "n" );
			command( 6 );
			assertTrue( Program.lines(), Program.lines().endsWith( "0:y=a+x^n^2]]\n" ) );
		} } );
	}

	@Test
	public void undoAndRedo() throws Exception
	{
		job( new Program.Job() { public void run() {
			Program.type( "x=1" );
			key( 19 );
			Program.type( "y=2" );
			command( 3 );
			assertFalse( Program.lines(), Program.lines().indexOf( "y=2" ) >= 0 );
			command( 4 );
			assertTrue( Program.lines(), Program.lines().indexOf( "y=2" ) >= 0 );
		} } );
	}

	@Test
	public void cutCopyPasteAndTheSystemClipboard() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			Program.type( "x=1" );
			command( 55 );          // select all
			command( 1 );           // copy
			key( 37 );              // end
			key( 19 );
			command( 2 );           // paste
			assertEquals( "0:x=1\n0:x=1\n", Program.lines() );
			command( 55 );
			command( 0 );           // cut
			assertEquals( "0:\n", Program.lines() );
			com.lanvetix.app.EFrame.setSystemClipboardString();
			java.awt.datatransfer.Clipboard system = java.awt.Toolkit.getDefaultToolkit().getSystemClipboard();
			String text = (String) system.getData( java.awt.datatransfer.DataFlavor.stringFlavor );
			assertTrue( text, text.indexOf( "x=1" ) >= 0 );
			system.setContents( new java.awt.datatransfer.StringSelection( "y=2" ), null );
			com.lanvetix.app.EFrame.getSystemClipboardString();
			command( 2 );
			assertEquals( "0:y=2\n", Program.lines() );
		} } );
	}

	@Test
	public void insertNoteTableAndFigureFromMenuAndPopup() throws Exception
	{
		job( new Program.Job() { public void run() {
			command( MainWindowManager.ACTION_NOTE );
			Program.type( "hello" );
			key( 19 );
			command( MainWindowManager.ACTION_CONTEXT_TABLE );
			Program.type( "q" );
			key( 19 );
			command( MainWindowManager.ACTION_FIGURE );
			String lines = Program.lines();
			assertTrue( lines, lines.startsWith( "1:hello\n2:q\u000b\u000b\u000b\n" ) );
			assertTrue( lines, lines.indexOf( "3:{}" ) >= 0 );
			command( MainWindowManager.ACTION_CONTEXT_NOTE );
			command( MainWindowManager.ACTION_TABLE );
			command( MainWindowManager.ACTION_CONTEXT_FIGURE );
			assertTrue( Program.lines(), Program.lines().split( "\n" ).length >= 5 );
		} } );
	}

	@Test
	public void lineCommandsAndMarkAsSolution() throws Exception
	{
		job( new Program.Job() { public void run() {
			Program.type( "a=1" );
			key( 19 );
			Program.type( "b=2" );
			key( 28 );              // up to a=1
			command( 12 );          // copy line to bottom
			assertEquals( "0:a=1\n0:b=2\n0:a=1\n", Program.lines() );
			key( 36 );              // back to the top line
			command( 13 );          // move line to bottom
			assertEquals( "0:b=2\n0:a=1\n0:a=1\n", Program.lines() );
			assertFalse( Program.problem().getCommandToggleState( 57 ) );
			command( 57 );          // mark as solution
			assertTrue( Program.problem().getCommandToggleState( 57 ) );
			command( 57 );
			assertFalse( Program.problem().getCommandToggleState( 57 ) );
		} } );
	}

	@Test
	public void moveVariableDefinitions() throws Exception
	{
		job( new Program.Job() { public void run() {
			Program.type( "x=1" );
			key( 19 );
			Program.type( "v=d" );
			key( 19 );
			row( "d", "1", "m" );
			command( 59 );          // to top
			assertTrue( Program.lines(), Program.lines().startsWith( "2:d\u000b1\u000bm\u000b\n" ) );
			command( 60 );          // to first use
			String lines = Program.lines();
			assertTrue( lines, lines.startsWith( "0:x=1\n2:d\u000b1\u000bm\u000b\n" ) && lines.indexOf( "0:v=d" ) > 0 );
		} } );
	}

	@Test
	public void tableToolAddsARowForEachUndeclaredVariable() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			Program.type( "v=d/t" );
			assertEquals( 0, tool() );
			key( 56 );
			assertEquals( "2:v\u000b\u000b\u000b\n2:d\u000b\u000b\u000b\n2:t\u000b\u000b\u000b\n0:v=[d/t]\n", Program.lines() );
		} } );
	}

	@Test
	public void tabWalksTheCellsOfANewLastRow() throws Exception
	{
		job( new Program.Job() { public void run() {
			command( MainWindowManager.ACTION_TABLE );
			// a Tab between cells; the table's third row is the problem's last line
			String[] cells = { "W", "", "N", "weight", "m", "", "kg", "mass", "g", "9.8", "N/kg", "gravity" };
			for ( int i = 0; i < cells.length; i++ )
			{
				if ( i > 0 )
					key( 27 );
				Program.type( cells[ i ] );
			}
			assertEquals( "2:W\u000b\u000bN\u000bweight\n2:m\u000b\u000bkg\u000bmass\n2:g\u000b9.8\u000b[N/kg]\u000bgravity\n", Program.lines() );
		} } );
	}

	@Test
	public void calculatorWorksOutTheResult() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "d", "100", "m" );
			row( "t", "9.58", "s" );
			row( "v", "", "m/s" );
			Program.type( "v=d/t" );
			assertEquals( 1, tool() );
			key( 56 );
			String lines = Program.lines();
			assertTrue( lines, lines.endsWith( "0:v=[d/t]\n0:=[100 m/9.58 s]\n0:=10.4 [m/s]\n0:\n" ) );
			// The caret is on the result, which shows the checkmark.
			assertEquals( 2, tool() );
		} } );
	}

	@Test
	public void unitConversionAndTrigWithDegrees() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "T", "100", "\u00b0C" );
			row( "F", "", "\u00b0F" );
			Program.type( "F=T cvu \u00b0F" );
			assertEquals( 1, tool() );
			key( 56 );
			assertTrue( Program.lines(), Program.lines().endsWith( "0:=212 \u00b0F\n0:\n" ) );
			command( MainWindowManager.ACTION_TABLE );
			command( MainWindowManager.SYMBOL_THETA );
			key( 27 );
			Program.type( "30" );
			key( 27 );
			command( MainWindowManager.SYMBOL_DEGREE );
			key( 19 );
			row( "y", "", "" );
			Program.type( "y=sin theta " );
			assertEquals( 1, tool() );
			key( 56 );
			assertTrue( Program.lines(), Program.lines().indexOf( "0:=sin (30 \u00b0)\n0:=0.5" ) >= 0 );
		} } );
	}

	@Test
	public void pascalFromTheUnitsMenuIsAPressure() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "F", "10", "N" );
			row( "A", "2", "m^2" );
			command( MainWindowManager.ACTION_TABLE );
			Program.type( "q" );
			key( 27 );
			key( 27 );
			command( MainWindowManager.UNITS_PASCAL );
			key( 19 );
			Program.type( "q=F/A" );
			assertEquals( 1, tool() );
			key( 56 );
			assertTrue( Program.lines(), Program.lines().endsWith( "0:=5 Pa\n0:\n" ) );
		} } );
	}

	@Test
	public void flipToolAndWarnings() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "d", "1", "m" );
			row( "t", "1", "s" );
			row( "v", "", "m/s" );
			Program.type( "d/t" );
			key( 21 );
			Program.type( "=v" );
			assertEquals( 6, tool() );
			key( 56 );
			assertTrue( Program.lines(), Program.lines().indexOf( "0:v=[d/t]\n" ) >= 0 );
		} } );
		Program.newDocument();
		job( new Program.Job() { public void run() throws Exception {
			row( "a", "2", "" );
			row( "b", "3", "" );
			Program.type( "a=b" );
			assertEquals( 4, tool() );
			key( 19 );
			row( "d", "1", "m" );
			row( "t", "2", "s" );
			Program.type( "d=t" );
			assertEquals( 5, tool() );
		} } );
	}

	@Test
	public void aRejectedAssignmentShowsItsIconAndTip() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "d", "100", "m" );
			row( "t", "9.58", "s" );
			row( "v", "5", "m/s" );
			Program.type( "v=d/t" );
			key( 19 );
			// A result for a variable that already has a value
			Program.type( "=10.4" );
			assertEquals( 3, tool() );
			Program.problem().doFlyBy( intField( "toolX_" ) + 5, intField( "toolY_" ) + 5 );
			assertNotNull( Program.problem().getTip( 0, 0 ) );
		} } );
	}

	@Test
	public void conversionsOfLengthsAndTemperatures() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "D", "1", "AU" );
			row( "X", "", "km" );
			Program.type( "X=D cvu km" );
			tool();
			key( 56 );
			assertTrue( Program.lines(), Program.lines().indexOf( "0:=149000000 km\n" ) >= 0 );
			key( 19 );
			row( "K", "373", "K" );
			row( "Y", "", "\u00b0F" );
			Program.type( "Y=K cvu \u00b0F" );
			tool();
			key( 56 );
			assertTrue( Program.lines(), Program.lines().endsWith( "0:=212 \u00b0F\n0:\n" ) );
		} } );
	}

	static Object field( Object object, Class type, String name ) throws Exception
	{
		Field field = type.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( object );
	}

	static com.lanvetix.q.mathtext.CaretLocation caret() throws Exception
	{
		return (com.lanvetix.q.mathtext.CaretLocation) field( Program.problem(), Display.class, "caretLocation_" );
	}

	static Editor editor() throws Exception
	{
		return (Editor) field( Program.problem(), Display.class, "editor_" );
	}

	/**
	 * A press, moves in steps and a release, as the mouse gives them.
	 */
	static void drag( int x0, int y0, int x1, int y1 )
	{
		Display display = Program.problem();
		display.doMouseDown( x0, y0, 0 );
		for ( int i = 1; i <= 10; i++ )
			display.doMouseDrag( x0 + ( x1 - x0 ) * i / 10, y0 + ( y1 - y0 ) * i / 10 );
		display.doMouseUp( x1, y1 );
	}

	/**
	 * The middle of the selection, where a press picks it up.
	 */
	static int selectionX() throws Exception
	{
		com.lanvetix.q.mathtext.SelectionRectangle r = ( (com.lanvetix.q.mathtext.SelectionArea) editor().selectionList_.getElement( 0 ) ).getRectangle( 0 );
		return r.getX() + r.getWidth() / 2;
	}

	static void click( int x, int y )
	{
		Display display = Program.problem();
		display.doMouseDown( x, y, 0 );
		display.doMouseUp( x, y );
		display.doMouseClick( x, y, 1, 0 );
	}

	@Test
	public void dragATermPastTheOtherSide() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			Program.type( "x+a=b" );
			int end = caret().x_;
			int y = caret().y_ + caret().height_ / 2;
			key( 20 );
			key( 20 );
			key( 38 );              // select a
			int ax = selectionX();
			drag( ax, y, end + 1, y );
			assertEquals( "0:x+a=b\n0:x=b-a\n", Program.lines() );
		} } );
	}

	@Test
	public void dragAVariableOntoItsUse() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			Program.type( "v=d/t" );
			key( 21 );
			key( 19 );
			Program.type( "p=m v" );
			int ux = caret().x_ - 4;
			int uy = caret().y_ + caret().height_ / 2;
			key( 36 );              // the top: before the v of v=[d/t]
			int vy = caret().y_ + caret().height_ / 2;
			key( 39 );              // select it
			int vx = selectionX();
			drag( vx, vy, ux, uy );
			assertTrue( Program.lines(), Program.lines().endsWith( "0:p=m [d/t]\n" ) );
		} } );
	}

	@Test
	public void hoverTipsOnTermsAndIcons() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			row( "d", "100", "m" );
			row( "x", "", "m" );
			Program.type( "x=d" );
			int dx = caret().x_ - 3;
			int dy = caret().y_ + caret().height_ / 2;
			String tip = editor().getTipText( dx, dy );
			assertTrue( tip, tip.indexOf( "100" ) >= 0 && tip.indexOf( "m" ) >= 0 );
			assertEquals( 1, tool() );
			Program.problem().doFlyBy( intField( "toolX_" ) + 5, intField( "toolY_" ) + 5 );
			assertNotNull( Program.problem().getTip( 0, 0 ) );
			Program.problem().doFlyBy( 0, 0 );
			assertNull( Program.problem().getTip( 0, 2000 ) );
		} } );
	}

	/**
	 * The figure toolbar's box and text tools and the drawing area, in the problem's own
	 * coordinates with the default style.
	 */
	static final int BOX_TOOL_X = 45, BOX_TOOL_Y = 94, TEXT_TOOL_X = 23, TEXT_TOOL_Y = 28;

	@Test
	public void drawMoveResizeLabelAndDeleteFigureShapes() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			command( MainWindowManager.ACTION_FIGURE );
			drag( BOX_TOOL_X, BOX_TOOL_Y, 210, 87 );
			String drawn = Program.lines();
			assertTrue( drawn, drawn.startsWith( "3:{{box;458;402;107;109;0}}" ) );
			drag( 210, 87, 250, 110 );
			String moved = Program.lines();
			assertTrue( moved, moved.startsWith( "3:{{box;" ) && !moved.startsWith( "3:{{box;458;402;" ) && moved.indexOf( ";107;109;0}}" ) > 0 );
			drag( 266, 110, 296, 110 );    // the right edge's handle
			String resized = Program.lines();
			assertTrue( resized, resized.startsWith( "3:{{box;" ) && resized.indexOf( ";107;109;0}}" ) < 0 && resized.indexOf( ";109;0}}" ) > 0 );
			click( 300, 160 );      // nothing there: the box is let go
			click( 250, 101 );      // just inside the wide box's top edge picks it
			key( 17 );
			assertTrue( Program.lines(), Program.lines().startsWith( "3:{}" ) );
			drag( TEXT_TOOL_X, TEXT_TOOL_Y, 320, 60 );
			Program.type( "F" );
			key( 58 );              // escape
			assertTrue( Program.lines(), Program.lines().indexOf( "{text;" ) >= 0 && Program.lines().indexOf( ";F}" ) >= 0 );
			key( 55 );              // select all
			key( 17 );              // delete
			assertTrue( Program.lines(), Program.lines().startsWith( "3:{}" ) );
		} } );
	}

	@Test
	public void addRenameAndMoveBetweenProblems() throws Exception
	{
		job( new Program.Job() { public void run() throws Exception {
			Program.type( "a=1" );
			command( MainWindowManager.ACTION_PROBLEM_ADD );
			MainWindowManager.getProblemNameTextEdit().setText( "Second" );
			assertEquals( "Second", Program.problem().getName() );
			Program.type( "b=2" );
			command( MainWindowManager.ACTION_PROBLEM_PREVIOUS );
			assertEquals( "0:a=1\n", Program.lines() );
			assertFalse( MainWindowManager.getDocument().hasPriorProblem() );
			command( MainWindowManager.ACTION_PROBLEM_NEXT );
			assertEquals( "Second", Program.problem().getName() );
			assertEquals( "0:b=2\n", Program.lines() );
			for ( int i = 0; i < 40; i++ )
			{
				key( 19 );
				Program.type( "c=" + i );
			}
			Program.problem().scrollTo( 0 );
			Program.problem().doScrollWheel( 3 );
			assertTrue( Program.problem().getScrollPos() > 0 );
		} } );
	}
}
