package com.lanvetix.q.util;

import com.lanvetix.platform.PStringWriter;
import com.lanvetix.q.QObject;

/**
	Collects written output in a string instead of sending it elsewhere.
*/
		
public abstract class StringWriter extends QObject 
{

/**
	Creates a new StringWriter.
*/
	
	protected StringWriter()
	{
		/* because this is an abstract class we don't do anything */
	}
	
/**
	Returns a platform-dependent StringWriter instance.
*/

	public static StringWriter getPlatformInstance()
		{
		// Each call returns a new, separate writer.
		return (new PStringWriter());
		}

/**
	Appends a string to the written text.
*/

	public abstract void append(String data);

/**
	Appends a space to the written text. A space will be written even if the 
	previous operation has inserted a space.
*/

	public void appendSpace()
	{
		// Goes through appendChar, so a subclass supplies the space behaviour by implementing
		// appendChar alone.
		appendChar((int)' ');
	}

/**
	Appends a character to the written text. 
*/

	public abstract void appendChar(int c);

/**
	Returns the size of the output data.
*/

	public abstract int size();

/**
	Returns the output data.
*/

	public abstract String getString();
}
