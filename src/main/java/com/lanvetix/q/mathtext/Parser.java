/*
 * Builds a tree of Node objects from a math text string using an operator-precedence stack.
 * processSource scans the text one character at a time. It groups runs of digits, spaces and word
 * characters into tokens and passes most operator and symbol characters to processOperator. Each
 * resulting Node goes through processNode, which either pushes it as an operand or reduces the
 * stacked operators by priority. The stack starts with a root node of type 1, and a final type 2
 * end marker reduces whatever remains into the root. Spaces never become nodes; their count waits
 * in spacesPending_ and becomes padding on the next node.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.model.Trig;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;

public class Parser extends QObject {

    /**
     * The root is read before the parser is destroyed and is returned once fillOffsetFields has
     * run on it.
     */
    public static Node createTree(String source) {
        Parser parser = new Parser(source);

        Node node = parser.root_;

        parser.destroy();

        node.fillOffsetFields();

        return node;
    }

    /**
     * All parsing runs inside the constructor, and root_ holds the result.
     */
    private Parser(String source) {
        this.text_ = source;

        this.stack_ = new List();
        this.root_ = new Node(1, 0, "");
        this.stack_.push(this.root_);

        this.processSource();

        this.stack_.destroy();
    }

    /**
     * True while the top node still waits for its right operand. That covers the root and the
     * operator and prefix types listed while rightChild_ is null, and a bar only while it has no
     * children at all. This decides unary versus binary minus and leading versus infix '='.
     */
    private boolean getIsStackTopMissingRightChild() {
        Node node = (Node)this.stack_.peek();

        switch(node.type_) {
			case 1:
			case 8:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				return node.rightChild_ == null;
            case 26:
                return node.leftChild_ == null && node.rightChild_ == null;
		}

        return false;

    }

    private void processSource() {
        // c0 and c1 are the previous and current characters. t0 is the type of the open token, and
        // 0 means no token is open.
        int c0 = 0;
        int c1 = 0;
        int t0 = 0;
        int type = 0;
        int tokenStart = 0;

        for(int i = 0; i < this.text_.length(); ++i) {
            c0 = c1;
            c1 = StringUtils.getChar(this.text_, i);
            type = 0;

            if(c1 == ' ') {
                type = TOKEN_SPACE;
            }
            else if(c1 >= '0' && c1 <= '9') {
                type = TOKEN_NUMBER;
            }
            else if(c1 == Char.CHAR_PI) {
                type = TOKEN_PI;
            }
            else if(Char.isOperator(c1)) {
                type = TOKEN_OPERATOR;
            }
            else if(Char.isStandaloneSymbol(c1)
                    || Char.isPrefixSymbol(c1)) {
                type = TOKEN_SYMBOL;
            }
            else {
                // A decimal point belongs to a number if it follows a number
                // or is followed by a digit. Otherwise it is treated as a
                // normal word character.
                if(c1 =='.') {
                    if(t0 == TOKEN_NUMBER) {
                        type = TOKEN_NUMBER;
                    }
                    else {
                        type = TOKEN_WORD;
                    }
                    
                    // A point followed by a digit starts a number. For example, in 'x.5' the point
                    // first reads as word, then becomes number, which ends the token "x".
                    if(i < this.text_.length() - 1) {
                        c1 = StringUtils.getChar(this.text_, i + 1);
                        
                        if(c1 >= '0' && c1 <= '9') {
                            type = TOKEN_NUMBER;
                        }
                    }
                }
                else {
                    type = TOKEN_WORD;
                }
            }

            // Numbers, spaces and words extend the open token while the type stays the same, and
            // the first one only opens a token. Operators, symbols and pi always end the current
            // token.
            if(type != TOKEN_OPERATOR && type != TOKEN_SYMBOL
                    && type != TOKEN_PI) {
                if(t0 == type) {
                    continue;
                }
                if(t0 == 0) {
                    t0 = type;
                    continue;
                }
            }

            // A symbol right after a prefix symbol joins its token. For example, delta then theta
            // yields one two-character word token that ends after theta.
            if(Char.isPrefixSymbol(c0) && !Char.isPrefixSymbol(c1)
                        && type == TOKEN_SYMBOL) {
                processToken(t0, tokenStart, i + 1);
                tokenStart = i + 1;
                t0 = 0;
            }
            else {
                // Emit the token that just ended and open a new one at i.
                processToken(t0, tokenStart, i);
                tokenStart = i;
                t0 = type;

                // A prefix symbol opens a word token, so the letters after it merge into the same
                // token.
                if(Char.isPrefixSymbol(c1)) {
                    type = TOKEN_WORD;
                    t0  = TOKEN_WORD;
                }

                // Operators and symbols are one-character tokens handled at once, so no token
                // stays open afterwards.
                if(type == TOKEN_OPERATOR || type == TOKEN_SYMBOL) {
                    processOperator(c1);
                    tokenStart = i + 1;
                    t0 = 0;
                }
            }
        }

        // Flushes the token still open at the end of the text.
        if(t0 > 0) {
            processToken(t0, tokenStart, this.text_.length());
        }

        // We pad the root with any trailing padding, then add a marker node
        this.root_.leftPad_ = this.root_.rightPad_;
        this.root_.rightPad_ = this.spacesPending_;
        // The end marker has priority 0. It reduces the operators above the root, attaches the
        // remainder as the root's right child and is then discarded.
        this.processNode(new Node(2, 0, null));

    }


    /**
     * Token type 0 matches no case and is ignored. Trig.functionLookup decides whether a word
     * becomes a function node (23, priority 8) or plain text (7).
     */
    private void processToken(
            int type,
            int offset0,
            int offset1) {

        switch(type) {
            case TOKEN_NUMBER:
                processNode(new Node(5, 0, StringUtils.substr(this.text_, offset0, offset1)));
                return;
            case TOKEN_SPACE:
                processSpace(offset1 - offset0);
                return;
            case TOKEN_PI:
                processNode(new Node(6, 0, StringUtils.substr(this.text_, offset0, offset1)));
                return;
            case TOKEN_WORD:
            case TOKEN_SYMBOL:
                String text = StringUtils.substr(this.text_, offset0, offset1);
                int function = Trig.functionLookup(text);

                Node node1;

                if(function >= 0) {
                    node1 = new Node(23, 0, text);
                    node1.priority_ = 8;
                }
                else {
                    node1 = new Node(7, 0, text);
                }

                processNode(node1);
                break;
        }

    }

    /**
     * Only the most recent run of spaces is kept, and the next node processed consumes it.
     */
    private void processSpace(int numberOfSpaces) {
        this.spacesPending_ = numberOfSpaces;
    }

    /**
     * The priority set here becomes the node's stack priority_. processNode derives a separate
     * reduce priority from the type when a node arrives. Larger numbers bind tighter. Opening
     * brackets, square root, unary minus, function names and a leading '=' are pushed like
     * operands and then wait for a right child.
     */
    private void processOperator(int op) {
        int attributes = 0;
        int priority = 0;

        switch(op) {
            case '(':
                attributes = 8;
                priority = 3;
                break;
            case ')':
                attributes = 9;
                break;
            case '[':
                attributes = 10;
                priority = 1;
                break;
            case ']':
                attributes = 11;
                break;
            case Char.CHAR_SQRT:
                attributes = 19;
                priority = 1;
                break;
            case '|':
                attributes = 26;
                priority = 4;
                break;
            case '/':
                attributes = 18;
                priority = 1;
                break;
            case '^':
                attributes = 20;
                priority = 1;
                break;
            case Char.CHAR_SUB:
                attributes = 21;
                priority = 1;
                break;
            case '+':
                attributes = 13;
                priority = 5;
                break;
            case Char.CHAR_PLUS_OR_MINUS:
                attributes = 15;
                priority = 5;
                break;
            case Char.CHAR_CONVERT:
                attributes = 25;
                priority = 5;
                break;
            case '-':
                // '-' is unary (16) if the top still lacks an operand, for example after '(' or
                // '='. Otherwise it is binary (14).
                if(this.getIsStackTopMissingRightChild()) {
                    // Unary minus
                    attributes = 16;
                    priority = 6;
                }
                else {
                    attributes = 14;
                    priority = 5;
                }
                break;
            case '&':
                attributes = 22;
                priority = 1;
                break;
            case '=':
                // An '=' with nothing on its left becomes type 24 and is pushed like an operand.
                // Both forms use priority 2.
                if(this.getIsStackTopMissingRightChild()) {
                    attributes = 24;
                }
                else {
                    attributes = 12;
                }
                priority = 2;
                break;
            default:
                // Other characters that arrive here, such as standalone symbols, become text nodes
                // of type 7.
                this.processNode(new Node(7, 0, StringUtils.charToString(op)));
                return;
        }

        this.processNode(new Node(attributes, priority, StringUtils.charToString(op)));
    }


    /**
     * One shift-reduce step. Operand-like nodes are pushed. Infix and closing nodes, the types
     * flagged below, first reduce stacked operators and then take the reduced top as their left
     * child.
     */
    private void processNode(Node newNode) {
        Node stackTopNode = null;
        Node stackTopLast = null;

        boolean isRightNodeMissing = this.getIsStackTopMissingRightChild();

        boolean shouldClassNodePair = false;

        switch(newNode.type_) {
            case 2:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 20:
            case 21:
            case 22:
            case 25:
                shouldClassNodePair = true;
                break;
            // With an operand already on top, a bar closes an earlier open bar, one of type 26
            // with no left child, found below the top. Otherwise it opens a new bar and is pushed
            // like an operand.
            case 26:
                shouldClassNodePair = false;
                if(!isRightNodeMissing) {
                    // A bar closes an open bar further down the stack
                    for(int i = 1; i < this.stack_.size(); ++i) {
                        Node node = (Node)this.stack_.getElement(i);
                        if(node.type_ == 26 && node.leftChild_ == null) {
                            shouldClassNodePair = true;
                            break;
                        }
                    }
                }
                break;
            default: // Leave everything else as false
                break;
        }

        if(isRightNodeMissing) {
            if(shouldClassNodePair == false) {
                // The new node becomes the missing right operand; push it
                // and exit.
                ((Node)this.stack_.peek()).rightPad_ = this.spacesPending_;
                this.spacesPending_ = 0;
                this.stack_.push(newNode);
                return;
            }

            // Fill the missing operand with an empty node first
            Node node = new Node(0, 0, null);
            node.leftPad_ = this.spacesPending_;
            this.spacesPending_ = 0;
            // For example, in '2++3' the second '+' finds the first still waiting, so an empty
            // node goes between them.
            this.processNode(node);
        }
        else if(shouldClassNodePair == false) {
            // Two operands in a row: insert an implicit juxtaposition
            // operator between them and push the new node as its operand.
            this.processNode(new Node(17, 7, " "));
            this.stack_.push(newNode);
            return;
        }

        // From here newNode is an infix or closing node, and the pending spaces become its left
        // padding.
        newNode.leftPad_ = this.spacesPending_;
        this.spacesPending_ = 0;

        // '^', '_' and '&' reduce at 9, although their stack priority_ is 1. Arriving, '^' reduces
        // nothing and takes just the last operand as its base. Later, '+' at 5 does not reduce it,
        // so in 'x^2+1' the sum ends up under the '^'.
        int priority = -1;

        switch(newNode.type_) {
            case 2:
                priority = 0;
                break;
            case 9:
                priority = 3;
                break;
            case 11:
            case 18:
                priority = 1;
                break;
            case 12:
                priority = 2;
                break;
            case 13:
            case 14:
            case 15:
            case 25:
            	 priority = 5;
            	 break;
            case 17:
                priority = 7;
                break;
            case 20:
            case 21:
            case 22:
            	priority = 9;
            	break;
            case 26:
                priority = 4;
                break;
        }

        int newPriority = priority;

        // While the operator under the top binds at least as tightly as the new node, the top
        // becomes its right child and is popped. For example, in 'a*b' style chains a '+' folds a
        // pending '+' before taking its place.
        while(this.stack_.size() >= 2) {
            // Get a reference to the top two items on the stack - these must
            // contain the last two terminal nodes in the parse tree
            stackTopNode = (Node)this.stack_.peek();
            stackTopLast = (Node)this.stack_.getElement(1);

            if(newPriority > stackTopLast.priority_) {
                break;
            }

            // Equal priorities up to 4, except 2, stop the reduction
            if(newPriority == stackTopLast.priority_
                && newPriority <= 4 && newPriority != 2) {
                break;
            }

            // An opening '[' below the top is discarded, keeping the top
            if(stackTopLast.type_ == 10) {
                // Remove the top of the stack
                QObject theStackTop = this.stack_.pop();
                // Remove the '['
                this.stack_.pop().destroy();
                // Now put the top of the stack back
                this.stack_.push(theStackTop);
                continue;
            }

            // Associate two terminal nodes on the stack
            stackTopLast.rightChild_ = stackTopNode;

            // Remove the top node on the stack, leaving stackTopLast on the
            // top. Then loop around
            this.stack_.pop();
        }

        // Handles closing pairs, where both the new node and the operator below the top have
        // priority 0 or 1. Examples are ']', '/' or the end marker meeting '[', the root or '^'.
        if(stackTopLast != null && stackTopLast.priority_ <= 1
                && newPriority <= 1) {
            boolean lastIsClass = stackTopLast.type_ == 10;
            boolean pendingAlreadyClassed =
                newNode.type_ == 11
                || newNode.type_ == 2;

            // A ']' meeting its '[' discards both, leaving the bracket content on the stack in
            // their place.
            if(lastIsClass && pendingAlreadyClassed) {
                newNode.destroy();
                QObject theStackTop = this.stack_.pop();
                this.stack_.pop().destroy();
                this.stack_.push(theStackTop);
            }
            else if(lastIsClass) {
                // A '/' meeting '[' takes the bracket content as its left child and keeps the
                // bracket's right padding. In '[a+b/c' the sum a+b becomes the left operand.
                newNode.leftChild_ = stackTopNode;
                newNode.leftGroupPad_ = stackTopLast.rightPad_;
                this.stack_.pop();
                this.stack_.pop().destroy();
                this.stack_.push(newNode);
            }
            else if(pendingAlreadyClassed) {
                // A ']' or the end marker with no '[' below attaches the top as the right child of
                // the operator beneath it. A ']' leaves the root untouched. The closing node
                // itself is destroyed either way.
                if(stackTopLast.type_ != 1
                    || newNode.type_ == 2) {
                    stackTopLast.rightChild_ = stackTopNode;
                    this.stack_.pop();
                }

                if(stackTopLast.type_ != 1) {
                    stackTopLast.rightGroupPad_ = newNode.leftPad_;
                }

                newNode.destroy();
            }
            else {
                // A '/' takes the whole reduced top as its left child. In 'x+a/b' the '+' is
                // reduced first, so x+a becomes the left operand.
                newNode.leftChild_ = (Node)this.stack_.pop();
                this.stack_.push(newNode);
            }
        }
        else {
            // The new node takes the reduced top as its left operand and is pushed. If the
            // operator below has the same priority, the node becomes that operator's right child
            // instead. For example, ')' becomes the right child of its '(', holding the bracketed
            // content.
            newNode.leftChild_ = (Node)this.stack_.pop();

            if(stackTopLast == null || stackTopLast.priority_ != newPriority) {
                this.stack_.push(newNode);
            }
            else {
                stackTopLast.rightChild_ = newNode;
            }
        }

    }


    /**
     * Token kinds used by processSource; 0 means no token is open.
     */
    private static final int TOKEN_OPERATOR = 1;
    private static final int TOKEN_NUMBER = 2;
    private static final int TOKEN_SPACE = 3;
    private static final int TOKEN_WORD = 4;
    private static final int TOKEN_SYMBOL = 5;
    private static final int TOKEN_PI = 6;

    private String text_;
	/**
	 * Length of the latest space run, waiting to become padding on the next node.
	 */
	private int spacesPending_;
	private Node root_;
    /**
     * Parse stack of Node objects, with root_ pushed first beneath everything parsed.
     */
    private List stack_;

}
