package com.lanvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvetix.q.QEnv;
import com.lanvetix.q.gui.MainWindowManager;
import com.lanvetix.q.gui.ReferenceDialogManager;
import com.lanvetix.q.xml.XmlDocumentReader;
import com.lanvetix.q.xml.XmlDocumentWriter;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
	}

	static final String TWO_PROBLEMS = "target/two-problems.eqtr";

	static String saved_;

	/**
	 * Two problems: an equation, a note with characters that XML and the escapes must carry, a
	 * table row and a figure; saved as a user's Save As does, without the chooser.
	 */
	static void saveTwoProblems() throws Exception
	{
		Program.newDocument();
		Program.run( new Program.Job()
		{
			public void run()
			{
				Program.type( "v=d/t" );
				Program.problem().doCommand( 19 );
				Program.manager().handleAction( MainWindowManager.ACTION_NOTE );
				Program.type( "a < b \u00b0 \\ \u03c0" );
				Program.problem().doCommand( 19 );
				Program.row( "d", "100", "m" );
				Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_ADD );
				Program.problem().setName( "Second" );
				Program.type( "x=2" );
				Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_PREVIOUS );
				saved_ = Program.lines();
				Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_NEXT );
				XmlDocumentWriter writer = XmlDocumentWriter.getInstance();
				assertTrue( writer.open( TWO_PROBLEMS ) );
				assertTrue( MainWindowManager.getDocument().save( writer ) );
			}
		} );
	}

	@Test
	public void saveAndOpenKeepEveryProblem() throws Exception
	{
		saveTwoProblems();
		ZipFile zip = new ZipFile( TWO_PROBLEMS );
		assertEquals( 1, zip.size() );
		ZipEntry entry = zip.getEntry( "Equator.xml" );
		String xml = new String( zip.getInputStream( entry ).readAllBytes(), "UTF-8" );
		zip.close();
		assertTrue( xml, xml.indexOf( "a &lt; b \\u00b0 \\u005c \\u03c0" ) >= 0 );
		assertFalse( xml, xml.indexOf( "encoding" ) >= 0 );

		Program.run( new Program.Job()
		{
			public void run()
			{
				assertTrue( Program.manager().openFile( TWO_PROBLEMS ) );
				assertEquals( 2, MainWindowManager.getDocument().getProblemCount() );
				// The second problem is current, as it was saved.
				assertEquals( "Second", Program.problem().getName() );
				assertEquals( "0:x=2\n", Program.lines() );
				Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_PREVIOUS );
				assertTrue( saved_, saved_.startsWith( "0:v=[d/t]\n1:a < b \u00b0 \\ \u03c0\n2:d\u000b100\u000bm\u000b\n" ) );
				assertEquals( saved_, Program.lines() );
			}
		} );
	}

	@Test
	public void problemsKeepTheirLinesAfterAnotherRead() throws Exception
	{
		saveTwoProblems();
		Program.run( new Program.Job()
		{
			public void run()
			{
				assertTrue( Program.manager().openFile( TWO_PROBLEMS ) );
				Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_PREVIOUS );
				// The reference dialog reads its stores through the same reader.
				assertEquals( 0, XmlDocumentReader.getInstance().read( "@REFERENCES" ) );
				Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_NEXT );
				assertEquals( "0:x=2\n", Program.lines() );
			}
		} );
	}

	@Test
	public void aNewerVersionIsRefusedAndAnOlderOneRead() throws Exception
	{
		assertEquals( XmlDocumentReader.READ_LATER_EQUATOR_VERSION, XmlDocumentReader.getInstance().read( writeZip( "target/v14.eqtr", "1.4" ) ) );
		assertEquals( XmlDocumentReader.READ_LATER_EQUATOR_VERSION, XmlDocumentReader.getInstance().read( writeZip( "target/v30.eqtr", "3.0" ) ) );
		assertEquals( XmlDocumentReader.READ_SUCCESS, XmlDocumentReader.getInstance().read( writeZip( "target/v11.eqtr", "1.1" ) ) );
		assertEquals( XmlDocumentReader.READ_FAILURE, XmlDocumentReader.getInstance().read( "target/missing.eqtr" ) );
	}

	static String writeZip( String path, String version ) throws Exception
	{
		ZipOutputStream zip = new ZipOutputStream( new FileOutputStream( path ) );
		zip.putNextEntry( new ZipEntry( "Equator.xml" ) );
		zip.write( ( "<equatordocument version=\"" + version + "\" currentProblem=\"0\"><problem name=\"p\"><line>x=1</line></problem></equatordocument>" ).getBytes( "UTF-8" ) );
		zip.close();
		return path;
	}

	/**
	 * Opens the documents one after another, as File > Open... does.
	 */
	static void open( final String... paths ) throws Exception
	{
		Program.run( new Program.Job()
		{
			public void run() throws Exception
			{
				for ( String path : paths )
					assertTrue( Program.manager().openFile( writeZip( path, "1.1" ) ) );
			}
		} );
	}

	/**
	 * File > Open Recent as the File menu shows it when it opens.
	 */
	static JMenu openRecent() throws Exception
	{
		final JMenu[] recent = new JMenu[ 1 ];
		SwingUtilities.invokeAndWait( new Runnable() { public void run() {
			JMenu file = EFrame.getInstance().getJMenuBar().getMenu( 0 );
			file.setSelected( true );
			file.setSelected( false );
			for ( int i = 0; i < file.getItemCount(); i++ )
				if ( file.getItem( i ) != null && "Open Recent".equals( file.getItem( i ).getText() ) )
					recent[ 0 ] = (JMenu) file.getItem( i );
		} } );
		return recent[ 0 ];
	}

	/**
	 * The file names that File > Open Recent lists.
	 */
	static List<String> recentNames() throws Exception
	{
		JMenu recent = openRecent();
		List<String> names = new ArrayList<String>();
		for ( int i = 0; i < recent.getItemCount(); i++ )
			if ( recent.getItem( i ) != null && !"Clear Menu".equals( recent.getItem( i ).getText() ) )
				names.add( recent.getItem( i ).getText() );
		return names;
	}

	@Test
	public void sampleProblemsOpenWithTheirResults() throws Exception
	{
		open( "target/a.eqtr", "target/b.eqtr", "target/c.eqtr", "target/d.eqtr" );
		Program.run( new Program.Job()
		{
			public void run()
			{
				Program.manager().handleAction( MainWindowManager.ACTION_SAMPLE );
				assertEquals( 3, MainWindowManager.getDocument().getProblemCount() );
				assertTrue( Program.lines(), Program.lines().indexOf( "0:=10.4 [m/s]\n" ) >= 0 );
			}
		} );
		// The samples are no file of the user's and push none off the list.
		assertEquals( Arrays.asList( "d.eqtr", "c.eqtr", "b.eqtr", "a.eqtr" ), recentNames() );
	}

	@Test
	public void openRecentListsTheNewestFourAndOpensOne() throws Exception
	{
		open( "target/r1.eqtr", "target/r2.eqtr", "target/r3.eqtr", "target/r4.eqtr", "target/r5.eqtr" );
		assertEquals( Arrays.asList( "r5.eqtr", "r4.eqtr", "r3.eqtr", "r2.eqtr" ), recentNames() );
		Program.press( openRecent().getPopupMenu(), "r3.eqtr" );
		assertEquals( "r3", MainWindowManager.getDocument().getDocumentName() );
		assertEquals( Arrays.asList( "r3.eqtr", "r5.eqtr", "r4.eqtr", "r2.eqtr" ), recentNames() );
		Program.press( openRecent().getPopupMenu(), "Clear Menu" );
		assertEquals( 0, recentNames().size() );
	}

	static void type( final String text ) throws Exception
	{
		Program.run( new Program.Job() { public void run() { Program.type( text ); } } );
	}

	static String lines() throws Exception
	{
		final String[] lines = new String[ 1 ];
		Program.run( new Program.Job() { public void run() { lines[ 0 ] = Program.lines(); } } );
		return lines[ 0 ];
	}

	@Test
	public void newAndCloseAskBeforeChangesAreDropped() throws Exception
	{
		Program.newDocument();
		type( "x=1" );
		Program.action( MainWindowManager.ACTION_NEW );
		Program.press( Program.waitForDialog( "Equator" ), "Cancel" );
		assertEquals( "0:x=1\n", lines() );
		Program.action( MainWindowManager.ACTION_NEW );
		Program.press( Program.waitForDialog( "Equator" ), "Don't Save" );
		assertEquals( "0:\n", lines() );
		assertEquals( "Unnamed Document", MainWindowManager.getDocument().getDocumentName() );

		type( "y=2" );
		// the other answers end the program
		assertTrue( MainWindowManager.getDocument().isModified() );
		final EFrame frame = EFrame.getInstance();
		SwingUtilities.invokeLater( new Runnable() { public void run() { frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) ); } } );
		Program.press( Program.waitForDialog( "Equator" ), "Cancel" );
		assertTrue( frame.isShowing() );
		assertEquals( "0:y=2\n", lines() );

		// After a save, swapping two digits of the last line is a change too.
		Program.run( new Program.Job() { public void run() {
			Program.problem().doCommand( 19 );
			Program.type( "z=34" );
			MainWindowManager.getDocument().resetModified();
			Program.problem().doCommand( 18 );
			Program.problem().doCommand( 18 );
			Program.type( "43" );
		} } );
		assertTrue( MainWindowManager.getDocument().isModified() );
	}

	@Test
	public void openingAFileThatIsNoDocumentKeepsTheCurrentOne() throws Exception
	{
		Files.write( Paths.get( "target/not-a-document.eqtr" ), "just text".getBytes( "UTF-8" ) );
		Program.newDocument();
		type( "k=1" );
		MainWindowManager.getDocument().resetModified();
		Program.action( MainWindowManager.ACTION_OPEN );
		Program.choose( Program.waitForDialog( "Open" ), "target/not-a-document.eqtr" );
		Dialog error = Program.waitForDialog( "Equator File Read Error" );
		assertEquals( "Unable to read file " + new File( "target/not-a-document.eqtr" ).getAbsolutePath(), Program.message( error ) );
		Program.press( error, "OK" );
		assertEquals( "0:k=1\n", lines() );
	}

	static JList showManageProblems() throws Exception
	{
		Program.action( MainWindowManager.ACTION_PROBLEM_MANAGE );
		List<JList> lists = new ArrayList<JList>();
		Program.find( Program.waitForDialog( "Manage Problems" ), JList.class, lists );
		return lists.get( 0 );
	}

	static String names( ListModel model )
	{
		StringBuffer b = new StringBuffer();
		for ( int i = 0; i < model.getSize(); i++ )
			b.append( model.getElementAt( i ) ).append( ' ' );
		return b.toString();
	}

	static String problemNames()
	{
		StringBuffer b = new StringBuffer();
		for ( int i = 0; i < MainWindowManager.getDocument().getProblemCount(); i++ )
			b.append( MainWindowManager.getDocument().getProblem( i ).getName() ).append( ' ' );
		return b.toString();
	}

	@Test
	public void manageProblemsMovesDeletesAndMerges() throws Exception
	{
		final String merge = writeZip( "target/merge.eqtr", "1.1" );
		Program.newDocument();
		Program.run( new Program.Job() { public void run() {
			Program.problem().setName( "A" );
			Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_ADD );
			Program.problem().setName( "B" );
			Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_ADD );
			Program.problem().setName( "C" );
		} } );

		final JList list = showManageProblems();
		Dialog dialog = (Dialog) SwingUtilities.getWindowAncestor( list );
		SwingUtilities.invokeAndWait( new Runnable() { public void run() { list.setSelectedIndex( 0 ); } } );
		Program.press( dialog, "Move Down" );
		assertEquals( "B A C ", names( list.getModel() ) );
		Program.press( dialog, "Cancel" );
		assertEquals( "A B C ", problemNames() );

		showManageProblems();
		// C, the current problem, is selected
		Program.press( dialog, "Move Up" );
		Program.press( dialog, "Merge from File" );
		Program.choose( Program.waitForDialog( "Open" ), merge );
		assertEquals( "A C B p ", names( list.getModel() ) );
		Program.press( dialog, "OK" );
		assertEquals( "A C B p ", problemNames() );

		showManageProblems();
		for ( int i = 0; i < 5; i++ )
			Program.press( dialog, "Delete Problem" );
		assertEquals( 1, list.getModel().getSize() );
		Program.press( dialog, "OK" );
		assertEquals( 1, MainWindowManager.getDocument().getProblemCount() );
	}

	@Test
	public void customReferencesAreSavedIntoANewFolder() throws Exception
	{
		File store = new File( QEnv.CUSTOM_REF_PATH, "EquatorCustomReferences.eqtr" );
		store.delete();
		new File( QEnv.CUSTOM_REF_PATH ).delete();
		Program.newDocument();
		Program.run( new Program.Job()
		{
			public void run()
			{
				Program.manager().handleAction( MainWindowManager.ACTION_CUSTOM_REFERENCES );
				Program.problem().setName( "Mine" );
				Program.manager().handleAction( MainWindowManager.ACTION_TABLE );
				Program.type( "q" );
				Program.problem().doCommand( 19 );
				Program.manager().handleAction( MainWindowManager.ACTION_SAVE );
			}
		} );
		assertTrue( store.exists() );
	}

	@Test
	public void theReferenceListIsRankedAtEveryShowing() throws Exception
	{
		Dialog dialog = showReferences();
		final EReferenceDialog references = (EReferenceDialog) dialog;
		final JTextField search = (JTextField) field( references, "searchField_" );
		final JRadioButton searchRadio = (JRadioButton) field( references, "searchRadio_" );
		SwingUtilities.invokeAndWait( new Runnable() { public void run() { searchRadio.doClick(); search.setText( "ohm" ); } } );
		assertEquals( "Ohm's law", manager( references ).getTitle( 0 ) );
		SwingUtilities.invokeAndWait( new Runnable() { public void run() { references.cancelButton_.doClick(); } } );

		showReferences();
		assertEquals( 1, manager( references ).getRankedCount() );
		assertEquals( "Ohm's law", manager( references ).getTitle( 0 ) );
		SwingUtilities.invokeAndWait( new Runnable() { public void run() { references.cancelButton_.doClick(); } } );
	}

	@Test
	public void aChosenReferenceIsInsertedAtTheCaretAndHeadsTheRecentOnes() throws Exception
	{
		Program.newDocument();
		Program.run( new Program.Job() { public void run() {
			Program.type( "x=1" );
			Program.problem().doCommand( 19 );
			Program.type( "y=2" );
			Program.problem().doCommand( 28 );
		} } );
		final EReferenceDialog references = (EReferenceDialog) showReferences();
		Program.press( references, "Show All" );
		int index = 0;
		while ( !"Newton's second law".equals( manager( references ).getTitle( index ) ) )
			index++;
		// the list takes its title font on its first paint
		for ( int i = 0; i < 100 && field( references, "fontMetrics_" ) == null; i++ )
			Thread.sleep( 50 );
		final java.awt.Component list = (java.awt.Component) field( references, "formulaList_" );
		final int y = index * 75 + 8;
		SwingUtilities.invokeAndWait( new Runnable() { public void run() {
			list.dispatchEvent( new MouseEvent( list, MouseEvent.MOUSE_PRESSED, 0, 0, 8, y, 1, false, MouseEvent.BUTTON1 ) );
			list.dispatchEvent( new MouseEvent( list, MouseEvent.MOUSE_RELEASED, 0, 0, 8, y, 1, false, MouseEvent.BUTTON1 ) );
		} } );
		assertFalse( references.isShowing() );
		assertEquals( "0:x=1\n2:F\u000b\u000bN\u000bnet force\n2:m\u000b\u000bkg\u000bmass\n2:a\u000b\u000b[m/s^2]\u000bacceleration\n0:F=m a\n0:y=2\n", lines() );

		showReferences();
		Program.press( references, "Show Most Recent" );
		assertEquals( "Newton's second law", manager( references ).getTitle( 0 ) );
		Program.press( references, "Cancel" );
	}

	static Dialog showReferences() throws Exception
	{
		Program.action( MainWindowManager.ACTION_INSERT_REFERENCE );
		return Program.waitForDialog( "Insert Physics Reference" );
	}

	static ReferenceDialogManager manager( EReferenceDialog dialog ) throws Exception
	{
		return (ReferenceDialogManager) field( dialog, "manager_" );
	}

	static Object field( Object object, String name ) throws Exception
	{
		Field field = object.getClass().getDeclaredField( name );
		field.setAccessible( true );
		return field.get( object );
	}
}
