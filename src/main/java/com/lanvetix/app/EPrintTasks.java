/*
 * Runs PrintTasks over java.awt.print. printDocument and printProblem set the shared document and
 * job type, print through the PrinterJob, then clear the document. MyPrintable builds a PrintJob
 * lazily on its first print call and paints that page's segments on each call. endJob then
 * destroys the PrintJob and the page format, so the next job starts fresh. All state is static, so
 * the constructor replaces the PrinterJob for every instance.
 */
package com.lanvetix.app;

import com.lanvetix.platform.PGraphics;
import com.lanvetix.platform.PPageFormat;
import com.lanvetix.platform.PStyle;
import com.lanvetix.q.gui.Document;
import com.lanvetix.q.gui.MainWindowManager;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.print.PrintJob;
import com.lanvetix.q.print.PrintSegment;
import com.lanvetix.q.print.PrintTasks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EPrintTasks extends PrintTasks
{

// constructor ==================================================================================

	public EPrintTasks()
	{
		job_ = PrinterJob.getPrinterJob();
	}
	
// platform specifics ===========================================================================

	public void showSetupDialog()
	{
	}
	
	/**
	 * Shows the pages of the whole document as printDocument prints them, on the printer job's
	 * default page format, one after another in a modal dialog over the main window.
	 */
	public void showPreviewDialog()
	{
		document_ = MainWindowManager.getDocument();
		jobType_ = 1;
		// Pages are rendered at the default format's size in points, with one image pixel per
		// point.
		PageFormat pf = job_.defaultPage();
		MyPrintable printable = new MyPrintable();
		JPanel pages = new JPanel();
		pages.setLayout( new BoxLayout( pages, BoxLayout.Y_AXIS ) );
		try
		{
			// Renders pages until print reports NO_SUCH_PAGE. A PrinterException stops rendering
			// but keeps the pages already made.
			for ( int pageIndex = 0; ; pageIndex++ )
			{
				BufferedImage page = new BufferedImage( (int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB );
				Graphics2D g = page.createGraphics();
				g.setColor( Color.white );
				g.fillRect( 0, 0, page.getWidth(), page.getHeight() );
				g.setColor( Color.black );
				// The first call builds the PrintJob from this format, and later calls reuse it.
				int result = printable.print( g, pf, pageIndex );
				g.dispose();
				if ( result == Printable.NO_SUCH_PAGE )
					break;
				JLabel label = new JLabel( new ImageIcon( page ) );
				label.setBorder( BorderFactory.createLineBorder( Color.gray ) );
				pages.add( label );
			}
		}
		catch ( PrinterException e )
		{}
		// Clears the PrintJob so a later print or preview computes its pages afresh.
		endJob();
		document_ = null;

		final JDialog dialog = new JDialog( EFrame.getInstance(), "Print Preview", true );
		JScrollPane scrollPane = new JScrollPane( pages );
		scrollPane.getVerticalScrollBar().setUnitIncrement( 16 );
		dialog.getContentPane().add( scrollPane );
		JButton close = new JButton( "Close" );
		close.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent event )
				{
					dialog.setVisible( false );
				}
			}
		);
		dialog.getContentPane().add( close, BorderLayout.SOUTH );
		dialog.setSize( (int) pf.getWidth() + 40, 600 );
		dialog.setLocationRelativeTo( EFrame.getInstance() );
		// Blocks until Close or the window's close button hides the dialog, and the dialog is
		// disposed after that.
		dialog.setVisible( true );
		dialog.dispose();
	}
	
	public boolean showPrintDialog()
	{
		// True when the user confirms the printer dialog.
		return job_.printDialog();
	}
	
	public void printProblem( Document document )
	{
		document_ = document;
		// Job type 2 here and 1 in printDocument; MyPrintable passes the value to PrintJob.
		jobType_ = 2;
		go();
		document_ = null;
	}

	public void printDocument( Document document )
	{
		document_ = document;
		jobType_ = 1;
		go();
		document_ = null;
	}

