/*
 * Base for the export makers: static strings shared by every subclass, built by init, plus a
 * helper that escapes text for XML. init must run before any maker reads these fields, since they
 * stay null until then.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.StringUtils;

/**
   Base class for content makers.
*/
class Maker extends QObject
{
	static String mkrQQ_;
	
	static String mkrBACKSLASH_;
	static String mkrNEWLINE_;
	static String mkrXML_HEADER_;

	static String mkrCHECKMARK_;

	Maker()
	{
	}

	static void init()
	{
		// Quote character placed around every XML attribute value the makers write.
		mkrQQ_ = StringUtils.charToString('\"');
	
		mkrBACKSLASH_ = StringUtils.charToString('\\');
		mkrNEWLINE_ = StringUtils.charToString('\n');
	
		mkrCHECKMARK_ = StringUtils.charToString(0x2714);

		mkrXML_HEADER_ = new StringBuffer().append("<?xml version=").append(mkrQQ_).append("1.0").append(mkrQQ_).
			append(" encoding=").append(mkrQQ_).append("UTF-8").append(mkrQQ_).append("?>").append(mkrNEWLINE_).toString();
	}

	/**
	 * Plain text as XML character content: &, < and > become entities.
	 */
	static String escape(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '&') b.append("&amp;");
			else if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else b.append(c);
		}
		return b.toString();
	}
}
