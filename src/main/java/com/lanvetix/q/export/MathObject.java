/*
 * Holds one math formula and writes it as an embedded object only when its name is first
 * requested. Content comes from set, which takes precedence, or from rows built by add and
 * addCheckmark. getObjectName wraps it as a StarMath annotation in MathML, writes settings.xml and
 * content.xml into a new folder through the ODTWriter and caches the name, so later changes are
 * never written.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

/**
   Wraps an embedded math object.
   Makes possible a lazy instantiation of program-generated math content.
*/
class MathObject extends Maker
{
	ODTWriter odtWriter_;
	int fontCode_;
	StringWriter accumulatedContentWriter_;
	String fixedContent_;
	String objectName_;

	MathObject(ODTWriter odtWriter, int fontCode)
	{
		odtWriter_ = odtWriter;
		fontCode_ = fontCode;
	}

	void set(String fixedContent)
	{
		fixedContent_ = fixedContent;
	}

	/**
	 * In the StarMath matrix the first add opens newline matrix{; each later add first writes ##
	 * row breaks around a row of spacer cells, and content with no # is padded with two more
	 * spacer cells.
	 */
	void add(String content)
	{
		if (accumulatedContentWriter_ == null)
		{
			accumulatedContentWriter_ = StringWriter.getPlatformInstance();
			accumulatedContentWriter_.append("newline matrix{");
		}
		else
		{
			accumulatedContentWriter_.append("##`#`#`##");
		}

		accumulatedContentWriter_.append(content);

		if (StringUtils.firstIndexOfChar(content, '#') < 0)
		{
			accumulatedContentWriter_.append("`#`#`");
		}
	}

	/**
	 * Requires an earlier add, which creates the writer; the mark goes onto the current row.
	 */
	void addCheckmark()
	{
		accumulatedContentWriter_.append(new StringBuffer().append("```color green ").append(mkrCHECKMARK_).toString());
	}

	String getObjectName()
	{
		if (objectName_ == null)
		{
			String content;
			
			if (fixedContent_ != null)
			{
				content = fixedContent_;
			}
			else if (accumulatedContentWriter_ != null)
			{
				accumulatedContentWriter_.append("}newline");
				content = accumulatedContentWriter_.getString();
			}
			else
			{
				content = "";
			}

			String mathContent = new StringBuffer().append(mkrXML_HEADER_).
				append("<math xmlns=").append(mkrQQ_).append("http://www.w3.org/1998/Math/MathML").append(mkrQQ_).
				append("><semantics><annotation encoding=").append(mkrQQ_).append("StarMath 5.0").append(mkrQQ_).
				append(">").append(escape(content)).append("</annotation></semantics></math>").toString();

			objectName_ = odtWriter_.writeMathFolder();

			MathSettingsMaker mathSettingsMaker = new MathSettingsMaker(fontCode_);

			odtWriter_.writeXMLFile(new StringBuffer().append(objectName_).
				append("/settings.xml").toString(), mathSettingsMaker.getContent());
			odtWriter_.writeXMLFile(new StringBuffer().append(objectName_).
				append("/content.xml").toString(), mathContent);
		}

		return objectName_;
	}
}
