package com.lanvetix.q.dnd;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;

public class Transformer extends QObject
{
    private Node sourceRoot_;
    private Node otherRoot_;
    private Selection userSelection_;
    private TargetList sourceTargetList_;
    private TargetList otherTargetList_;
    private SubstitutionRule substitutionRule_;

    private ReductionRule reductionRule_;

    // returns null when the root's right child is of type 24
    public static Transformer createTransformer(Node root)
    {
        // Precondition: root has a right child.
        if (root.getRightChild().getType() == 24) return null;
        return new Transformer(root);
    }

    private Transformer(Node source)
    {
        sourceRoot_ = source;
	reductionRule_ = new ReductionRule();
    }

    public void destroy()
    {
        if (userSelection_ != null) userSelection_.destroy();
	reductionRule_.destroy();
	super.destroy();
    }

    // in: integer indices of beginning (pStart) and end (pEnd) of user selection
    // out: return false if selection is trivial
    public boolean setSelection(int pStart, int pEnd)
    {
	// The ends may arrive in either order and are swapped so pStart is the smaller.
	if (pStart >= pEnd)
	{
	    int swap = pEnd;
	    pEnd = pStart;
	    pStart = swap;
	}

        // refresh cluster fields before building the selection
        sourceRoot_.fillClusterFields();

        // Any previous selection is released; a trivial one leaves userSelection_ null.
        if (userSelection_ != null) userSelection_.destroy();
	userSelection_ = Selection.createSelection(sourceRoot_, pStart, pEnd);
	return userSelection_ != null;
    }

    /**
     * Both require a non-trivial selection from setSelection.
     */
    public int getSelectionStart() { return userSelection_.getSelStart(); }
    public int getSelectionEnd() { return userSelection_.getSelEnd(); }
            
    public boolean isSelectionUOP()
    {
	return userSelection_ != null && userSelection_.getType() == Selection.SELECTION_UOP;
    }

    // in: none
    // out: fills up sourceTargetList_ with targets for the reduction rule and all scripted rules
    public void startDrag()
    {
        // prepare targets for drag action
        sourceTargetList_ = new TargetList(sourceRoot_.getLength()+1);

        // Reduction targets register first. TargetList keeps the first rule at each position, so
        // these win over scripted rules, which in turn rank by repository order.
        reductionRule_.assignTargets(userSelection_, sourceTargetList_);

        int i;
        for (i=0; i<ScriptRepository.ruleCount(); ++i)
            ScriptRepository.getRule(i).assignTargets(userSelection_, sourceTargetList_);
    }

    // clean up what startDrag did
    public void endDrag()
    {
        // Other-expression state is dropped before the source list is freed.
        dragToSourceExpression();
        sourceTargetList_.destroy();
        sourceTargetList_ = null;
    }

    public void dragToSourceExpression()
    {
        // stop the current drag-to-window action and return to default mode
        isDropDisabled_ = false;
	// A null otherRoot_ marks the other list and substitution rule as released, and the target
	// getters switch back to the source list.
	if (otherRoot_ != null)
	{
	    otherRoot_ = null;
	    otherTargetList_.destroy();
            substitutionRule_.destroy();
	}
    }

    // user selection must be set
    public void dragToOtherExpression(Node other)
    {
	dragToSourceExpression();

	otherRoot_ = other;
        // Cluster fields are refreshed because SubstitutionRule compares cluster types.
        otherRoot_.fillClusterFields();

        otherTargetList_ = new TargetList(otherRoot_.getLength()+1);
	substitutionRule_ = new SubstitutionRule();
	substitutionRule_.assignTargets(userSelection_, otherRoot_, otherTargetList_);
    }

    private boolean isDropDisabled_;

    public void dragToNoExpression()
    {
        dragToSourceExpression();
        isDropDisabled_ = true;
    }

    // determines whether any current rules registered to that position
    public boolean dropOffer(int pos)
    {
        if (isDropDisabled_) return false;

        // dropPos_ is read by getTargetStart, getTargetEnd, getTargetIsUnder and doDrop, so each
        // must follow a dropOffer for the same position.
        dropPos_ = pos;

        TargetList list = otherRoot_ != null ? otherTargetList_ : sourceTargetList_;
        return list.isTarget(pos);
    }

    // it is the job of the component to determine and draw the target rectangle (under mouse already)
    private int dropPos_;
    public int getTargetStart()
    {
        TargetList list = otherRoot_ != null ? otherTargetList_ : sourceTargetList_;
        return list.getStartPos(dropPos_);
    }

    public int getTargetEnd()
    {
        TargetList list = otherRoot_ != null ? otherTargetList_ : sourceTargetList_;
        return list.getEndPos(dropPos_);
    }

    public boolean getTargetIsUnder()
    {
        TargetList list = otherRoot_ != null ? otherTargetList_ : sourceTargetList_;
        return list.isUnder(dropPos_);
    }

    // do the dropping and return new text
    public String doDrop()
    {
        TargetList list = otherRoot_ != null ? otherTargetList_ : sourceTargetList_;

        // Precondition: dropOffer returned true for this position; otherwise rule is null.
        Rule rule = list.getRule(dropPos_);
        Node itemizedTarget = list.getUserTarget(dropPos_);

        return rule.apply(userSelection_, itemizedTarget);
    }
}
