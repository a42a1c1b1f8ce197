package com.lanvetix.q.lines;

import com.lanvetix.q.util.List;

/**
    Buffers a list of lines.  Especially useful when using "reference"
    resources.

    @see BufferedLineEnumerator
*/
class BufferedLineCollection extends LineCollection {
    /**
     * Owned by this collection from construction on; every enumerator it hands out reads this same
     * list.
     */
    private List lineList_;

    //------------------------------------------------------------------------
    /**
        Constructs a buffered line collection using the specified list of
        lines.  These will be destroyed when the buffered line collection
        is destroyed.

        @param lineList A list of lines to supply to the line collection.
    */
    public BufferedLineCollection(List lineList) {
        lineList_ = lineList;
    }

    //------------------------------------------------------------------------
    /**
        Destroys the buffered line collection, including the
        the list of lines used to construct it.
    */
    public void destroy() {
        // Destroys the lines as well as the list, so enumerators taken from this collection must
        // not be used afterward.
        lineList_.destroyAllElements();
        lineList_.destroy();
        super.destroy();
    }

    //------------------------------------------------------------------------
    /**
        Retrieves a line enumerator for use.

        @return A line enumerator for the lines used to create this line
            collection.
    */
    public LineEnumerator getLineEnumerator() {
        return new BufferedLineEnumerator(lineList_);
    }
}
