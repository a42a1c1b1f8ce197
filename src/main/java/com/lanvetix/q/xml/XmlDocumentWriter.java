/*
 * Serializes a Document to a file in the XML format described in XmlConstants, through an
 * element-building cursor that platform subclasses implement. Calls must run in order. open()
 * records the path and starts the root with its version attribute. save() appends the current
 * problem index and one problem element per problem, holding its lines. close() takes the platform
 * text, escapes it, drops any encoding declaration and writes the file. The path is kept in a
 * static field, so one write must finish before the next open().
 */
package com.lanvetix.q.xml;

import com.lanvetix.q.QObject;
import com.lanvetix.q.gui.Document;
import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.util.StringFileWriter;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;
import com.lanvetix.q.util.TreeReader;

public abstract class XmlDocumentWriter extends QObject {
	
	private static XmlDocumentWriter instance_;
	private static String path_;
	
	public XmlDocumentWriter() {
		instance_ = this;
	}
	
	public static XmlDocumentWriter getInstance() {
		return instance_;
	}
	
	protected abstract boolean platformOpen(String docTypeName);

	protected abstract String platformClose();
	
	protected abstract void appendAttribute(String name, String value);
	protected abstract void appendValue(String value);
	
	protected abstract void appendChild(String name, String value);
	
	protected abstract void appendAndPushChild(String name);
	protected abstract void pushChild(int index);
	protected abstract void popChild();
	
	public boolean open(String path) {
		path_ = path;
		
		boolean result = platformOpen(XmlConstants.DOCUMENT_TYPE_NAME);
		
		if (result) {
			appendAttribute(XmlConstants.VERSION_NAME, XmlConstants.VERSION);
		}
		
		return result;
	}
	
	public boolean close() {
		String str = platformClose();
		
		if (str == null) {
			return false;
		}
		
		// Escape backslashes and characters from 127 up as backslash-u four-digit hex sequences
		StringWriter sw = StringWriter.getPlatformInstance();
		
		for (int i = 0; i < str.length(); i++) {
			int ch = StringUtils.getChar(str, i);
			
			if (ch < 127 && ch != '\\') {
				sw.appendChar(ch);
			} else {
				String hexString = StringUtils.convertToHex(ch);
				
				sw.appendChar('\\');
				sw.appendChar('u');
				
				String prepend = "0000" + hexString;
				
				hexString = StringUtils.substr(prepend, hexString.length(), hexString.length() + 4);
				
				sw.append(hexString);
			}
		}
		
		str = sw.getString();
		
		sw.destroy();
		
		// Strip off the encoding="..." declaration if it is present.
		
		int idx = StringUtils.firstIndexOfString(str, "encoding=");
		
		// Removes everything from "encoding=" through its closing quote, such as encoding="UTF-8".
		// If no closing quote is found, the text is left unchanged.
		if (idx != -1) {
			int startIdx = idx;
			
			for (idx++; idx < str.length(); idx++) {
				if (StringUtils.getChar(str, idx) == '\"') {
					break;
				}
			}
			
			// Steps past the opening quote so that the next scan stops at the closing one.
			idx++;

			for (; idx < str.length(); idx++) {
				if (StringUtils.getChar(str, idx) == '\"') {
					break;
				}
			}
			
			if (idx < str.length()) {
				str = StringUtils.substr(str, 0, startIdx) + StringUtils.substrToEnd(str, idx + 1);
			}
		}
		
		return StringFileWriter.getInstance().writeToFile(path_, str);
	}
	
