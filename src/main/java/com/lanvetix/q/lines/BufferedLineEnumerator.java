package com.lanvetix.q.lines;

import com.lanvetix.q.util.List;

/**
    Enumerates over lines within a line collection.  Especially useful
    when using "reference" resources.

    @see BufferedLineCollection
*/
class BufferedLineEnumerator extends LineEnumerator {

    /* Current index */
    private int i_ = -1;

    /* List of lines corresponding to the line collection */
    private List lineList_;

    //------------------------------------------------------------------------
    /**
        Constructs an enumerator for the lines in the line collection.

        @param lineList A list of lines corresponding to the line collection.
    */
    BufferedLineEnumerator(List lineList) {
        lineList_ = lineList;
    }

    //------------------------------------------------------------------------
    /**
        Determines whether the enumerator has lines left after the
        current one.

        @return "true" if there is another line; "false" if the end
            of lines has been reached.
    */
    public boolean hasMoreLines() {
        // Before the first gotoNextLine() i_ is -1, so an empty list reports no lines: -1 < -1 is
        // false.
        return i_ < lineList_.size() - 1;
    }

    //------------------------------------------------------------------------
    /**
        Moves to the next line in the line enumerator.
    */
    public void gotoNextLine() {
        // Call only after hasMoreLines() returns "true"; the index is not checked here.
        i_++;
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the type of the line that is currently being used.

        @return The line type.
    */
    public int getLineType() {
        // Valid only after gotoNextLine() has moved i_ onto a line.
        return ((Line) lineList_.getElement(i_)).getType();
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the text of the line that is currently being used.

        @return The line text.
    */
    public String getLineText() {
        return ((Line) lineList_.getElement(i_)).getValue();
    }
}
