/*
 * Implements the platform hooks of LicenseDialogManager on top of an ELicenseDialog.
 * platformInitNewDialog creates the dialog, the title and add hooks forward to it, and
 * platformShowDialog blocks while the dialog is shown, keeps its text input and drops it. The
 * forwarding hooks need platformInitNewDialog to have run first.
 */
package com.lanvetix.app;

import com.lanvetix.q.gui.LicenseDialogManager;

public class ELicenseDialogManager extends LicenseDialogManager
{
// platform specifics ==========================

	protected void platformInitNewDialog()
	{
		dialog_ = new ELicenseDialog();
	}

	protected void platformSetTitle( String title )
	{
		dialog_.setTitle( title );
	}

	protected void platformAddText( String text )
	{
		dialog_.addText( text );
	}

	protected void platformAddTextInput()
	{
		dialog_.addTextInput();
	}

	protected String platformGetTextInput()
	{
		// Returns the last shown dialog's input trimmed, or null when there was no input or it was
		// blank.
		if ( textInput_ == null )
			 return null;
		if ( textInput_.trim().length() == 0 )
			 return null;
		return textInput_.trim();
	}

	protected void platformAddIndentedText( String text )
	{
		dialog_.addIndentedText( text );
	}

	protected void platformAddProperty( String key, String value )
	{
		dialog_.addProperty( key, value );
	}
	
	protected void platformAddBreak()
	{
		dialog_.addBreak();
	}
	
	protected void platformShowDialog()
	{
		dialog_.showEDialog();
		textInput_ = dialog_.getTextInput();
		dialog_ = null;
	}
	
// data members ================================================================================

	private ELicenseDialog dialog_;
	private String textInput_;
}