	public void save(Document document) {
		appendAttribute(XmlConstants.CURRENT_PROBLEM, StringUtils.convertToString(document.getCurrentProblemIndex()));
		
		// Each problem element is pushed, filled and popped, so its attributes and lines land on
		// that element and not on the root.
		for (int i=0; i < document.getProblemCount(); i++) {
			Problem problem = document.getProblem(i);
			
			appendAndPushChild(XmlConstants.PROBLEM_ATTRIBUTE);
			appendAttribute(XmlConstants.NAME_ATTRIBUTE, problem.getName());
			
			LineEnumerator lineEnum = problem.getLineEnumerator();
			
			while (lineEnum.hasMoreLines()) {
				lineEnum.gotoNextLine();
								
				// The type codes match XmlLineEnumerator: 0 equation, 1 note, 2 variable, 3
				// figure. Any other code writes nothing for that line.
				switch (lineEnum.getLineType()) {
				case 0: // equation
					appendChild(XmlConstants.EQUATION_TYPE, lineEnum.getLineText());
					break;
				case 1: // note
					appendChild(XmlConstants.NOTE_TYPE, lineEnum.getLineText());
					break;
				case 2: // variable
					appendAndPushChild(XmlConstants.VARIABLE_TYPE);
					
					String str = lineEnum.getLineText();
					// Example: for "a", tab, "12", tab, "deg", tab, "takes", the first field ends
					// at index 1 and gives name a. The rest gives value 12, then units deg, and
					// the description is "takes".
					int idx = getFieldLength(str);
					
					// An empty field gives index 0 and writes no attribute; substrToEnd at idx + 1
					// still skips its separator.
					if (idx > 0) {
						appendAttribute(XmlConstants.NAME_ATTRIBUTE, StringUtils.substr(str, 0, idx));
					}
					
					String foll = StringUtils.substrToEnd(str, idx + 1);
					int idx2 = getFieldLength(foll);
					
					if (idx2 > 0) {
						appendAttribute(XmlConstants.VALUE_ATTRIBUTE, StringUtils.substr(foll, 0, idx2));
					}

					foll = StringUtils.substrToEnd(foll, idx2 + 1);
					
					idx = getFieldLength(foll);
					
					if (idx > 0) {
						appendAttribute(XmlConstants.UNITS_ATTRIBUTE, StringUtils.substr(foll, 0, idx));
					}
					
					foll = StringUtils.substrToEnd(foll, idx + 1);
					
					// The description is always written and holds whatever follows the third
					// separator.
					appendAttribute(XmlConstants.DESCRIPTION_ATTRIBUTE, foll);
					
					popChild();
					break;
				case 3: // figure
					// Skip figures without any shapes
					if (lineEnum.getLineText().length() <= 2) {
						continue;
					}					
					appendAndPushChild(XmlConstants.FIGURE_TYPE);
					
					TreeReader tr = new TreeReader(lineEnum.getLineText());
					
					while (true) {
						int et = tr.getNextElementType();
						
						// Each shape is a nested tree element
						if (et != 2) {
							break;
						}
						
						// Shape fields arrive in the order getFigureString writes them: name, x,
						// y, then either the text or width, height and angle.
						appendAndPushChild(XmlConstants.SHAPE_TYPE);
						
						TreeReader shape = tr.getNextElementAsTree();
						
						String typeStr = shape.getNextElementAsString();
						appendAttribute(XmlConstants.NAME_ATTRIBUTE, typeStr);
						
						if (StringUtils.compare(typeStr, XmlConstants.TEXT_TYPE)) {
							appendAttribute(XmlConstants.X_ATTRIBUTE, shape.getNextElementAsString());
							appendAttribute(XmlConstants.Y_ATTRIBUTE, shape.getNextElementAsString());
							// A text shape's displayed text becomes element content, not an
							// attribute, matching getNodeText() on read.
							appendValue(shape.getNextElementAsString()); 
						} else {
							appendAttribute(XmlConstants.X_ATTRIBUTE, shape.getNextElementAsString());
							appendAttribute(XmlConstants.Y_ATTRIBUTE, shape.getNextElementAsString());
							appendAttribute(XmlConstants.WIDTH_ATTRIBUTE, shape.getNextElementAsString());
							appendAttribute(XmlConstants.HEIGHT_ATTRIBUTE, shape.getNextElementAsString());
							appendAttribute(XmlConstants.ANGLE_ATTRIBUTE, shape.getNextElementAsString());
						}
						
						shape.destroy();
						popChild();
					}
					
					tr.destroy();
					
					popChild();
					
					break;
				}
			}
			
			lineEnum.destroy();
			
			popChild();
		}

	}

	// Variable line fields are separated by vertical tab characters
	private static int getFieldLength(String str) {
		// Gives the index of the first vertical tab (char 11), which is also the length of the
		// field before it.
		return StringUtils.firstIndexOfChar(str, 11);
	}
	
}
