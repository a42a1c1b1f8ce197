/*
 * Gives a problem's lines from a loaded XmlDocumentReader by keeping the reader and problem index
 * and making a fresh XmlLineEnumerator on each getLineEnumerator() call.
 */
package com.lanvetix.q.xml;

import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.lines.LineEnumerator;

class XmlLineCollection extends LineCollection {
	
	private XmlDocumentReader reader_;
	private int problemIndex_;
	
	XmlLineCollection(XmlDocumentReader reader, int problemIndex) {
		super();
		
		reader_ = reader;
		problemIndex_ = problemIndex;
	}
	
	public LineEnumerator getLineEnumerator() {
		return new XmlLineEnumerator(reader_, problemIndex_);
	}

}
