package com.lanvetix.q.dnd;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.StringUtils;

/**
 * Utilities usable for writing custom rules.
 */
class RuleUtils extends com.lanvetix.q.QObject {
	
	/**
	 * Given a node n, returns the character code of the single
	 * lowercase letter a-z in it. -1 if the node does not match
	 * unambiguously to a letter.  
	 */
	static int getNodeTextAsLetter(Node n) {
		String t = n.getText();
		if (t.length() != 1)
			return -1;
		int c = StringUtils.getChar(t, 0);
		// Uppercase letters and all other characters give -1.
		if (c < 'a')
			return -1;
		if (c > 'z')
			return -1;
		return c;
	}	
	
	/**
	 * Given a node n, returns an integer that is the same
	 * as the digit in it. -1 if the node is not a single digit
	 * from 0 to 2.  
	 */
	static int getNodeTextAsDigit(Node n) {
		String t = n.getText();
		if (t.length() != 1)
			return -1;
		int c = StringUtils.getChar(t, 0);
		// Only 0, 1 and 2 are accepted. A single character 3 gives -1.
		if (c < '0')
			return -1;
		if (c > '2')
			return -1;
		return c - '0';
	}	
	
	/**
	 * Counts direct match children only. A leaf gives 0.
	 */
	static int getMatchChildCount(Node n) {
		int c = 0;
		Node p = n.getMatchFirstChild(); 
		while (p != null) {
			c++;
			p = p.getMatchNextSibling();
		}
		return c;
	}
	
	/**
	 * Returns the first match sibling other than n, or null if n is the only child. n must have a
	 * match parent.
	 */
	static Node getAnyMatchSibling(Node n) {
		Node p = n.getMatchParent(); 
		p = p.getMatchFirstChild();
		while (p != null) {
			if (p != n)
				return p;
			p = p.getMatchNextSibling();
		}
		return null;
	}
	
	static boolean isDigitMismatch(Node a, Node b) {
		int d1 = getNodeTextAsDigit(a);
		int d2 = getNodeTextAsDigit(b);
		// Only b must be a digit. A non-digit a against a digit b counts as a mismatch, e.g. "x"
		// against "1".
		if (d2 < 0 || d1 == d2)
			return false;
		return true;
	}	
	
	/**
	 * Compares one sibling of each node. The result is false if either node has no sibling.
	 */
	static boolean isSiblingDigitMismatch(Node a, Node b) {
		a = getAnyMatchSibling(a);
		if (a == null)
			return false;
		b = getAnyMatchSibling(b);
		if (b == null)
			return false;
		return isDigitMismatch(a, b);
	}	
}
