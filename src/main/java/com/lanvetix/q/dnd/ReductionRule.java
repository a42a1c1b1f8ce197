package com.lanvetix.q.dnd;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Parser;
import com.lanvetix.q.util.StringUtils;

/**
 * An arithmetic algorithm for reduction.
 */
class ReductionRule extends Rule {
	
	/**
	 * Assigns possible targets for the involved nodes, for replacement. 
	 * For those nodes that are targets of this rule, register it
	 * in the target table.
	 */
	void assignTargets(Selection sl, TargetList tl) {
		// Only selection type 0 is handled. Any other selection registers no targets.
		if (sl.getType() != 0)
			return;
		Node n1 = sl.getNode1();
		Node parent = n1.getMatchParent();
		// Only cluster types -2, -1 and 20 get targets. These are the product, sum and power cases
		// that computeNewValue can evaluate.
		int ctype = parent.getClusterType();
		switch (ctype) {
			case -2:
			case -1:
			case 20:
			{
				// Require a Uint
				if (!StringUtils.isUint(n1.getText()))
					return;
				Node n = parent.getMatchFirstChild();
				while (n != null) {
					if (n != n1 && StringUtils.isUint(n.getText())) {
						// Filter out those that result in non-uint as result
						int newC = computeNewValue(sl, n);
						// Non-positive results are dropped. This covers both -1 (inapplicable) and
						// 0, e.g. 0 times 5 or 0 to the power 3.
						if (newC > 0) {
							// All nodes covered are the same node
							tl.registerRule(this, 
											n, 
											n.getAbsolutePos(), 
											n.getAbsolutePos() + n.getLength(), 
											false);
						}
					}
					n = n.getMatchNextSibling();
				}
				break;
			}
			default:
				// Inapplicable
		}
	}
	
	/**
	 * Performs this rule based on a node-mode selection.  
	 * @param sl Selection. May be modified.
	 * @param n Node targeted for rule application.
	 * @return Rendered equation tex with this rule applied.
	 */
	String apply(Selection sl, Node n) {
		// Generate needed redirection
		Node result = 
			Parser.createTree(
				StringUtils.convertToString(
					computeNewValue(sl, n)));
		// Climb to the top node so the clear below covers the whole equation.
		Node root = sl.getNode1();
		while (root.getMatchParent() != null) 
			root = root.getMatchParent();
		// Clear all redirections first so only n is replaced. The selected node is explicitly left
		// unredirected.
		root.clearRedirectFromTree();
		sl.getNode1().setRedirect(null);
		n.setRedirect(result);
		// Generate tex
		String text = root.generateString();
		// Dispose of the temporary result tree
		result.destroy();
		// The text is produced before result is destroyed, so it stays valid after that.
		return text;
	}

	/**
	 * Returns the value that replaces n, or -1 when it is not a whole number that fits in an int
	 * or the cluster type is unsupported.
	 */
	private int computeNewValue(Selection sl, Node n) {
		int c1 = StringUtils.convertToUint(sl.getNode1().getText());
		int c2 = StringUtils.convertToUint(n.getText());
		boolean oppositeSigns = 
			(sl.getNode1().getMatchPolarity() 
				!= n.getMatchPolarity());
		switch (n.getMatchParent().getClusterType()) {
			case -2:
			{
				// Product cluster
				if (oppositeSigns) {
					// Selected value divides the target. Verify applicability.
					if (c1 == 0 || c2 % c1 != 0) {
						return -1;
					} else {
						// An exact quotient is required. For example, selected 3 and target 12
						// give 4, while target 10 gives -1.
						return c2 / c1;
					}
				} else {
					// Multiplied
					return (long) c2 * c1 > Integer.MAX_VALUE ? -1 : c2 * c1;
				}
			}
			case -1:
			{
				// Sum cluster
				if (oppositeSigns) {
					// Selected value is subtracted from target. Verify applicability. 
					if (c2 <= c1) {
						// Equal values are rejected because they would give 0. For example, 3 from
						// 7 gives 4, and 5 from 5 gives -1.
						return -1;
					} else {
						return c2 - c1;
					}
				} else {
					// Added
					return c2 + c1;
				}
			}
			// The selected value is the base and the target is the exponent.
			case 20:
				// Power cluster
				return doPower(c1, c2);
			default:
				return -1;
		}
	}

	/**
	 * Repeated multiplication. An exponent of 0 gives 1, and base 2 with exponent 3 gives 8.
	 */
	private int doPower(int base, int ex) {
		long ans = 1;
		for (int i = 0; i < ex; i++) {
			ans *= base;
			if (ans > Integer.MAX_VALUE)
				return -1;
		}
		return (int) ans;
	}
}
