/*
 * Loads an equation document from a file or from clipboard text, then answers questions about its
 * problems through a cursor over the parsed tree that platform subclasses implement. read() or
 * readFromClipboard() must succeed first. readFromString() decodes backslash-u escapes for version
 * 1.2 and later, hands the text to platformReadFromString(), then checks the root name and
 * version. Each query method calls reset() to return the cursor to the root before descending with
 * pushChild(). XmlLineEnumerator moves the same cursor, so only one walk can be in progress at a
 * time.
 */
package com.lanvetix.q.xml;

import com.lanvetix.q.QObject;
import com.lanvetix.q.control.ApplicationClipboard;
import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.util.StringFileReader;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

public abstract class XmlDocumentReader extends QObject {
	
	protected static final String TEXT_NAME = "#text";
	
	public static final int READ_SUCCESS = 0;
	public static final int READ_FAILURE = 1;
	public static final int READ_LATER_EQUATOR_VERSION = 2;
	/**
	 * Returned only by readFromClipboard(), for clipboard text whose version ranks below
	 * FIRST_ESCAPED_VERSION.
	 */
	public static final int CLIPBOARD_READ_NOT_ALLOWED = 3;
	
	private static XmlDocumentReader instance_;
	
	/**
	 * Each new subclass instance replaces the shared one, so getInstance() returns the most
	 * recently built reader, or null before any is built.
	 */
	public XmlDocumentReader() {
		instance_ = this;
	}
	
	public static XmlDocumentReader getInstance() {
		return instance_;
	}
	
	protected abstract boolean platformReadFromString(String str);

	protected abstract void reset();
	
	protected abstract String getDocTypeName();
	protected abstract int getChildCount();
	protected abstract void pushChild(int index);
	protected abstract void popChild();
	
	protected abstract String getNodeName();
	protected abstract String getNodeText();
	protected abstract String getAttributeValue(String attributeName);
	
	/**
	 * Called by both read() and readFromClipboard(), but readFromClipboard() must
	 * perform additional validation before calling this method.
	 * 
	 * @return int READ_SUCCESS, READ_FAILURE or READ_LATER_EQUATOR_VERSION
	 */
	private int readFromString(String str) {
		int result = READ_SUCCESS;
		
		// The version is taken from the raw text because parsing happens only after decoding.
		if (StringUtils.rank(getVersion(str), XmlConstants.FIRST_ESCAPED_VERSION) >= 0) {
			StringWriter sw = StringWriter.getPlatformInstance();
			
			// Unescape backslash-u four-digit hex sequences
			for (int i = 0; i < str.length(); i++) {
				int ch = StringUtils.getChar(str, i);
				
				if (ch == '\\') {
					if (str.length() < i + 6 || StringUtils.getChar(str, i + 1) != 'u') {
						return READ_FAILURE;
					}
					
					String hexString = StringUtils.substr(str, i + 2, i + 6);
					ch = StringUtils.convertHexToInt(hexString);
					i += 5;
				}
				
				sw.appendChar(ch);
			}
			
			str = sw.getString();
		}
		
		if (!platformReadFromString(str)) {
			return READ_FAILURE;
		}
		
		String docTypeName = getDocTypeName();
		
		if (!StringUtils.compare(docTypeName, XmlConstants.DOCUMENT_TYPE_NAME)) {
			return READ_FAILURE;
		}
		
		String version = getAttributeValue(XmlConstants.VERSION_NAME);
		
		if (version.length() == 0) {
			return READ_FAILURE;
		}
		
		// A newer version is still parsed, but the caller gets READ_LATER_EQUATOR_VERSION instead
		// of READ_SUCCESS.
		if (StringUtils.rank(version, XmlConstants.VERSION) == 1) {
			result = READ_LATER_EQUATOR_VERSION;
		}
		
		return result;
	}
	
	/**
	 * Reads the three characters after '=' and its opening quote, so version="1.2" yields 1.2.
	 * Returns empty if the root name, the attribute or enough trailing characters are absent.
	 */
	private String getVersion(String str) {
		String result = "";
		
		int idx = StringUtils.firstIndexOfString(str, XmlConstants.DOCUMENT_TYPE_NAME);
				
		if (idx != -1) {
			idx = StringUtils.nextIndexOfString(str, XmlConstants.VERSION_NAME, idx);
			if (idx != -1) {
				idx = StringUtils.nextIndexOfChar(str, '=', idx);
				if (idx != -1 && str.length() >= idx + 5) {
					result = StringUtils.substr(str, idx + 2, idx + 5);
				}
			}
		}

		return result;
	}
	
	public int read(String fileName) {
		int result = READ_SUCCESS;
		
		String str = StringFileReader.getInstance().read(fileName);
		
		if (str == null) {
			result = READ_FAILURE;
		} else {			
			result = readFromString(str);
		}
		
		return result;
	}
	
	public int readFromClipboard() {
		int result = READ_SUCCESS;
		
		String str = ApplicationClipboard.getExactSystemClipboardString();
		
		int idx = StringUtils.firstIndexOfChar(str, '<');
				
		if (idx == -1) {
			return READ_FAILURE;
		}
				
		// Keeps only the span from the first '<' through the last '>' so that text around the XML
		// is dropped.
		str = StringUtils.substrToEnd(str, idx);
		
		for (idx = str.length() - 1; idx >= 0; idx--) {
			if (StringUtils.getChar(str, idx) == '>') {
				break;
			}
		}
		
		if (idx == -1) {
			return READ_FAILURE;
		}
		
		str = StringUtils.substr(str, 0, idx + 1);
		
		String version = getVersion(str);
		
		if (version == "") {
			return READ_FAILURE;
		}
		
		// Text written before escaping was introduced is refused here rather than parsed.
		if (StringUtils.rank(version, XmlConstants.FIRST_ESCAPED_VERSION) < 0) {
			return CLIPBOARD_READ_NOT_ALLOWED;
		}
		
		result = readFromString(str);
		
		return result;
	}
	
	public int getProblemCount() {
		reset();
		
		return getChildCount();
	}
	
	public int getCurrentProblemIndex() {
		reset();
		
		String str = getAttributeValue(XmlConstants.CURRENT_PROBLEM);
		
		return StringUtils.convertToUint(str);
	}
	
	/**
	 * Leaves the cursor on problem n; the next query's reset() returns it to the root.
	 */
	public String getProblemName(int n) {
		reset();
		
		pushChild(n);
		
		return getAttributeValue(XmlConstants.NAME_ATTRIBUTE);
	}
	
	/**
	 * Reads nothing now; each enumerator made from the collection walks this reader's tree when it
	 * is created.
	 */
	public LineCollection getProblemLines(int n) {
		return new XmlLineCollection(this, n);
	}
	
}
