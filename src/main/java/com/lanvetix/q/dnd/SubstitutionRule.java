/*
 * Uses a simple selection that is the left child of a type 12 node as a pattern, and that node's
 * right child as the replacement. assignTargets records these and the other expression's root,
 * then searches that tree. Each whole subtree equal to the pattern is registered with the target
 * list by its text span. So is each run of siblings that starts like a multi-child pattern. apply
 * later needs the fields that assignTargets set: it points the chosen target at the replacement
 * and regenerates the text.
 */
package com.lanvetix.q.dnd;

import com.lanvetix.q.mathtext.Node;

class SubstitutionRule extends Rule
{
    private Node root_;
    private Node lhs_;
    private Node rhs_;
    private TargetList t_;

    void assignTargets(Selection selection,
                       Node otherRoot,
                       TargetList t)
    {
        // Compound and unary-operator selections register nothing, which leaves the target list
        // empty.
        if (selection.getType()!=Selection.SELECTION_SIMPLE) return;

        // establishes that there exists a lone right child in selection's parent
        root_ = otherRoot;
        lhs_ = selection.getNode1();
        Node lhsParent = lhs_.getMatchParent();
        if (lhsParent == null) return;
        if (lhsParent.getType() != 12) return;
        if (lhs_ != lhsParent.getLeftChild()) return;

        // step through bracket nodes (types 8 and 9) to the enclosed expression
        while (true)
        {
            switch (lhs_.getType())
            {
            case 8:
                lhs_ = lhs_.getRightChild();
                continue;
            case 9:
                lhs_ = lhs_.getLeftChild();
                continue;
            }
            break;
        }

        // rhs_ is taken from the parent, not from the unwrapped lhs_, so peeling the wrappers does
        // not change the replacement.
        rhs_ = lhsParent.getRightChild();
        t_ = t;

        searchTreeForMatches(otherRoot);
    }

    private void searchTreeForMatches(Node otherNode)
    {
	// A node with no match parent, or with the same cluster type as its parent, never matches as a
	// whole subtree. A matching node returns at once, so neither its children nor the starts-with
	// scan are searched.
	if (otherNode.getMatchParent() != null &&
	    otherNode.getMatchParent().getClusterType() != otherNode.getClusterType() &&
	    Node.compareTrees(lhs_, otherNode))
	{
	    t_.registerRule(this, 
                            otherNode, 
                            otherNode.getAbsolutePos(), 
                            otherNode.getAbsolutePos() + otherNode.getLength(), 
                            false);
	    return;
	}

        if (otherNode.getLeftChild() != null)
            searchTreeForMatches(otherNode.getLeftChild());
        if (otherNode.getRightChild() != null)
            searchTreeForMatches(otherNode.getRightChild());

        // also a starts-with match
        if (lhs_.getClusterType() < 0 && !lhs_.getMatchFirstChild().getMatchPolarity()
	    && otherNode.getClusterType() == lhs_.getClusterType())
        {
            Node realFirst = lhs_.getMatchFirstChild();
            Node userFirst = otherNode.getMatchFirstChild();
            if (realFirst == null) return; // just in case

            while (userFirst != null)
            {
                Node real = realFirst;
                Node user = userFirst;

                Node lastMatch = null;
                // Whether the first pair's polarities differ is fixed here. Every later pair must
                // differ in the same way, so a run matches either all aligned or all flipped.
                int oppositeParity = real.getMatchPolarity() != user.getMatchPolarity() ? 1 : 0;

                while (true)
                {
                    if (real == null || user == null) break;
                    if ((real.getMatchPolarity() != user.getMatchPolarity() ? 1 : 0) != 
                        oppositeParity) break;
                    if (!Node.compareTrees(real, user)) break;
		    
                    real = real.getMatchNextSibling();
                    lastMatch = user;
                    
                    // The run stops where the next match sibling is not the next drag sibling,
                    // which keeps a registered span over adjacent text.
                    if (user.getMatchNextSibling() != user.getDragNextSibling())
                        break;

                    user = user.getMatchNextSibling();
                }

                // When real is null, every child of lhs_ was matched. For pattern a,b over
                // children a,b,c from a, the span runs from a to the end of b.
                if (real == null)
	        {
                    // found the start-with
		    t_.registerRule(this, 
				    userFirst, 
				    userFirst.getAbsolutePos(), 
				    lastMatch.getAbsolutePos() + lastMatch.getLength(),
				    false);
		}

		// With user null, the run has used up all remaining siblings, so a later start has fewer
		// siblings left and cannot complete.
		if (user == null) return;
                
                userFirst = userFirst.getMatchNextSibling();
	    }
	}
    }

    String apply(Selection selection, Node target)
    {
        // Redirects left from an earlier drop are cleared from both trees first.
        root_.clearRedirectFromTree();
        rhs_.clearRedirectFromTree();

        target.setRedirect(rhs_);

        // now check if redirect should be turned off
        if (lhs_.getClusterType() < 0 && target.getMatchParent() != null &&
            target.getClusterType() != lhs_.getClusterType())
        {
            // For a starts-with target, each sibling paired with the second or later child of lhs_
            // gets a null redirect. A three-child pattern clears the two siblings after target.
            Node sourceChild = lhs_.getMatchFirstChild();
            Node targetChild = target;

	    while (true)
	    {
                sourceChild = sourceChild.getMatchNextSibling();
                targetChild = targetChild.getMatchNextSibling();
		if (sourceChild == null) break;
		targetChild.setRedirect(null);
	    }
	}

        return root_.generateString();
    }
}
