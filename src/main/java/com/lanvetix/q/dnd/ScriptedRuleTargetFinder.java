package com.lanvetix.q.dnd;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.List;

/**
 * Finds positions where a scripted rule applies by lining up the user selection's ancestor chain
 * with the rule's input pattern, and sends each match to targetList_.
 */
class ScriptedRuleTargetFinder extends QObject
{
    private ScriptedRule rule_;
    private Selection userSelection_;
    private TargetList  targetList_;

    // user selection ancestor chain from selection1 up to root being scanned
    private List userSelectionAncestorList_;

    // ancestor chain from the rule's input selection up to root level
    private List inputSelectionAncestorList_;
    
    // ancestor chain from first target node up to root level
    private List inputTargetAncestorList_;

    /**
     * Precondition: node1 of the selection lies under parseTree, and both rule nodes lie under a
     * type 1 node; the upward walks have no other stop.
     */
    ScriptedRuleTargetFinder(ScriptedRule rule,
                             Selection userSelection,
                             TargetList targetList,
                             Node parseTree)
    {
        rule_ = rule;
        userSelection_ = userSelection;
        targetList_ = targetList;

        userSelectionAncestorList_ = new List();

        Node temp;
        temp = userSelection.getNode1();
        for (;;)
        {
            // parseTree is pushed before the break. It is the user's counterpart of the rule node
            // just under the type 1 node, where the two input chains below end, so the three
            // chains line up level by level.
            userSelectionAncestorList_.push(temp);
            if (temp == parseTree) break;
            temp = temp.getMatchParent();
        }

        // root level is the node of type 1
        inputSelectionAncestorList_ = new List();
        temp = rule_.getInputSelection().getNode1();
        while (temp.getType() != 1)
        {
            inputSelectionAncestorList_.push(temp);
            temp = temp.getMatchParent();
        }

        inputTargetAncestorList_ = new List();
        temp = rule_.getInputTarget();
        while (temp.getType() != 1)
        {
            inputTargetAncestorList_.push(temp);
            temp = temp.getMatchParent();
        }
    }

    public void destroy()
    {
        userSelectionAncestorList_.destroy();
        inputSelectionAncestorList_.destroy();
        inputTargetAncestorList_.destroy();
        super.destroy();
    }

    // find targets onto which rule can be applied -- send target information to targetList_
    void registerTargets()
    {
        // handle case where input pattern references common parent (and, therefore, anything beneath it)
        int depth; 
        // Elements are indexed from the root side; findTargetsInTree relies on the same order when
        // it treats depth+1 as one level down. The loop stops where the input selection and input
        // target paths part, so depth-1 is their deepest shared ancestor. The chains must share
        // their first element, so depth is at least 1.
        for (depth=0; 
	    inputSelectionAncestorList_.getElement(depth) == inputTargetAncestorList_.getElement(depth); 
	    ++depth)
	{
	}

        Node inputCommonParent = (Node)inputSelectionAncestorList_.getElement(depth-1);
        // The user's node at the same depth is the counterpart of the input common parent.
        Node userCommonParent = (Node)userSelectionAncestorList_.getElement(depth-1);

        // userWildEnd is next ancestor after user's common ancestor, whose children count
        // must equal or exceed the number of children of the input rule's common ancestor
	Node userWildEnd = (Node)userSelectionAncestorList_.getElement(depth);

        // For a compound selection directly under the common parent, each sibling strictly between
        // node1 and node2 raises the threshold: by 2 for range targets, otherwise by 1. Example:
        // node1, one middle sibling and node2 give 4 for range and 3 otherwise.
        int minDesiredChildCount = 2;
	if (userWildEnd == userSelection_.getNode1() && 
            userSelection_.getType() == Selection.SELECTION_COMPOUND)
	{
	    // special case -- very similar to heading loop downward with userWildEnd
	    Node userNode = userSelection_.getNode1().getMatchNextSibling();
	    Node finalUserNode = userSelection_.getNode2();
	    while (userNode != finalUserNode)
	    {
		if (rule_.getTargetOrientation() == 0)  // range orientation
		    minDesiredChildCount += 2;   // range targets can be at far ends of selection
		else 
                    minDesiredChildCount++;
		userNode = userNode.getMatchNextSibling();
	    }
	}

	// Both parents must agree on being n-ary. The input side counts as n-ary above 2 children, the
	// user side only above minDesiredChildCount.
	if ((RuleUtils.getMatchChildCount(inputCommonParent)>2) != 
            (RuleUtils.getMatchChildCount(userCommonParent)>minDesiredChildCount)) 
            return;  // one match uses binary operators, other-- n-ary
    
        // Scans the common parent's other children at the same depth and skips the branch that
        // holds the selection.
        for (Node userWild = userCommonParent.getMatchFirstChild();
             userWild != null;
             userWild = userWild.getMatchNextSibling())
        {
            if (userWild == userWildEnd)
            {
                // Advancing to node2 lets the for step move past it, so node1 through node2
                // inclusive are skipped.
                if (userWild == userSelection_.getNode1() && userSelection_.getNode2() != null)
                    while (userWild != userSelection_.getNode2())
                        /// leave enclosed selected userWild's alone now.
                        userWild = userWild.getMatchNextSibling();
            }
            else
                findTargetsInTree(userWild, depth);
        }
    }

