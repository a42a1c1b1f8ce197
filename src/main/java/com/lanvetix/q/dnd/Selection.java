package com.lanvetix.q.dnd;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;

class Selection extends QObject
{
    static final int SELECTION_SIMPLE = 0;    // user selection is encapsulated by single node
    static final int SELECTION_COMPOUND = 1;  // user selection spans two or more nodes
    static final int SELECTION_UOP = 2;       // currently selected node is a unary OP like d/dx

    private int type_;
    private int selStart_, selEnd_;
    private Node n1_, n2_;

    // returns null if selection is trivial
    static Selection createSelection(Node root, int selStartPos, int selEndPos)
    {
        Selection selection = new Selection(root, selStartPos, selEndPos);

        // selection is trivial when the whole expression is selected
        if (selection.selStart_==0 && selection.selEnd_==root.getLength())
        {
            selection.destroy();
            selection = null;
        }

        return selection;
    }

    // applies the user selection to parse tree
    // input: root of tree and the two position markers that the user specifiesd on the monitor
    // output: fills the calculated fields for this class
    private Selection(Node root, int selStart, int selEnd)
    {
        Node local2root = root;   // updated form of root restricted to non-leaf nodes and UOPs
        Node selectionFirst = null;
        Node selectionLast = null;
        Node temp;
        // Descends while one child contains the whole selection. Example: children [0,3), [3,5),
        // [5,9): a selection 6..8 descends into the third child; 1..4 stops with the first and
        // second children.
        while (local2root.getDragFirstChild() != null)
        {
            // For node types 16, 19 and 23, a selection ending within the node's own text selects
            // that node as a unary operator, with no node2.
            if (local2root.getType() == 16 ||
                local2root.getType() == 19 ||
                local2root.getType() == 23)
            {
                if (selEnd <= local2root.getAbsolutePos()+local2root.getText().length())
                {
                    selStart_ = local2root.getAbsolutePos();
                    selEnd_ = local2root.getAbsolutePos()+local2root.getText().length();
                    n1_ = local2root;
                    n2_ = null;
                    type_ = SELECTION_UOP;
                    return;
                }
            }

            selectionFirst = null;
            selectionLast = null;
            temp = local2root.getDragFirstChild();
            while (temp != null)
            {
                // selectionFirst ends as the last child starting at or before selStart, and
                // selectionLast as the first child ending at or after selEnd.
                if (selStart >= temp.getAbsolutePos()) selectionFirst = temp;
                if (selectionLast == null && selEnd<=temp.getAbsolutePos()+temp.getLength())
                    selectionLast = temp;
                temp = temp.getDragNextSibling();
            }

            if (selectionFirst != selectionLast ||
                selectionFirst == null ||
                selectionLast == null)
                break;

            // we are putting selection back into the tree for calulation at next pass
            local2root = selectionFirst;
            selectionFirst = null;
            selectionLast = null;
        }

        // When no split is found, or the split spans every child, the selection becomes local2root
        // widened to its full extent.
        if (selectionFirst == null || selectionLast == null ||
            local2root.getDragFirstChild() == selectionFirst && selectionLast.getDragNextSibling() == null)
        {
            // the case where we did not find children that locally became the selection
            selectionFirst = local2root;
            selectionLast = local2root;
            selStart = local2root.getAbsolutePos();
            selEnd = local2root.getAbsolutePos()+local2root.getLength();
        }
        else
        {
            // Otherwise the bounds snap outward to the chosen children.
            selStart = selectionFirst.getAbsolutePos();
            selEnd = selectionLast.getAbsolutePos()+selectionLast.getLength();
        }

        // under a non-positive cluster type, refit the selection to the fully covered match siblings
        if (selectionFirst.getMatchParent() != null && selectionFirst.getMatchParent().getClusterType()<=0)
        {
            // Only fully covered siblings remain: the first one starting at or after selStart and
            // the last one ending at or before selEnd.
            selectionFirst=null;
            temp = selectionLast.getMatchParent().getMatchFirstChild();
            while (temp != null) {
                if (selectionFirst==null && selStart <= temp.getAbsolutePos())
                    selectionFirst=temp ;
                if (selEnd >= temp.getAbsolutePos()+temp.getLength())
                    selectionLast=temp ;
                temp = temp.getMatchNextSibling();
            }
        }

        // simplify parse tree for future algorithms by converting perfect cluster to its parent
        if (selectionFirst == local2root.getMatchFirstChild() &&
            selectionLast.getMatchNextSibling() == null)
        {
            selectionFirst = selectionFirst.getMatchParent();
            selectionLast = selectionFirst;
        }

        n1_ = selectionFirst;
        n2_ = selectionLast;
        selStart_ = selStart;
        selEnd_ = selEnd;

        // UOP selections returned earlier; a node2 equal to node1 means simple.
        if (n1_ == n2_) type_ = SELECTION_SIMPLE; else type_ = SELECTION_COMPOUND;
    }

    int getSelStart() {return selStart_;}
    int getSelEnd() {return selEnd_;}
    Node getNode1() {return n1_;}
    Node getNode2() {return n2_;}
    int getType() {return type_;}
}
