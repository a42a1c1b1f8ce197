/*
 * Walks the line elements of one problem in a loaded XmlDocumentReader and turns each into the
 * line type and text that XmlDocumentWriter.save() consumes. The constructor leaves the reader's
 * cursor on the problem element. gotoNextLine() descends into the next child, reads it and pops
 * back. Child indices are relative to the problem, so nothing else may move the reader's cursor
 * between calls.
 */
package com.lanvetix.q.xml;

import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class XmlLineEnumerator extends LineEnumerator {
	
	private XmlDocumentReader reader_;
	
	private int lineCount_;
	private int lineIndex_;
	
	private int lineType_;
	private String lineText_;
	
	XmlLineEnumerator(XmlDocumentReader reader, int problemIndex) {
		super();
		
		reader_ = reader;
		reader_.reset();
		reader_.pushChild(problemIndex);
		
		lineCount_ = reader_.getChildCount();
		
		lineIndex_ = -1;
	}
	
	public boolean hasMoreLines() {
		// lineIndex_ starts at -1. With three lines this is true at -1, 0 and 1, and false once
		// index 2 has been read.
		return (lineCount_ > 0) && (lineIndex_ < (lineCount_ - 1));
	}
	
	/**
	 * Call only after hasMoreLines() returns true. Any element name other than variable, figure or
	 * line is read as a note (type 1).
	 */
	public void gotoNextLine() {
		lineIndex_++;
		
		reader_.pushChild(lineIndex_);
		
		String str = reader_.getNodeName();
		
		if (StringUtils.compare(str, XmlConstants.VARIABLE_TYPE)) {
			lineType_ = 2;
			
			String name = reader_.getAttributeValue(XmlConstants.NAME_ATTRIBUTE);
			String value = reader_.getAttributeValue(XmlConstants.VALUE_ATTRIBUTE);
			String units = reader_.getAttributeValue(XmlConstants.UNITS_ATTRIBUTE);
			String commentString = reader_.getAttributeValue(XmlConstants.DESCRIPTION_ATTRIBUTE);
			
			// Fields are separated by vertical tab characters
			lineText_ = name + StringUtils.charToString(11)
					+ value + StringUtils.charToString(11)
					+ units + StringUtils.charToString(11)
					+ commentString;
		} else if (StringUtils.compare(str, XmlConstants.FIGURE_TYPE)) {
			lineType_ = 3;
			lineText_ = getFigureString();
		} else if (StringUtils.compare(str, XmlConstants.EQUATION_TYPE)) {
			lineType_ = 0;
			
			lineText_ = reader_.getNodeText();
		} else {
			lineType_ = 1;
			
			lineText_ = reader_.getNodeText();
		}
		
		reader_.popChild();
	}
	
	/**
	 * The cursor is on the figure element here. Builds one braced group per shape inside an outer
	 * pair, such as {{text;5;6;hi}}. A figure with no shapes gives {}, which the writer skips.
	 */
	private String getFigureString() {
		int shapeCount = reader_.getChildCount();
		
		StringWriter sw = StringWriter.getPlatformInstance();
		
		sw.append("{");
		
		for (int i = 0; i < shapeCount; i++) {
			sw.append("{");
			
			reader_.pushChild(i);
			
			String str = reader_.getAttributeValue(XmlConstants.NAME_ATTRIBUTE);
			
			if (StringUtils.compare(str, XmlConstants.TEXT_TYPE)) {
				sw.append(str);
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.X_ATTRIBUTE));
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.Y_ATTRIBUTE));
				sw.append(";");
				sw.append(reader_.getNodeText());
			} else {
				sw.append(str);
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.X_ATTRIBUTE));
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.Y_ATTRIBUTE));
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.WIDTH_ATTRIBUTE));
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.HEIGHT_ATTRIBUTE));
				sw.append(";");
				sw.append(reader_.getAttributeValue(XmlConstants.ANGLE_ATTRIBUTE));
			}
			
			reader_.popChild();
			
			sw.append("}");
		}
		
		sw.append("}");
		
		String result = sw.getString();
		
		sw.destroy();
		
		return result;
	}

	public int getLineType() {
		return lineType_;
	}

	public String getLineText() {
		return lineText_;
	}
	
}
