package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

/**
 Internal class used to store the elements of a tree read by a TreeReader

 @see TreeReader
 */

class TreeNode extends QObject
{
	/**
	 * A node carries either a string or a subtree; next_ links siblings.
	 */
	String stringValue_;
	TreeNode next_;

	TreeNode subtreeValue_;
}
