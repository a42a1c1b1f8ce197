package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

/**
 Reading of a tree.<br><br>

 A tree is specified by a string. Each separate part is put into <tt>{}</tt> and contains 
 text data and subtrees that are separated by semicolons.<br><br>

 Example: <font face="Arial"><tt>{Car;{Make;Chevrolet}...
 </tt></font>
 */

public class TreeReader extends QObject 
{
	private static final int SEPARATOR = (int)';';
	private static final int LEFT_GROUP = (int)'{';
	private static final int RIGHT_GROUP = (int)'}';

	public static final int TYPE_END_OF_LIST = 0;
	public static final int TYPE_DATA = 1;
	public static final int TYPE_SUBTREE = 2;

	private String source_;
	private int readPos_;
	private boolean isReadable_;
	private boolean isTopLevel_;
	private TreeNode root_;
	private TreeNode node_;
	/**
	 Creates a tree reader. The tree reader argument must begin with '{' and end with '}'.
	 */

	public TreeReader(String source)
		{
		// A rejected source leaves source_ and root_ null; the reader then reports not readable
		// and has no elements.
		if (source.length() < 2 || StringUtils.getChar(source, 0) != '{' 
			|| StringUtils.getChar(source, source.length() - 1) != '}')
			{
			isReadable_ = false;
			return;
			}

		source_ = source;
		readPos_ = 1;

		isReadable_ = true;
		isTopLevel_ = true;
		node_ = readSubtree(); root_ = node_;

		// The outer '}' must be the last character; any text after it makes the tree unreadable.
		if (readPos_ != source_.length()) isReadable_ = false;
		}

	/**
	 Reads the elements of a subtree up to its closing '}' and returns the first node.
	 There never will be an empty subtree; an empty group yields one empty data element.
	 */

	private TreeNode readSubtree()
		{
		int opChar;
		TreeNode root = null;
		TreeNode node = null;

		int startPos = readPos_;

		while (true)
			{
			opChar = StringUtils.getChar(source_, readPos_++);

			/*
				if we reach ';', '{' or '}' then the previous read element may have contained data and we 
				can store this data if avaliable.
			*/

			if (opChar == SEPARATOR || opChar == LEFT_GROUP || opChar == RIGHT_GROUP)
				{
				// A data element is stored if it has text, ends with a ';' that does not directly
				// follow a group, or follows a ';'. So "{a;}" yields "a" and "", but "{{x}}" adds
				// no empty element before its group.
				if (readPos_ > startPos + 1 || (opChar == SEPARATOR && 
					StringUtils.getChar(source_, readPos_ - 2) != RIGHT_GROUP) || 
					StringUtils.getChar(source_, readPos_ - 2) == SEPARATOR)
					{
					if (root == null)
						node = root = new TreeNode();
					else
						node = node.next_ = new TreeNode();

					// The text runs from startPos up to, but not including, the delimiter just
					// read.
					node.stringValue_ = StringUtils.substr(source_, startPos, readPos_ - 1);
					}

				if (opChar == LEFT_GROUP)
					{
					if (root == null)
						node = root = new TreeNode();
					else
						node = node.next_ = new TreeNode();

					node.subtreeValue_ = readSubtree();

					/* the source ended before this group was closed */

					if (readPos_ >= source_.length()) 
						{
						isReadable_ = false;
						break;
						}
					}

				/*
					'}' closes the current subtree
				*/

				if (opChar == RIGHT_GROUP) break;

				// After a nested group, readPos_ is already past its '}', so the next element
				// starts there.
				startPos = readPos_;
				}
			}

		/*
			If the subtree {} contains no data, we store an empty element inside
		*/

		if (root == null) 
			{
			root = node = new TreeNode();
			root.stringValue_ = "";
			}
		
		// Ends the sibling list at the last node added.
		node.next_ = null;
		return (root);
		}

	/**
	 Internal constructor used by getNextElementAsTree.
	 */

	TreeReader(TreeNode node)
		{
		node_ = node;
		root_ = node;

		isReadable_ = true;
		isTopLevel_ = false;
		}

	/**
	 Releases all memory immediately used by this instance. Only the top-level reader
	 releases the nodes of the tree.
	 */

	public void destroy()
		{
		TreeNode n;

		// Readers from getNextElementAsTree share these nodes; only the top-level reader frees
		// them, which leaves such sub-readers pointing at released nodes.
		if (isTopLevel_)
			{
			/*
				Link all subtrees behind the end of the list, so that every node
				becomes part of one linear list.
			*/

			n = node_ = root_;
			while (node_ != null)
				{

				/*
					Go to the end of the current list
				*/

				while (n.next_ != null) n = n.next_;

				// Appended subtrees are visited later by this same loop, so groups at any depth
				// end up in the single list.
				if (node_.subtreeValue_ != null) 
					n = n.next_ = node_.subtreeValue_;

				node_ = node_.next_;
				}

			/*
				Now all nodes form one linear list, which is released node by node
			*/

			while (root_ != null)
				{
				node_ = root_.next_;
				root_.destroy();
				root_ = node_;
				}
			}

		super.destroy();
		}

	/**
	 Returns true if the source string could be read as a tree.
	 */

	public boolean isReadable()
	{
		return (isReadable_);
	}

	/**
	 Returns the number of elements in the current tree.
	 */

	public int getElementCount()
	{
		TreeNode node;
		int i;

		// Counts from the current position, not from the root, so the count drops as elements are
		// read.
		if (node_ == null) return (0);
		
		node = node_; i = 0;
		while (node != null)
			{
			node = node.next_;
			i++;
			}

		return (i);
	}

	/**
	 Resets the data-stream to the first element of the tree.
	 */

	public void rewind()
	{
		node_ = root_;
	}

	/**
	 Returns the type of the next element of the tree. Returns TYPE_END_OF_LIST when the
	 last element has already been retrieved.
	 */

	public int getNextElementType()
	{
		if (node_ == null) return (TYPE_END_OF_LIST);
		else
			{
			if (node_.subtreeValue_ != null)
				return (TYPE_SUBTREE);

			return (TYPE_DATA);
			}
	}

	/**
	 Returns the next string stored on the current tree.
	 */

	public String getNextElementAsString()
	{
		// Call only when getNextElementType is not TYPE_END_OF_LIST; for a subtree element the
		// string is null.
		String s = node_.stringValue_;
		node_ = node_.next_;

		return (s);
	}

	/**
	 Returns the next subtree stored on the current tree. This subtree can be read by its
	 own tree reader instance.
	 */

	public TreeReader getNextElementAsTree()
	{
		// On a data element this gives a reader that is already at its end.
		TreeReader ct = new TreeReader(node_.subtreeValue_);

		node_ = node_.next_;

		return (ct);
	}
}
