package com.lanvetix.q.dnd;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.ObjectArray;

// class encapsulates the set of applicable drop targets for a DD operation
class TargetList extends QObject
{
    // stores rule that corresponds to the clicked upon position
    private ObjectArray ruleArray_;
    /**
     * Parallel to ruleArray_, this holds the node each rule was registered for.
     */
    private ObjectArray userTargetArray_;

    private IntArray startArray_, endArray_;
    private IntArray isUnderArray_;

    /**
     * length+1 slots make positions 0 through length, inclusive, addressable.
     */
    TargetList(int length)
    {
        ruleArray_ = ObjectArray.getPlatformInstance(length+1);
        userTargetArray_ = ObjectArray.getPlatformInstance(length+1);

        startArray_ = IntArray.getPlatformInstance(length + 1);
        endArray_ = IntArray.getPlatformInstance(length + 1);
        isUnderArray_ = IntArray.getPlatformInstance(length + 1);
    }

    public void destroy()
    {
        ruleArray_.destroy();
        userTargetArray_.destroy();
        startArray_.destroy();
        endArray_.destroy();
        isUnderArray_.destroy();
        super.destroy();
    }

    // receives target information from rule objects
    void registerRule(Rule rule,
                      Node userTarget,
                      int startPos,
                      int endPos,
                      boolean isUnder)
    {
        // check for overstep of one target over another
        for (int i = startPos; i <= endPos; ++i)
            if (ruleArray_.getElement(i) != null)
                // only the below design decision makes it so that costless rules like parenthesization
                // that applly to extreme ends would not register at the arbitrary point in between
                // an existing rule and gobble up that existing one
		if (startPos == endPos || i != startPos && i != endPos)
		    return;

        // we reach here if this new rule is valid
        for (int i = startPos; i <= endPos; ++i)
        {
            // just ensure one begin-registered rule remains for any register attempt
            if (ruleArray_.getElement(i) == null)
            {
		// The first registration wins each position; only empty slots are filled. Example: with
		// 3..7 taken, 7..12 passes because 7 is its own start and fills only 8..12, while 0..10
		// collides at 3 and is dropped.
		ruleArray_.setElement(i, rule);
                userTargetArray_.setElement(i, userTarget);

		startArray_.setElement(i, startPos);
		endArray_.setElement(i, endPos);
		// Only true is written; false leaves the slot unchanged.
		if (isUnder) isUnderArray_.setElement(i, 1);
	    }
	}
    }

    /**
     * Start and end are stored at every covered position, so any position inside a span yields the
     * whole span.
     */
    boolean isTarget(int pos) { return ruleArray_.getElement(pos) != null; }
    Rule getRule(int pos) { return (Rule)ruleArray_.getElement(pos); }
    Node getUserTarget(int pos) { return (Node)userTargetArray_.getElement(pos); }
    int getStartPos(int pos) { return startArray_.getElement(pos); }
    int getEndPos(int pos) { return endArray_.getElement(pos); }
    boolean isUnder(int pos) { return isUnderArray_.getElement(pos) != 0; }
}
