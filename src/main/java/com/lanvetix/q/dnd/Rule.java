package com.lanvetix.q.dnd;

import com.lanvetix.q.mathtext.Node;

/**
 * An arithmetic algorithm.
 */
abstract class Rule extends com.lanvetix.q.QObject {
	
	/**
	 * Performs this rule based on a node-mode selection.  
	 * @param sl Selection. May be modified.
	 * @param n Node targeted for rule application.
	 * @return Rendered equation tex with this rule applied, or null 
	 * if it cannot be applied.  
	 */
	abstract String apply(Selection sl, Node n);
	
}
