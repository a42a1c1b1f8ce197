package com.lanvetix.app;

import com.lanvetix.platform.PStyleParams;
import com.lanvetix.platform.PXmlDocumentReader;
import com.lanvetix.platform.PXmlDocumentWriter;
import com.lanvetix.platform.ToolImages;
import com.lanvetix.q.Initializer;
import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.gui.LicenseMgr;
import com.lanvetix.q.gui.MainWindowManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program: the singletons in the order they need each other, then the main window and
 * the dialogs it owns. A document path given as the first argument is opened at start.
 */
public class EMain
{
	public static void main( final String[] args )
	{
		// Initializer.init must run exactly once.
		Initializer.init();
		PStyleParams.init();
		ToolImages.init();
		new EStyleManager();
		new EStringFileReader();
		new EStringFileWriter();
		new EMRUManager();
		new ELicenseMgr();
		LicenseMgr.getInstance().checkLicenseOnStartup();
		new ELicenseDialogManager();
		new EMessageDialog();
		new EDiscardDialog();
		new EFileChooserDialog();
		new EPrintTasks();
		new EWorkspace();
		new ETipManager();
		new PXmlDocumentReader();
		new PXmlDocumentWriter();

		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					new EFrame();
					// These take the frame as owner.
					new EManageProblemsDialog();
					new EReferenceDialog();
					new EStyleDialog();
					addHelpItems();

					if ( args.length > 0 )
					{
						MainWindowManager.getInstance().openFile( args[ 0 ] );
						SlideShow.setDocumentLoadedAtStartup();
					}
				}
			}
		);
	}

	/**
	 * Preferences and the licence dialog hang off the Help menu, the last one.
	 */
	private static void addHelpItems()
	{
		JMenu help = EFrame.getInstance().getJMenuBar().getMenu( EFrame.getInstance().getJMenuBar().getMenuCount() - 1 );

		JMenuItem preferences = new JMenuItem( "Preferences..." );
		preferences.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent event )
				{
					EStyleDialog.execute();
				}
			}
		);
		help.add( preferences );

		JMenuItem license = new JMenuItem( "License..." );
		license.addActionListener
		(
			new ActionListener()
			{
				public void actionPerformed( ActionEvent event )
				{
					LicenseMgr.getInstance().checkLicenseOnRequestFromMenu();
				}
			}
		);
		help.add( license );
	}
}
