/*
 * Stores the license state for LicenseMgr in the user Preferences, in a "License" child of the
 * node for the application frame's package. Dates are whole days counted from a fixed epoch at
 * local midnight. The installation date and an ID are created on first request and saved, so later
 * calls return the stored values. When reading fails, the code falls back to null or to a fresh
 * value.
 */
package com.lanvetix.app;

import com.lanvetix.q.gui.LicenseMgr;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;

public class ELicenseMgr extends LicenseMgr
{

// platform specifics ===================================================================

	protected boolean canSaveLicenseString()
	{
		return true;
	}

	protected String getLicenseString()
	{
		try
		{
			// Null when no license was saved or the preferences cannot be read.
			return getLicensePreferences().get( "license", null );
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	protected void setLicenseString( String licenseString )
	{
		try
		{
			// Any failure here is swallowed, including the exception put throws for a null string.
			getLicensePreferences().put( "license", licenseString );
		}
		catch ( Exception e )
		{}
	}
	
	protected int getTodaysDate()
	{
		Calendar now = Calendar.getInstance();
		// Shifting one minute ahead makes a time less than a minute before midnight count as the
		// next day. Integer division then gives whole days: the epoch plus 3 days and 23:59:30
		// becomes 4 days and 30 seconds, so 4.
		now.setTimeInMillis( now.getTimeInMillis() + ONE_MINUTE_IN_MILLIS );

		int result = (int)
		  (
		    ( now.getTimeInMillis() - EPOCH_IN_MILLIS )/ONE_DAY_IN_MILLIS
		  );
		return result;
	}

	protected String getDateString( int date )
	{
		// This is the inverse of getTodaysDate: day 4 maps to the epoch plus four days, formatted
		// as the full weekday, month name, day and year.
		long millis = EPOCH_IN_MILLIS + ONE_DAY_IN_MILLIS*(long)date;
		Date d = new Date( millis );
		return DATE_FORMAT.format( d );
	}
	
	protected int getInstallationDate()
	{
		Preferences prefs = getLicensePreferences();

		int result;

		try
		{
			result = prefs.getInt( "d0", -1 );
			// Zero, negative or unreadable values count as unset. The putInt below is outside the
			// try, so a failed write propagates.
			if ( result > 0 )
				return result;
		}
		catch ( Exception e )
		{}

		result = getTodaysDate();
		prefs.putInt( "d0", result );
		return result;		
	}
		
	protected int getID()
	{
		int result;
		
		Preferences prefs = getLicensePreferences();

		try
		{
			result = prefs.getInt( "id", -1 );
			if ( result >= 0 )
				return result;
		}
		catch ( Exception e )
		{}

		Calendar now = Calendar.getInstance();
		// Keeps the low 13 bits of the clock, so a new ID falls between 0 and 8191.
		result = (int)( now.getTimeInMillis() & 0x00001FFF );
		prefs.putInt( "id", result );
		return result;		
	}
		
// epoch in milliseconds initializer =============================================================

	private static long getEpochInMillis()
	{
		Calendar calendar = java.util.Calendar.getInstance();
		calendar.set( 2007, java.util.Calendar.JANUARY, 1, 0, 0, 0 );
		return calendar.getTimeInMillis();
	}

// Preferences node initializer =================================================================

	private static java.util.prefs.Preferences getLicensePreferences()
	{
		Preferences prefs;

		// The node comes from EFrame's package. The class is loaded by name once and cached in
		// eFrameClass.
		prefs = java.util.prefs.Preferences.userNodeForPackage
		  (
		    eFrameClass == null ? ( eFrameClass = loadClass( "com.lanvetix.app.EFrame" ) ) : eFrameClass
		  );
		  
		prefs = prefs.node( "License" );
		
		return prefs;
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
			// A missing class becomes a NoClassDefFoundError that carries the original exception
			// as its cause.
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			ncdfe.initCause( e );
			throw ncdfe;
		}
	}
	
// data members ============================================================================

	static Class eFrameClass;

	private static final long EPOCH_IN_MILLIS = getEpochInMillis();
	
	private static final long ONE_DAY_IN_MILLIS = 24*60*60*1000L;
	
	private static final long ONE_MINUTE_IN_MILLIS = 60*1000L;
	
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "EEEE, MMMM d, yyyy" );
}
