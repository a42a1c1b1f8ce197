package com.lanvetix.platform;

import com.lanvetix.q.util.StringUtils;

/**
 * This class implements useful utility functions for manipulating strings.
 */
public class PStringUtils extends StringUtils {
	/**
	 * @see com.lanvetix.q.util.StringUtils#compare(String, String)
	 */
	protected boolean platformCompare(String s1, String s2) {
		return s1.equals(s2);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#rank(String, String)
	 */
	protected int platformRank(String s1, String s2) {
		// Compares upper-cased UTF-16 values, so case is ignored but punctuation sorts by code:
		// "_x" (95) ranks after "ZZ" (90).
		return Integer.signum(s1.toUpperCase().compareTo(s2.toUpperCase()));
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#charToString(int)
	 */
	protected String platformCharToString(int c) {
		// The cast keeps only the low 16 bits: 0x1F600 becomes 0xF600.
		return "" + (char)c;
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#getChar(int)
	 */
	protected int platformGetChar(String s, int index) {
		// Returns a UTF-16 code unit, not a code point.
		return s.charAt(index);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#substr(String, int, int)
	 */
	protected String platformSubstr(String s, int start, int end) {
		// end is exclusive: ("equator", 1, 3) gives "qu".
		return s.substring(start, end);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#substrToEnd(String, int)
	 */
	protected String platformSubstrToEnd(String s, int start) {
		return s.substring(start);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#firstIndexOfChar(String, int)
	 */
	protected int platformFirstIndexOfChar(String s, int c) {
		return s.indexOf(c);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#nextIndexOfChar(String, int, int)
	 */
	protected int platformNextIndexOfChar(String s, int c, int last) {
		// The search includes last itself, so pass the previous hit plus 1 to move on.
		return s.indexOf(c, last);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#firstIndexOfString(String, String)
	 */
	protected int platformFirstIndexOfString(String s, String sub) {
		return s.indexOf(sub);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#firstIndexOfStringIgnoreCase(String, String)
	 */
	protected int platformFirstIndexOfStringIgnoreCase(String s, String sub) {
		// Both sides are upper-cased, so the index points into the upper-cased string.
		return s.toUpperCase().indexOf(sub.toUpperCase());
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#nextIndexOfString(String, String, int)
	 */
	protected int platformNextIndexOfString(String s, String sub, int last) {
		return s.indexOf(sub, last);
	}

	/**
	 * @see com.lanvetix.q.util.StringUtils#getLowerCase(String)
	 */
	protected String platformGetLowerCase(String s) {
		return s.toLowerCase();
	}
}