    // recusively searches this expression tree for targets
    // traverses input ruleroot except target stump (for target search -- not handled by this function)
    private void findTargetsInTree(Node userNode, int depth)
    {
        // This is the pattern counterpart of userNode; the last element is the target stump
        // itself.
        Node inputNode = (Node)inputTargetAncestorList_.getElement(depth);

        // Polarity must agree at every level on the way down, not only at the stump.
        if (userNode.getMatchPolarity() != inputNode.getMatchPolarity())
            return;

        // Inner levels must match in shape (binary or n-ary, cluster type, sibling digits) before
        // every child is searched one level deeper.
        if (depth < inputTargetAncestorList_.size()-1)
        {
             if ((RuleUtils.getMatchChildCount(userNode) > 1) != 
                (RuleUtils.getMatchChildCount(inputNode) > 1))
                return;  // one match uses binary operators, other-- n-ary

            if (userNode.getClusterType() != inputNode.getClusterType())
                return;

	    boolean approve = true;

	    if (RuleUtils.isSiblingDigitMismatch(userNode, inputNode))
		approve = false;

	    if (approve)
		for (Node userChild = userNode.getMatchFirstChild();
		     userChild != null;
		     userChild = userChild.getMatchNextSibling())
		{
		    findTargetsInTree(userChild, depth+1);
		}
        }
        else 
        {
            // The selection's run of nodes is matched against the siblings starting at userNode,
            // and the whole run must match.
            if (rule_.getTargetOrientation() == 0)  // range orientation
            {
                Node initialUserNode = userSelection_.getNode1().getMatchParent();
                Node user = userSelection_.getNode1();
                Node userEnd = userSelection_.getNode2();
                // A simple selection whose cluster type equals that of the input target's parent
                // is matched through its children instead. A null userEnd lets the loop run to the
                // last child.
                if (user == userEnd &&
                    user.getClusterType() ==
                    rule_.getInputTarget().getMatchParent().getClusterType())
                {
                    // algorithm works fine if userEnd is null whenever we want this case
                    initialUserNode = user;
                    user = user.getMatchFirstChild();
                    userEnd = null;
                }

                boolean at1stParentLayer, at2ndParentLayer;
                // At the first parent layer, matching starts at userNode's first child and must
                // reach its last child. At the second layer, a run that covers every child of the
                // parent is rejected.
                if (userNode.getClusterType() == initialUserNode.getClusterType())
                {
                    at1stParentLayer = true;
                    at2ndParentLayer = false;
                    userNode = userNode.getMatchFirstChild();
                }
                else if (rule_.getInputTarget().getMatchParent().getClusterType() ==
                         initialUserNode.getClusterType())
                {
                    at1stParentLayer = false;
                    at2ndParentLayer = true;
                }
                else
                {
                    at1stParentLayer = false;
                    at2ndParentLayer = false;
                }

                Node refitStart = userNode;
                // Sign flips are allowed only uniformly. The first pair fixes whether polarities
                // differ, and every later pair must differ the same way: a run with all signs
                // flipped passes, a run with one sign flipped fails.
                int oppositeParity = userNode.getMatchPolarity() != user.getMatchPolarity() ? 1 : 0;
                int matchedCount = 0;

                while (true)
                {
                    if ((userNode.getMatchPolarity() != user.getMatchPolarity() ? 1 : 0) !=
                        oppositeParity)
                        return;
                    if (!Node.compareTrees(userNode, user))
                        return;

                    ++matchedCount;
                    // The loop stops after node2 or at the last selected sibling, with userNode on
                    // the last matched node.
                    if (user == userEnd) break;
                    if (user.getMatchNextSibling() == null) break;
                    if (userNode.getMatchNextSibling() == null) return;

                    userNode = userNode.getMatchNextSibling();
                    user = user.getMatchNextSibling();
                }

                if (at1stParentLayer && userNode.getMatchNextSibling() != null)
                    return; // this is a sibling-containing subset of children layer
                if (at2ndParentLayer &&
                    matchedCount == RuleUtils.getMatchChildCount(userNode.getMatchParent()))
                    return;
                // Outside the first layer, the matched span must resolve to exactly
                // refitStart..userNode when taken as a selection of its own.
                if (matchedCount > 0 && !at1stParentLayer && 
                    !isValidTargetRange(refitStart, userNode))
                    return;

                // the target is registered at the start of the matched range
                userNode = refitStart;
            }

            // register userNode as a target
            register(userNode);
        }
    }