// private stuff ================================================================================

	private static void go()
	{
		// document_ must already be set, because its name becomes the job's name.
		job_.setJobName( document_.getDocumentName() );

		MyPrintable printable = new MyPrintable();
		job_.setPrintable( printable );
		try
		{
			// Blocks while the printer job calls print() for each page. Errors are reported to the user.
			job_.print();
		}
		catch ( Exception e )
		{
			JOptionPane.showMessageDialog( EFrame.getInstance(), "Printing failed: " + e.getMessage(),
			  "Print", JOptionPane.ERROR_MESSAGE );
		}
		// Runs after both success and failure, so no PrintJob outlives this call.
		endJob();
	}

	private static void endJob()
	{
		// the job and format only exist if at least one page was requested
		if ( qjob_ != null )
			qjob_.destroy();
		
		if ( qformat_ != null )
			qformat_.destroy();
		
		qjob_ = null;
		qformat_ = null;
	}

// classes =======================================================================================
	
	private static class MyPrintable implements Printable
	{
		public int print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException
		{
			PGraphics qgraphics = createPrinterGraphics( g );
			
			// qjob_ is null only on a job's first call, because the printer job may call print
			// several times for one page index. The page count is fixed at that first call.
			if ( qjob_ == null )
			{
				qformat_ = new PPageFormat();
				// Adding 0.4 before truncating rounds fractions of 0.6 and above upward, so 71.6
				// becomes 72 while 71.5 stays 71.
				qformat_.bodyTop_ = (int)(0.4 + pf.getImageableY());
				qformat_.bodyLeft_ = (int)(0.4 + pf.getImageableX());
				qformat_.bodyWidth_ = (int)(0.4 + pf.getImageableWidth());
				qformat_.bodyHeight_ = (int)(0.4 + pf.getImageableHeight());
			
				Style style = (PStyle) StyleManager.getInstance().getPrinterStyle( qgraphics );
				
				qjob_ = new PrintJob( document_, qformat_, jobType_, style );
				
				style.destroy();
			}
			
			// Any page index from the page count upward ends the job.
			if ( pageIndex >= qjob_.getPageCount() )
			{
				qgraphics.destroy();
				return Printable.NO_SUCH_PAGE;
			}


			for ( int i = 0; i < qjob_.getSegmentCount( pageIndex ); i++ )
			{
				PrintSegment pSegment = qjob_.getSegment( pageIndex, i );
				Style style = pSegment.getStyle();
				if ( style != null )
				{
					style.updateGraphics( qgraphics );
				}
				
				int originX = pSegment.getSegmentOriginX();
				int originY = pSegment.getSegmentOriginY();
				int iy = pSegment.getSegmentY();
				int height = pSegment.getSegmentHeight();
				Graphics2D g2d = (Graphics2D) g;
				// Each segment paints in its own coordinates. The code translates to the segment's
				// origin, clips to the band starting at its y with its height and a practically
				// unlimited width, and undoes the translation after painting.
				g2d.translate( originX, originY );
				g2d.setClip( 0, iy, 100000, height );

			    PGraphics segmentgraphics = createPrinterGraphics( g2d );

				try
				{
					// A segment that throws is skipped, so the rest of the page still prints.
					pSegment.paint( segmentgraphics );
				}
				catch ( Exception e )
				{}

				segmentgraphics.destroy();
				
				g2d.translate( -originX, -originY );
			}

			qgraphics.destroy();

			return Printable.PAGE_EXISTS;
		}

		private static PGraphics createPrinterGraphics( Graphics g )
		{
			// Overrides createImage so offscreen images match the printer's device configuration;
			// the Graphics passed in must be a Graphics2D.
			return new PGraphics( null, g )
			{
				public Image createImage( int width, int height )
				{
					return ((Graphics2D)(getAwtGraphics())).getDeviceConfiguration()
					  .createCompatibleImage( width, height );
				}
			};
		}
	}

// data members ===============================================================================

	private static PrinterJob job_;

	private static PrintJob qjob_;
	private static PPageFormat qformat_;
	private static int jobType_;
	
	private static Document document_;
}
