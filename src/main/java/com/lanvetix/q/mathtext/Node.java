/*
 * Holds one node of a binary expression tree for math text: its type, operator priority, text, two
 * children, padding counts and several derived link and position fields. fillOffsetFields works
 * bottom-up to set each subtree's character length and each right child's offset within its
 * parent. fillClusterFields then uses those offsets to build two sibling lists per node, one for
 * dragging and one for matching, and both flatten chains of sums and products and look through
 * parentheses. generateString writes a linear text form: it follows redirect_ to substitute or
 * drop subtrees and simplifies unit factors and double negatives, while getTrimString writes a
 * bracketed form that ignores redirects.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.paint.Font;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

public class Node extends QObject {
	/**
	 * Node type codes kept in type_; writeTrimString, fillOffsetFields, the cluster builders and
	 * writeGeneratedString all switch on these values.
	 */
	static public final int NODE_ERROR		= 0;
	static public final int NODE_ROOT		= 1;
	static public final int NODE_WRAPUP		= 2;
	static public final int NODE_VARIABLE	= 3;
	static public final int NODE_UNIT		= 4;
	static public final int NODE_NUMBER		= 5;
	static public final int NODE_PI			= 6;
	static public final int NODE_TEXT		= 7;
	static public final int NODE_LEFT_PAREN	= 8;
	static public final int NODE_RIGHT_PAREN= 9;
	static public final int NODE_LEFT_GROUP	= 10;
	static public final int NODE_RIGHT_GROUP= 11;
	static public final int NODE_EQUAL		= 12;
	static public final int NODE_PLUS		= 13;
	static public final int NODE_MINUS		= 14;
	static public final int NODE_PLUS_OR_MINUS = 15;
	static public final int NODE_NEGATIVE	= 16;
	static public final int NODE_MULTIPLY	= 17;
	static public final int NODE_DIVIDE		= 18;
	static public final int NODE_SQRT		= 19;
	static public final int NODE_POWER		= 20;
	static public final int NODE_SUB		= 21;
	static public final int NODE_EE			= 22;
	static public final int NODE_FUNCTION	= 23;
	static public final int NODE_EVALUATE	= 24;
	static public final int NODE_CONVERT	= 25;
	static public final int NODE_ABS		= 26;
	
	// Values of clusterType_ besides the node types:
	static public final int CLUSTER_SUM		= -1;
	/**
	 * Negative so they can never clash with the node type codes, which run from 0 to 26, letting
	 * clusterType_ hold either kind of value.
	 */
	static public final int CLUSTER_PRODUCT	= -2;
	
	/**
	 * writeGeneratedString parenthesizes a node when its priority is above zero and below its
	 * parent's, so higher values bind tighter; for example a sum (5) under a product (7) is
	 * wrapped in "(...)", while nothing under the root (0) ever is.
	 */
	static public final int PRIORITY_ROOT		= 0;
	static public final int PRIORITY_GROUP		= 1;
	static public final int PRIORITY_EQUAL		= 2;
	static public final int PRIORITY_PAREN		= 3;
	static public final int PRIORITY_ABS		= 4;
	static public final int PRIORITY_SUM		= 5;
	static public final int PRIORITY_NEG		= 6;
	static public final int PRIORITY_PRODUCT	= 7;
	static public final int PRIORITY_FUNCTION	= 8;
	static public final int PRIORITY_HIGH		= 9;
	
	int type_;
	int priority_;
	/**
	 * Counts of padding characters around the operator and group delimiters, added into pos_ and
	 * length_ by fillOffsetFields.
	 */
	int leftPad_;
	int rightPad_;
	int leftGroupPad_;
	int rightGroupPad_;
	/**
	 * Offset of this node's start from its parent's start; fillOffsetFields writes it for right
	 * children and for a divide's left child, and other left children keep their existing value.
	 */
	int pos_;
	/**
	 * Character span of the whole subtree, computed bottom-up by fillOffsetFields.
	 */
	int length_;
	String text_;
	Node leftChild_;
	Node rightChild_;
	Node redirect_;		// Node whose text is generated in place of this one;
						// pointing to itself means this node generates nothing
	int x_;
	int y_;
	int width_;
	int ascent_;
	int descent_;
	int paintParam_;
	/**
	 * Both fonts are released by destroy when set.
	 */
	Font font_;
	Font sfont_;
	/**
	 * Set on a single node of a subtree by setErrorAndClearSubErrors.
	 */
	public boolean isError_;
	
	// Dragging navigation
	Node dragFirstChild_;
	Node dragNextSibling_;
	/**
	 * Character offset from the start of the node that fillDragFields was first called on, built
	 * by summing pos_ values down the tree.
	 */
	int absolutePos_;
	/**
	 * Either a node type or one of the CLUSTER_ values; inner operator nodes of a flattened sum or
	 * product chain are marked with the cluster value.
	 */
	int clusterType_;

	// Matching navigation
	Node matchParent_;
	Node matchFirstChild_;
	Node matchNextSibling_;
	/**
	 * Within a sum or product cluster this flips for each minus right operand, negative, or divide
	 * denominator on the path; in the default case each node on the right side is set true.
	 */
	boolean matchPolarity_;
	
	public boolean isDegrees_;
	
	
	
	
	
	/**
	 * All other fields start at zero or null, and a null redirect_ means the node writes its own
	 * text.
	 */
	Node(int type, int priority, String text) {
		type_		= type;
		priority_	= priority;
		text_		= text;
	}
	
	/**
	 * Destroys the whole subtree depth-first, right child before left, then the fonts, and only
	 * then this object.
	 */
	public void destroy() {
		if(rightChild_ != null)
			rightChild_.destroy();
		if(leftChild_ != null)
			leftChild_.destroy();
		if(font_ != null)
			font_.destroy();
		if(sfont_ != null)
			sfont_.destroy();
		
		super.destroy();
	}
	
	/**
	 * Deep-copies the children, padding, pos_ and length_. A self-redirect is remapped to the new
	 * node so the copy also generates nothing, while any other redirect still points at the
	 * original target. Drag, match, layout and font fields are left unset on the copy.
	 */
	public Node cloneTree() {
		Node n = new Node(type_, priority_, text_);
		if(leftChild_ != null) {
			n.leftChild_ = leftChild_.cloneTree();
		}
		if(rightChild_ != null) {
			n.rightChild_ = rightChild_.cloneTree();
		}
		n.leftPad_		= leftPad_;
		n.rightPad_		= rightPad_;
		n.leftGroupPad_	= leftGroupPad_;
		n.rightGroupPad_	= rightGroupPad_;
		
		n.pos_			= pos_;
		n.length_		= length_;
		n.redirect_		= redirect_ != this ? redirect_ : n;
		
		return n;
	}
	
	public int getType() { return type_; }
	public int getPriority() { return priority_; }
	
	public String getText() { return text_; }
	
	public Node getLeftChild() { return leftChild_; }
	public Node getRightChild() { return rightChild_; }
	/**
	 * Returns whichever side an abs node uses, preferring the left; fillOffsetFields handles
	 * NODE_ABS with either a right or a left child.
	 */
	public Node getAbsChild() { return leftChild_ != null ? leftChild_ : rightChild_; }
	
	public int getPos() { return pos_; }
	public int getLength() { return length_; }
	
	public Node getDragFirstChild() { return dragFirstChild_; }
	public Node getDragNextSibling() { return dragNextSibling_; }
	public int getAbsolutePos() { return absolutePos_; }
	
	public Node getMatchParent() { return matchParent_; }
	public Node getMatchFirstChild() { return matchFirstChild_; }
	public Node getMatchNextSibling() { return matchNextSibling_; }
	
	public int getClusterType() { return clusterType_; }
	
	public boolean getMatchPolarity() { return matchPolarity_; }
	
	/**
	 * Leaves return text_ directly; otherwise the tree is written into a platform writer, which is
	 * destroyed once its string has been taken.
	 */
	public String getTrimString() {
		if(leftChild_ == null && rightChild_ == null)
			return text_;
		
		StringWriter sw = StringWriter.getPlatformInstance();
		this.writeTrimString(sw);
		String s = sw.getString();
		sw.destroy();
		
		return s;
	}
	
	/**
	 * In-order walk that ignores redirect_. A divide opens '[' before its left child, and divide,
	 * sqrt, power, sub and EE close with ']' after the right child; for example an EE node over
	 * leaves "2" and "3" writes "2&3]".
	 */
	private void writeTrimString(StringWriter sw) {
		if(type_ == NODE_DIVIDE) {
			sw.appendChar('[');
		}
		if(leftChild_ != null) {
			leftChild_.writeTrimString(sw);
		}
		switch(type_) {
		case NODE_ERROR:
			break;
		case NODE_EE:
			sw.appendChar('&');
			break;
		case NODE_SQRT:
			sw.appendChar('`');
			break;
		case NODE_MINUS:
		case NODE_NEGATIVE:
			sw.appendChar('-');
			break;
		case NODE_PLUS_OR_MINUS:
			sw.appendChar('~');
			break;
		case NODE_FUNCTION:
			sw.append(text_);
			// A function expects a right child, and a space separates the name from the argument
			// unless the argument node is a right parenthesis.
			if(rightChild_.type_ != NODE_RIGHT_PAREN) {
				sw.appendChar(' ');
			}
			break;
		default:
			sw.append(text_);
			break;
		}
		if(rightChild_ != null) {
			rightChild_.writeTrimString(sw);
		}
		switch(type_) {
		case NODE_DIVIDE:
		case NODE_SQRT:
		case NODE_POWER:
		case NODE_SUB:
		case NODE_EE:
			sw.appendChar(']');
		}
	}
	
	/**
	 * Clearing the whole subtree first leaves this node as the only one flagged within it.
	 */
	public void setErrorAndClearSubErrors() {
		clearSubErrors();
		isError_ = true;
	}
	
	private void clearSubErrors() {
		isError_ = false;
		if(getLeftChild() != null) {
			getLeftChild().clearSubErrors();
		}
		if(getRightChild() != null) {
			getRightChild().clearSubErrors();
		}
	}
	
	
	/**
	 * Post-order, so every child's length_ is ready before the parent uses it. Each case places
	 * the right child relative to this node's start and counts one character per operator or
	 * delimiter. For plus with leftPad_ 1, a left length of 1, rightPad_ 1 and a right length of
	 * 1, the right child's pos is 1+1+1+1 = 4 and length_ is 5. Types without a case keep their
	 * previous length_.
	 */
	public void fillOffsetFields() {
		if(rightChild_ != null) {
			rightChild_.fillOffsetFields();
		}
		if(leftChild_ != null) {
			leftChild_.fillOffsetFields();
		}
		
		switch(type_) {
		// An error node spans only its padding.
		case NODE_ERROR:
			length_ = leftPad_;
			break;
		case NODE_ROOT:
			rightChild_.pos_ = leftPad_;
			length_ = leftPad_ + rightChild_.length_ + rightPad_;
			break;
		case NODE_ABS:
			if(rightChild_ != null) {
				rightChild_.pos_ = rightPad_ + 1;
				length_ = rightChild_.pos_ + rightChild_.length_;
			}
			else {
				length_ = leftChild_.length_ + leftPad_ + 1;
			}
			break;
		case NODE_RIGHT_PAREN:
			length_ = leftChild_.length_ + leftPad_ + 1;
			break;
		case NODE_FUNCTION:
			rightChild_.pos_ = rightPad_ + text_.length();
			length_ = rightChild_.pos_ + rightChild_.length_;
			break;
		case NODE_NUMBER:
		case NODE_TEXT:
		case NODE_VARIABLE:
		case NODE_PI:
		case NODE_UNIT:
			length_ = text_.length();
			break;
		case NODE_NEGATIVE:
		case NODE_LEFT_PAREN:
			rightChild_.pos_ = rightPad_ + 1;
			length_ = rightChild_.pos_ + rightChild_.length_;
			break;
		case NODE_PLUS:
		case NODE_MINUS:
		case NODE_PLUS_OR_MINUS:
		case NODE_EQUAL:
		case NODE_CONVERT:
			rightChild_.pos_ = leftPad_ + leftChild_.length_ + 1 + rightPad_;
			length_ = rightChild_.pos_ + rightChild_.length_;
			break;
		// No character is counted for the operator, so the right factor starts right after the
		// left factor and its padding.
		case NODE_MULTIPLY:
			rightChild_.pos_ = leftPad_ + leftChild_.length_;
			length_ = rightChild_.pos_ + rightChild_.length_;
			break;
		// The trailing +1 counts the closing delimiter after the group padding.
		case NODE_SUB:
		case NODE_POWER:
		case NODE_EE:
			rightChild_.pos_ = rightPad_ + leftPad_ + leftChild_.length_ + 1;
			length_ = rightChild_.pos_ + rightChild_.length_ + rightGroupPad_ + 1;
			break;
		case NODE_SQRT:
			rightChild_.pos_ = 1 + rightPad_;
			length_ = rightChild_.pos_ + rightChild_.length_ + rightGroupPad_ + 1;
			break;
		// The first 1 counts the opening bracket and the second counts the operator character
		// between the two children.
		case NODE_DIVIDE:
			leftChild_.pos_ = 1 + leftGroupPad_;
			rightChild_.pos_ = 1 + leftGroupPad_ + leftPad_ + leftChild_.length_ + 1 + rightPad_;
			length_ = rightChild_.pos_ + rightChild_.length_ + rightGroupPad_ + 1;
			break;
		case NODE_EVALUATE:
			rightChild_.pos_ = 1 + leftPad_ + rightPad_;
			length_ = rightChild_.pos_ + rightChild_.length_;
			break;
		}
	}
	
	/**
	 * Builds the drag lists before the match lists; both read pos_ values, so fillOffsetFields
	 * must have run first.
	 */
	public void fillClusterFields() {
		fillDragFields();
		fillMatchFields();
	}

	/**
	 * Computes clusterType_ first: through any parentheses a sum or product gives CLUSTER_SUM or
	 * CLUSTER_PRODUCT, so "(a+b)" is marked as a sum. Any other inner type leaves clusterType_ as
	 * this node's own type, not the inner one.
	 */
	private void fillDragFields() {
		Node node = this;
		while(node.type_ == NODE_LEFT_PAREN || node.type_ == NODE_RIGHT_PAREN) {
			
			// The cluster type looks through parentheses.
			
			node = node.type_ == NODE_LEFT_PAREN ? node.rightChild_ : node.leftChild_;
		}
		switch(node.type_) {
		case NODE_MINUS:
		case NODE_PLUS:
		case NODE_NEGATIVE:
			clusterType_ = CLUSTER_SUM;
			break;
		case NODE_MULTIPLY:
		case NODE_DIVIDE:
			clusterType_ = CLUSTER_PRODUCT;
			break;
		default:
			clusterType_ = type_;
		}
		switch(type_) {
		// Subscript subtrees get no drag list, although clusterType_ has already been set.
		case NODE_SUB:
			return;
		
		// The early return keeps the first list if this is called again. For a top-level equation
		// both sides become siblings, and each absolutePos_ adds the equal node's pos_.
		case NODE_ROOT:
			if(dragFirstChild_ != null)
				return;
			if(rightChild_.type_ == NODE_EQUAL) {
				dragFirstChild_ = rightChild_.leftChild_;
				dragFirstChild_.absolutePos_ = this.absolutePos_ + rightChild_.pos_ + dragFirstChild_.pos_;

				dragFirstChild_.dragNextSibling_ = rightChild_.rightChild_;
				dragFirstChild_.dragNextSibling_.absolutePos_ = this.absolutePos_ + rightChild_.pos_ + dragFirstChild_.dragNextSibling_.pos_;
			}
			else {
				dragFirstChild_ = rightChild_;
				dragFirstChild_.absolutePos_ = this.absolutePos_ + dragFirstChild_.pos_;
			}
			break;
		
		// Walks down the left spine while it is plus or minus and links each inner right operand
		// to the operand one level up. For (a+b)+c the loop links b to c, then stops at a, which
		// gives the list a, b, c. The inner operator nodes become CLUSTER_SUM, and the assignment
		// of dragFirstChild_ made before the loop is replaced after it.
		case NODE_PLUS:
		case NODE_MINUS:
			{
			dragFirstChild_ = rightChild_;
			dragFirstChild_.absolutePos_ = this.absolutePos_ + rightChild_.pos_;
			
			int offset = 0;
			Node child = this;
			while(child.leftChild_.type_ == NODE_MINUS || child.leftChild_.type_ == NODE_PLUS) {
				child.leftChild_.rightChild_.dragNextSibling_ = child.rightChild_;
				child.leftChild_.rightChild_.absolutePos_ = this.absolutePos_ + offset + child.leftChild_.rightChild_.pos_;
				child.leftChild_.clusterType_ = CLUSTER_SUM;
				// offset accumulates the left-spine pos_ values so that deeper operands get
				// absolute positions.
				offset += child.leftChild_.pos_;
				child = child.leftChild_;
			}
			dragFirstChild_ = child.leftChild_;
			dragFirstChild_.dragNextSibling_ = child.rightChild_;
			dragFirstChild_.absolutePos_ = this.absolutePos_ + offset + dragFirstChild_.pos_;
			}
			break;
			
		// Skips the right child node itself and starts the list at its left child, one character
		// past this node's start.
		case NODE_LEFT_PAREN:
		case NODE_ABS:
			dragFirstChild_ = rightChild_.leftChild_;
			dragFirstChild_.absolutePos_ = this.absolutePos_ + 1;
			break;
			
		// Same flattening as for sums, following only the multiply nodes down the left spine;
		// divide nodes end the chain.
		case NODE_MULTIPLY:
			{
			dragFirstChild_ = rightChild_;
			dragFirstChild_.absolutePos_ = this.absolutePos_ + rightChild_.pos_;
			
			int offset = 0;
			Node child = this;
			while(child.leftChild_.type_ == NODE_MULTIPLY) {
				child.leftChild_.rightChild_.dragNextSibling_ = child.rightChild_;
				child.leftChild_.rightChild_.absolutePos_ = this.absolutePos_ + offset + child.leftChild_.rightChild_.pos_;
				child.leftChild_.clusterType_ = CLUSTER_PRODUCT;
				offset += child.leftChild_.pos_;
				child = child.leftChild_;
			}
			dragFirstChild_ = child.leftChild_;
			dragFirstChild_.dragNextSibling_ = child.rightChild_;
			dragFirstChild_.absolutePos_ = this.absolutePos_ + offset + dragFirstChild_.pos_;
			}
			break;

		// Left then right as siblings; when there is only a right child it heads the list, and its
		// absolutePos_ is set just below.
		default:
			if(leftChild_ != null) {
				dragFirstChild_ = leftChild_;
				dragFirstChild_.dragNextSibling_ = rightChild_;
				dragFirstChild_.absolutePos_ = this.absolutePos_ + dragFirstChild_.pos_;
			}
			else {
				dragFirstChild_ = rightChild_;
			}
			if(rightChild_ != null) {
				rightChild_.absolutePos_ = this.absolutePos_ + rightChild_.pos_;
			}
		}
		// Recurses into each listed node; for a conversion only the first child recurses, so the
		// right side gets no drag lists of its own.
		for(Node n = dragFirstChild_; n != null; n = n.dragNextSibling_) {
			if(type_ != NODE_CONVERT || n == dragFirstChild_) {
				n.fillDragFields();
			}
		}
	}

	
	/**
	 * Sums and products are flattened into a single sibling list, the root is filled only once,
	 * and subscripts are skipped.
	 */
	private void fillMatchFields() {
		switch(type_) {
		case NODE_SUB:
			return;
		
		case NODE_PLUS:
		case NODE_MINUS:
		case NODE_NEGATIVE:
			matchFirstChild_ = this.fillMatchFieldsSum(this, false, null, 0);
			break;
			
		case NODE_MULTIPLY:
		case NODE_DIVIDE:
			matchFirstChild_ = this.fillMatchFieldsProduct(this, false, null, 0);
			break;
		
		case NODE_ROOT:
			if(matchFirstChild_ != null) {
				return;
			}
			matchFirstChild_ = rightChild_;
			matchFirstChild_.matchParent_ = this;
			matchFirstChild_.fillMatchFields();
			break;
			
		default:
			fillMatchFieldsDefault();
		}
	}
	
	/**
	 * Parenthesis nodes on either side are skipped but still get this node as matchParent_; only
	 * the nodes on the right side get polarity true. The resulting list is the inner left node
	 * followed by the inner right node.
	 */
	private void fillMatchFieldsDefault() {
		
		// Parentheses around either child are skipped; the inner
		// nodes become the match children.
		Node right = rightChild_;
		
		if(right != null) {
			while(true) {
				if(right.type_ == NODE_LEFT_PAREN) {
					right.matchParent_ = this;
					right.matchPolarity_ = true;
					right = right.rightChild_;
				}
				else if(right.type_ == NODE_RIGHT_PAREN) {
					right.matchParent_ = this;
					right.matchPolarity_ = true;
					right = right.leftChild_;
				}
				else {
					right.matchParent_ = this;
					right.matchPolarity_ = true;
					right.fillMatchFields();
					break;
				}
			}
		}
		if(leftChild_ != null) {
			Node matchLast = leftChild_;
			while(true) {
				if(matchLast.type_ == NODE_LEFT_PAREN) {
					matchLast.matchParent_ = this;
					matchLast = matchLast.rightChild_;
				}
				else if(matchLast.type_ == NODE_RIGHT_PAREN) {
					matchLast.matchParent_ = this;
					matchLast = matchLast.leftChild_;
				}
				else {
					break;
				}
			}
			
			matchFirstChild_ = matchLast;
			matchFirstChild_.matchNextSibling_ = right;
			matchLast.matchParent_ = this;
			matchLast.fillMatchFields();
		}
		else {
			matchFirstChild_ = right;
		}
	}
	
	/**
	 * Recurses into the right subtree first, so the first term it returns becomes the next sibling
	 * of the left subtree's last term, and the first term overall is returned. For a-(b+c), b and
	 * c get polarity true and a false, and the list is a, b, c. The matchParent != this guard
	 * leaves the cluster node's own matchParent_ unchanged.
	 */
	private Node fillMatchFieldsSum(Node matchParent, boolean matchPolarity, Node matchNextSibling, int offset) {
		if(matchParent != this) {
			matchParent_ = matchParent;
			matchPolarity_ = matchPolarity;
		}
		switch(type_) {
		case NODE_LEFT_PAREN:
			return rightChild_.fillMatchFieldsSum(matchParent, matchPolarity, matchNextSibling, offset + rightChild_.pos_);
		case NODE_NEGATIVE:
			return rightChild_.fillMatchFieldsSum(matchParent, !matchPolarity, matchNextSibling, offset + rightChild_.pos_);
		case NODE_RIGHT_PAREN:
			return leftChild_.fillMatchFieldsSum(matchParent, matchPolarity, matchNextSibling, offset + leftChild_.pos_);
		case NODE_PLUS:
			{Node n = rightChild_.fillMatchFieldsSum(matchParent, matchPolarity, matchNextSibling, offset + rightChild_.pos_);
			return leftChild_.fillMatchFieldsSum(matchParent, matchPolarity, n, offset + leftChild_.pos_);}
		case NODE_MINUS:
			{Node n = rightChild_.fillMatchFieldsSum(matchParent, !matchPolarity, matchNextSibling, offset + rightChild_.pos_);
			return leftChild_.fillMatchFieldsSum(matchParent, matchPolarity, n, offset + leftChild_.pos_);}
		// Any non-sum node is a single term: it takes the supplied sibling and then builds its own
		// match children.
		default:
			matchNextSibling_ = matchNextSibling;
			this.fillMatchFields();
			return this;
		}
	}

	/**
	 * Same scheme as fillMatchFieldsSum, with multiply keeping the polarity and divide flipping it
	 * for the denominator.
	 */
	private Node fillMatchFieldsProduct(Node matchParent, boolean matchPolarity, Node matchNextSibling, int offset) {
		if(matchParent != this) {
			matchParent_ = matchParent;
			matchPolarity_ = matchPolarity;
		}
		switch(type_) {
		case NODE_LEFT_PAREN:
			return rightChild_.fillMatchFieldsProduct(matchParent, matchPolarity, matchNextSibling, offset + rightChild_.pos_);
		case NODE_RIGHT_PAREN:
			return leftChild_.fillMatchFieldsProduct(matchParent, matchPolarity, matchNextSibling, offset + leftChild_.pos_);
		case NODE_MULTIPLY:
			{Node n = rightChild_.fillMatchFieldsProduct(matchParent, matchPolarity, matchNextSibling, offset + rightChild_.pos_);
			return leftChild_.fillMatchFieldsProduct(matchParent, matchPolarity, n, offset + leftChild_.pos_);}
		case NODE_DIVIDE:
			{Node n = rightChild_.fillMatchFieldsProduct(matchParent, !matchPolarity, matchNextSibling, offset + rightChild_.pos_);
			return leftChild_.fillMatchFieldsProduct(matchParent, matchPolarity, n, offset + leftChild_.pos_);}
		default:
			matchNextSibling_ = matchNextSibling;
			this.fillMatchFields();
			return this;
		}
	}
	
	/**
	 * Compares types and, for text-bearing types, the text, then recurses following lhs's
	 * children; redirects, padding and positions are ignored.
	 */
	static public boolean compareTrees(Node lhs, Node rhs) {
		if(lhs.type_ != rhs.type_) return false;
		
		switch(lhs.type_) {
		case NODE_TEXT:
		case NODE_VARIABLE:
		case NODE_NUMBER:
		case NODE_FUNCTION:
			if(!StringUtils.compare(lhs.getText(), rhs.getText())) {
				return false;
			}
		}
		
		if(lhs.getLeftChild() != null) {
			if(!compareTrees(lhs.getLeftChild(), rhs.getLeftChild())) {
				return false;
			}
		}
		if(lhs.getRightChild() != null) {
			if(!compareTrees(lhs.getRightChild(), rhs.getRightChild())) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * A null argument maps to this node, which makes the node generate nothing; only
	 * clearRedirectFromTree restores the null "write normally" state.
	 */
	public void setRedirect(Node redirect) { redirect_ = redirect != null ? redirect : this; }
	
	/**
	 * Sets null throughout the subtree, so every node writes its own text again.
	 */
	public void clearRedirectFromTree() {
		redirect_ = null;
		if(leftChild_ != null) {
			leftChild_.clearRedirectFromTree();
		}
		if(rightChild_ != null) {
			rightChild_.clearRedirectFromTree();
		}
	}
	
	// Builds a "linear" representation of the math model suitable for
	// exporting (e.g. copy/paste text).
	
	public String generateString() {
		// Leaves return text_ directly without consulting redirect_.
		if(leftChild_ == null && rightChild_ == null)
			return text_;

		StringWriter sw = StringWriter.getPlatformInstance();
		this.writeGeneratedString(sw, PRIORITY_ROOT);
		String s = sw.getString();
		sw.destroy();
		
		return s;
	}
	
	/**
	 * True when the redirect chain ends in a self-redirect, or when every child is empty; a leaf
	 * without a redirect is never empty.
	 */
	private boolean isEmptyGeneratedString() {
		if(redirect_ != null) {
			if(redirect_ == this) return true;
			return redirect_.isEmptyGeneratedString();
		}
		if(leftChild_ == null && rightChild_ == null)
			return false;
		if(leftChild_ != null && !leftChild_.isEmptyGeneratedString())
			return false;
		if(rightChild_ != null && !rightChild_.isEmptyGeneratedString())
			return false;
		return true;
	}
	
	private boolean isUnity() {	// "Unity" = expression of the value "1"
		if(redirect_ == this) {
			return false;
		}
		else if(redirect_ != null) {
			return redirect_.isUnity();
		}
		else {
			// Besides the literal text "1", a node whose right side generates nothing counts as
			// unity when its left child does.
			if(text_ != null && text_.length() == 1 && StringUtils.getChar(text_, 0) == '1') {
				return true;
			}
			if(rightChild_ != null && rightChild_.isEmptyGeneratedString()) {
				return leftChild_.isUnity();
			}
			return false;
		}
	}
	
	/**
	 * Follows the redirect chain so that parenthesis decisions use the priority of the node
	 * actually written.
	 */
	private int getGeneratedStringPriority() {
		if(redirect_ != null) {
			return redirect_.getGeneratedStringPriority();
		}
		return priority_;
	}
	
	private void writeGeneratedString(StringWriter sw, int parentPriority) {
		// A redirect writes its target in this node's place, and a self-redirect writes nothing at
		// all.
		if(redirect_ != null) {
			if(redirect_ != this) {
				redirect_.writeGeneratedString(sw, parentPriority);
			}
			return;
		}
		
		// With an empty right side only the left child is written, at the parent's priority, and
		// the operator is dropped.
		if(rightChild_ != null && rightChild_.isEmptyGeneratedString()) {
			leftChild_.writeGeneratedString(sw, parentPriority);
			return;
		}
		
		// With an empty left side a divide becomes "[1/x]" and a minus becomes "(-x)", while any
		// other type writes only its right child.
		if(leftChild_ != null && leftChild_.isEmptyGeneratedString()) {
			switch(type_) {
			case NODE_DIVIDE:
				sw.append("[1/");
				break;
			case NODE_MINUS:
				sw.append("(-");
				break;
			}
			rightChild_.writeGeneratedString(sw, priority_);
			switch(type_) {
			case NODE_DIVIDE:
				sw.appendChar(']');
				break;
			case NODE_MINUS:
				sw.appendChar(')');
				break;
			}
			return;
		}
		
		// A negative over another negative, after following redirects, writes only the inner
		// operand, so -(-x) becomes x.
		if(type_ == NODE_NEGATIVE) {
			Node n = rightChild_;
			while(n.redirect_ != null) {
				n = n.redirect_;
			}
			if(n.type_ == NODE_NEGATIVE) {
				n.rightChild_.writeGeneratedString(sw, parentPriority);
				return;
			}
		}
		
		// A unity factor on either side is dropped, so 1*x and x*1 both write x.
		if(type_ == NODE_MULTIPLY) {
			if(leftChild_.isUnity()) {
				rightChild_.writeGeneratedString(sw, parentPriority);
				return;
			}
			if(rightChild_.isUnity()) {
				leftChild_.writeGeneratedString(sw, parentPriority);
				return;
			}
		}
		
		if(type_ == NODE_DIVIDE && rightChild_.isUnity()) {
			leftChild_.writeGeneratedString(sw, parentPriority);
			return;
		}
		
		// When the left child redirects to a divide, (a/b)/c is merged into a single bracket:
		// numerator, '/', denominator, a space, then c written as a multiply factor with forced
		// parentheses.
		if(type_ == NODE_DIVIDE && leftChild_.redirect_ != null && leftChild_.redirect_.type_ == NODE_DIVIDE) {
			sw.appendChar('[');
			leftChild_.redirect_.leftChild_.writeGeneratedString(sw, PRIORITY_HIGH);
			sw.appendChar('/');
			writeLeftChild(leftChild_.redirect_.rightChild_, PRIORITY_PRODUCT, sw);
			sw.appendChar(' ');
			writeRightChild(rightChild_, true, NODE_MULTIPLY, PRIORITY_PRODUCT, sw);
			sw.appendChar(']');
			return;
		}
		
		// When the right operand, after following redirects, is a negative, the operator
		// characters are swapped, plus writing '-' and minus writing '+'.
		int leftPlusChar = '+';
		int leftMinusChar = '-';
		if(type_ == NODE_PLUS || type_ == NODE_MINUS) {
			Node n = rightChild_;
			while(n.redirect_ != null) {
				n = n.redirect_;
			}
			if(n.type_ == NODE_NEGATIVE) {
				leftPlusChar = '-';
				leftMinusChar = '+';
			}
		}
		
		// A divide opens '['; sqrt, power, sub, EE and left paren write no opener here; any other
		// type gets '(' only when its priority is positive and below the parent's.
		switch(type_) {
		case NODE_LEFT_PAREN:
		case NODE_SQRT:
		case NODE_POWER:
		case NODE_SUB:
		case NODE_EE:
			break;
		case NODE_DIVIDE:
			sw.appendChar('[');
			break;
		default:
			if(priority_ > 0 && priority_ < parentPriority) {
				sw.appendChar('(');
			}
		}
		
		writeLeftChild(leftChild_, priority_, sw);
		
		switch(type_) {
		case NODE_FUNCTION:
			sw.append(text_);
			if(rightChild_.type_ != NODE_RIGHT_PAREN) {
				sw.appendChar(' ');
			}
			break;
		case NODE_PLUS_OR_MINUS:
			sw.appendChar('~');
			break;
		case NODE_MINUS:
		case NODE_NEGATIVE:
			sw.appendChar(leftMinusChar);
			break;
		case NODE_ERROR:
			break;
		case NODE_SQRT:
			sw.append(StringUtils.charToString(96));
			break;
		case NODE_PLUS:
			sw.appendChar(leftPlusChar);
			break;
		case NODE_EE:
			sw.appendChar('&');
			break;
		default:
			sw.append(text_);
		}

		// The right child goes through writeRightChild, which can raise the priority or force
		// parentheses.
		writeRightChild(rightChild_, false, type_, priority_, sw);

		// Closing delimiters mirror the openers chosen above, including the same priority test for
		// ')'.
		switch(type_) {
		case NODE_LEFT_PAREN:
			break;
		case NODE_SQRT:
		case NODE_POWER:
		case NODE_SUB:
		case NODE_EE:
			sw.appendChar(']');
			break;
		case NODE_DIVIDE:
			sw.appendChar(']');
			break;
		default:
			if(priority_ > 0 && priority_ < parentPriority)
				sw.appendChar(')');
		}
		
	}
	
	/**
	 * Inside a group the child is written as if under PRIORITY_HIGH, so any operator child with a
	 * lower priority is parenthesized.
	 */
	private void writeLeftChild(Node leftChild, int priority, StringWriter sw) {
		if(leftChild == null)
			return;
		if(priority == PRIORITY_GROUP)
			priority = PRIORITY_HIGH;
		boolean hasParens = false;
		if(leftChild.redirect_ != null) {
			while(leftChild.redirect_ != null) { leftChild = leftChild.redirect_; }
			// type_ is this node's type, so this applies only when the redirected child is the
			// base of this power.
			if((leftChild.type_ == NODE_DIVIDE || leftChild.type_ == NODE_SQRT) && type_ == NODE_POWER) {
				// A redirected fraction or root used as the base of a power
				hasParens = true;
			}
		}
		// Differs from this.leftChild_ only when the base was reached through a redirect.
		if(type_ == NODE_POWER && leftChild != this.leftChild_ && leftChild.type_ == NODE_EE) {
			// An EE expression used as the base of a power
			hasParens = true;
		}
		if(hasParens) { sw.appendChar('('); }
		leftChild.writeGeneratedString(sw, priority);
		if(hasParens) { sw.appendChar(')'); }
	}
	
	/**
	 * Passing through any redirect forces parentheses. Under a minus a sum on the right gets
	 * priority 5 against 6, so a-(b+c) keeps its parentheses, while a+(b+c) at equal priority
	 * writes none.
	 */
	private void writeRightChild(Node rightChild, boolean forceParens, int parentType, int parentPriority, StringWriter sw) {
		if(rightChild == null)
			return;
		Node n = rightChild;
		while(n.redirect_ != null) {
			forceParens = true;
			n = n.redirect_;
		}
		if(parentType == NODE_MINUS && n.getGeneratedStringPriority() == PRIORITY_SUM)
			parentPriority++;
		// Under a multiply with forced parentheses, a number is written with its text wrapped, for
		// example "(2)", and an EE node is written at root priority inside its own parentheses.
		if(forceParens && parentType == NODE_MULTIPLY && n.type_ == NODE_NUMBER) {
			sw.append("(" + n.text_ + ")");
		}
		else if (forceParens && parentType == NODE_MULTIPLY && n.type_ == NODE_EE) {
			sw.appendChar('(');
			n.writeGeneratedString(sw, PRIORITY_ROOT);
			sw.appendChar(')');
		}
		else {
			n.writeGeneratedString(sw, parentPriority);
		}
	}
	
}
