package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

/**
 Q Core library initializer

 Sets up the static state of the util classes when the runtime is started.
 */

public class UtilInitializer extends QObject 
{

	/**
	 Initializes the internal Q-runtime library environment.

	 @see StringUtils
	 */


	public static void init()
	{
		// StringUtils goes first: the sort table that VariableSorter builds on first use calls
		// StringUtils.
		StringUtils.init();
		VariableSorter.init();
	}
}
