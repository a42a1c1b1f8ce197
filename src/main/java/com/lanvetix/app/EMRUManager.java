/*
 * Keeps the recent-file paths for MRUManager in a "MRU" child of the user Preferences node for the
 * application frame's package, with one entry per path keyed by its list index. The constructor
 * loads the paths, and platformSaveMRUs rewrites the whole node from paths_. platformCleanMRUs
 * drops paths whose files no longer exist and saves after each drop.
 */
package com.lanvetix.app;

import com.lanvetix.q.gui.MRUManager;
import com.lanvetix.q.util.StringList;

import java.io.File;
import java.util.prefs.Preferences;

class EMRUManager extends MRUManager
{
	EMRUManager()
	{
		paths_ = new StringList();
		
		try
		{
			Preferences prefs = Preferences.userNodeForPackage
			  (
			    eFrameClass == null ? ( eFrameClass = loadClass( "com.lanvetix.app.EFrame" ) ) : eFrameClass
			  );
			prefs = prefs.node( PATH );

			// Entries are added in the order keys() returns them. Any failure stops loading and
			// keeps the paths read so far.
			String keys[] = prefs.keys();
			for ( int i = 0; i < keys.length; i++ )
			{
				String key = keys[i];
				String valString = prefs.get( key, "" );
				paths_.pushToBottom( valString );
			}
		}
		catch ( Exception e )
		{
			return;
		}		
	}
	
	protected int getListLimit()
	{
		return LIST_LIMIT;
	}
	
	protected void platformSaveMRUs()
	{
		try
		{
			Preferences prefs = Preferences.userNodeForPackage
			  (
			    eFrameClass == null ? ( eFrameClass = loadClass( "com.lanvetix.app.EFrame" ) ) : eFrameClass
			  );
			prefs = prefs.node( PATH );

			// Clearing first removes keys past the current list length, such as "3" after the list
			// shrinks to three entries.
			prefs.clear();

			for ( int i = 0; i < paths_.size(); i++ )
			{
				int index = i;
				String path = paths_.getString( i );
				prefs.put( (new Integer( index )).toString(), path );
			}
		}
		catch ( Exception e )
		{
			return;
		}		
	}
	
	protected void platformCleanMRUs()
	{
		// Walking backwards keeps the indices not yet visited valid when an entry is removed.
		for ( int i = paths_.size() - 1; i >= 0; i-- )
		{
			String path = paths_.getString( i );
			File f = new File( path );
			if ( ! f.exists() )
			{
				paths_.removeString( i );
				platformSaveMRUs();
			}
		}
	}
	
// class loader =================================================================================

	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			ncdfe.initCause( e );
			throw ncdfe;
		}
	}

// data members ============================================================================

	static Class eFrameClass;

	private static final String PATH = "MRU";

	private static final int LIST_LIMIT = 4;
}
