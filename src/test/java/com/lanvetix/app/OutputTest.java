/*
 * Drives the running program's export and print actions end to end and checks what they write. The
 * export test opens the OpenOffice zip and parses each XML entry. It counts the embedded objects
 * and checks their order against the figure frame. It also checks that the document takes its name
 * from the exported file. The print tests build documents of known length, then point the print
 * tasks' static printer job at a PostScript stream through reflection. They count the pages from
 * the stream and compare that count with the pages the preview dialog shows. Every test shares the
 * one program that Program.start launches once per JVM.
 */
package com.lanvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvetix.q.gui.MainWindowManager;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

public class OutputTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Program.start();
	}

	@Test
	public void exportWritesAnOpenDocumentAndNamesTheDocument() throws Exception
	{
		Program.newDocument();
		Program.run( new Program.Job() { public void run() {
			Program.problem().setName( "Sprint & relay" );
			Program.manager().handleAction( MainWindowManager.ACTION_NOTE );
			Program.type( "A short race < 10 s" );
			Program.problem().doCommand( 19 );
			Program.row( "d", "100", "m" );
			Program.type( "v=d/t" );
			Program.problem().doCommand( 21 );
			Program.problem().doCommand( 19 );
			Program.manager().handleAction( MainWindowManager.ACTION_NOTE );
			Program.type( "then" );
			Program.problem().doCommand( 19 );
			Program.type( "a=2" );
			Program.problem().doCommand( 19 );
			Program.manager().handleAction( MainWindowManager.ACTION_FIGURE );
		} } );
		// Deleting the file first means the zip read below can only be the file this export wrote.
		File odt = new File( "target/export.odt" ).getAbsoluteFile();
		odt.delete();
		Program.action( MainWindowManager.ACTION_EXPORT );
		Program.choose( Program.waitForDialog( "Export to OpenOffice" ), "target/export.odt" );

		ZipFile zip = new ZipFile( odt );
		String content = null;
		String text = null;
		int objects = 0;
		for ( Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
		{
			ZipEntry entry = e.nextElement();
			if ( entry.getName().endsWith( ".xml" ) )
			{
				// Parsing every XML entry fails the test if one of them is not well-formed.
				// getTextContent gathers all text under the root, so the escaped "&" and "<" come
				// back as plain characters.
				String parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( zip.getInputStream( entry ) ).getDocumentElement().getTextContent();
				if ( entry.getName().equals( "content.xml" ) )
					text = parsed;
			}
			// Each embedded object has its own ObjectN/content.xml entry, so this counts the
			// objects.
			if ( entry.getName().matches( "Object[0-9]+/content.xml" ) )
				objects++;
			if ( entry.getName().equals( "content.xml" ) )
				content = new String( zip.getInputStream( entry ).readAllBytes(), "UTF-8" );
		}
		zip.close();
		assertTrue( text, text.indexOf( "Sprint & relay" ) >= 0 );
		assertTrue( text, text.indexOf( "A short race < 10 s" ) >= 0 );
		assertEquals( 2, objects );
		// Splitting on the marker gives one piece more than its count, so "a<draw:object
		// b<draw:object c" yields 3 pieces, which is 2 objects.
		assertEquals( 2, content.split( "<draw:object " ).length - 1 );
		// a=2 is written before the figure that follows it
		assertTrue( content.lastIndexOf( "<draw:object " ) < content.indexOf( "draw:style-name=\"EquatorFigureFrame\"" ) );
		// The document takes its file from the export.
		assertEquals( "export", MainWindowManager.getDocument().getDocumentName() );

		// Exporting over it asks first, and closing that question keeps the chooser open.
		Program.action( MainWindowManager.ACTION_EXPORT );
		Dialog chooser = Program.waitForDialog( "Export to OpenOffice" );
		Program.choose( chooser, "target/export.odt" );
		final Dialog question = Program.waitForDialog( "Save As" );
		// Closing the question by its window rather than by a button is the case checked here.
		SwingUtilities.invokeAndWait( new Runnable() { public void run() { question.dispatchEvent( new WindowEvent( question, WindowEvent.WINDOW_CLOSING ) ); } } );
		// An empty job on the event thread runs only after the events queued by the close, so the
		// chooser's state is settled before the check.
		SwingUtilities.invokeAndWait( new Runnable() { public void run() {} } );
		assertTrue( chooser.isShowing() );
		Program.press( chooser, "Cancel" );
	}

	/**
	 * A first problem long enough for two pages, and a short second one that is current.
	 */
	static void twoPageDocument() throws Exception
	{
		Program.newDocument();
		Program.run( new Program.Job() { public void run() {
			// Forty lines make the first problem run past one page; the added second problem then
			// becomes current.
			for ( int i = 0; i < 40; i++ )
			{
				Program.type( "x=" + i );
				Program.problem().doCommand( 19 );
			}
			Program.manager().handleAction( MainWindowManager.ACTION_PROBLEM_ADD );
			Program.type( "y=1" );
		} } );
	}

	@Test
	public void previewShowsEveryPrintedPage() throws Exception
	{
		twoPageDocument();
		// The preview and the print take their page format from the same print service.
		printedPages( MainWindowManager.ACTION_PROBLEM_PRINT );
		Program.action( MainWindowManager.ACTION_PRINT_PREVIEW );
		Dialog dialog = Program.waitForDialog( "Print Preview" );
		List<JLabel> pages = new ArrayList<JLabel>();
		Program.find( dialog, JLabel.class, pages );
		assertEquals( printedPages( MainWindowManager.ACTION_PRINT_WITHOUT_DIALOG ), pages.size() );
		assertTrue( pages.size() >= 2 );
		BufferedImage page = (BufferedImage) ( (ImageIcon) pages.get( 0 ).getIcon() ).getImage();
		int dark = 0;
		// Only the low byte of each pixel, the blue channel, is tested; over 100 pixels darker
		// than mid-grey shows the page image has printed content.
		for ( int x = 0; x < page.getWidth(); x++ )
			for ( int y = 0; y < page.getHeight(); y++ )
				if ( ( page.getRGB( x, y ) & 0xff ) < 128 )
					dark++;
		assertTrue( "dark " + dark, dark > 100 );
		Program.press( dialog, "Close" );
		assertTrue( !dialog.isShowing() );
	}

	@Test( timeout = 120000 )
	public void printingSendsTheDocumentOrTheProblemToTheService() throws Exception
	{
		twoPageDocument();
		// Two pages for the first problem plus at least one for the second give at least three for
		// the whole document; the problem print covers only the current "y=1" problem.
		int whole = printedPages( MainWindowManager.ACTION_PRINT_WITHOUT_DIALOG );
		assertTrue( whole >= 3 );
		assertEquals( 1, printedPages( MainWindowManager.ACTION_PROBLEM_PRINT ) );

		// A note taller than a page gets a page of its own after the line above it.
		Program.newDocument();
		Program.run( new Program.Job() { public void run() {
			Program.type( "a=1" );
			Program.problem().doCommand( 19 );
			Program.manager().handleAction( MainWindowManager.ACTION_NOTE );
			// Typing 600 copies of "word " enters 3000 characters into the note.
			for ( int i = 0; i < 600; i++ )
				Program.type( "word " );
		} } );
		assertEquals( 2, printedPages( MainWindowManager.ACTION_PROBLEM_PRINT ) );
	}

	/**
	 * Runs a print action with the printer job sent to a PostScript stream, and counts its pages.
	 */
	static int printedPages( final int action ) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The job is static, so it is read with a null target.
		Field field = EPrintTasks.class.getDeclaredField( "job_" );
		field.setAccessible( true );
		java.awt.print.PrinterJob job = (java.awt.print.PrinterJob) field.get( null );
		job.setPrintService( StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
			DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript" )[ 0 ].getPrintService( out ) );
		Program.run( new Program.Job() { public void run() { Program.manager().handleAction( action ); } } );
		// ISO-8859-1 maps each byte to one character, so every "%%Page: " marker stays searchable
		// whatever bytes the PostScript holds.
		String ps = out.toString( "ISO-8859-1" );
		return ps.split( "%%Page: " ).length - 1;
	}
}