    /**
     * Turns a matched node into a text span, with endPos one past its last character. Orientations
     * other than 0 to 3 register nothing.
     */
    private void register(Node userNode)
    {
        int startPos, endPos;
        boolean isUnder;

        switch (rule_.getTargetOrientation())
        {
        case 0:  // range spanning the matched siblings
        {
            // The end is found by walking the selection again in step with the target's siblings.
            // Example: a three-node selection puts refitEnd two siblings after userNode.
            Node refitEnd = userNode;
            Node user = userSelection_.getNode1();
            Node userEnd = userSelection_.getNode2();
            if (user == userEnd && user.getClusterType() < 0 &&
                user.getClusterType() == refitEnd.getMatchParent().getClusterType())
            {
                user = user.getMatchFirstChild();
                userEnd = null;
            }

            while (user != userEnd && user.getMatchNextSibling() != null)
            {
                user = user.getMatchNextSibling();
                refitEnd = refitEnd.getMatchNextSibling();
            }

            startPos = userNode.getAbsolutePos();
            endPos = refitEnd.getAbsolutePos() + refitEnd.getLength();
            isUnder = false;

            break;
        }
        case 1:  // position before the target
        {
            int pos = userNode.getAbsolutePos();
            startPos = pos;
            endPos = pos;
            isUnder = false;

            break;
        }
        case 2:  // position after the target
        {
            int pos = userNode.getAbsolutePos() + userNode.getLength();
            startPos = pos;
            endPos = pos;
            isUnder = false;

            break;
        }
        case 3:  // whole target, marked as under
        {
            startPos = userNode.getAbsolutePos();
            endPos = userNode.getAbsolutePos() + userNode.getLength();
            isUnder = true;

            break;
        }
        default:
        {
            return;
        }
        }

        targetList_.registerRule(rule_, userNode, startPos, endPos, isUnder);
    }

    // checks that the range from inner to outer forms exactly one selection under inner's parent
    private static boolean isValidTargetRange(Node inner, Node outer)
    {
        // The range counts only if a new selection over it resolves to exactly inner and outer. A
        // span that Selection rejects as trivial, collapses to the parent or widens fails.
        Selection selection =
            Selection.createSelection(inner.getMatchParent(),
                                          inner.getAbsolutePos(),
                                          outer.getAbsolutePos() + outer.getLength());
        if (selection==null) return false;
        boolean valid = (selection.getNode1() == inner && selection.getNode2() == outer);
        selection.destroy();
        return valid;
    }
}
