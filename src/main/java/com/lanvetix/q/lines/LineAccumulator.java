package com.lanvetix.q.lines;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.List;

/**
    Stores an ordered list of lines that can be used to construct a new
    line collection.
*/
public class LineAccumulator extends QObject {

    /* List of lines currently in the accumulator */
    List lineList_;

    //------------------------------------------------------------------------
    /**
        Constructs a line accumulator and initializes the empty line list.
    */
    public LineAccumulator() {
        // Owns each line added until getLineCollection() hands the list over.
        lineList_ = new List();
    }

    //------------------------------------------------------------------------
    /**
        Destroys the line accumulator and the line list, as well as
        the list elements within the line list.
    */
    public void destroy() {
        // lineList_ is null after getLineCollection(), so the handed-over lines are not destroyed
        // here.
        if (lineList_ != null) {
            lineList_.destroyAllElements();
            lineList_.destroy();
        }
        super.destroy();
    }

    //------------------------------------------------------------------------
    /**
        Adds a line to the line list.

        @param type The line type.
        @param text The line's text.
    */
    public void addLine(int type, String text) {
        Line ln = new Line(type, text);
        lineList_.pushToBottom(ln);
    }

    //------------------------------------------------------------------------
    /**
        Retrieves a line collection and hands over ownership of the lines.
        Prevents the list and lines from being destroyed when the
        accumulator is destroyed.

        @return A line collection holding the lines in the accumulator
            list.
    */
    public LineCollection getLineCollection() {
        // Call at most once, and add no lines afterward: lineList_ is null after this.
        LineCollection c = new BufferedLineCollection(lineList_);
        lineList_ = null;
        return c;
    }
}
