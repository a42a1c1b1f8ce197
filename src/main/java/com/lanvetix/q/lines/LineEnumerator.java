package com.lanvetix.q.lines;

import com.lanvetix.q.QConstants;

/**
    Enumerates lines within a line collection.  Each line has an associated
    line type.
*/
public abstract class LineEnumerator extends QConstants {
    /**
     * gotoNextLine() must precede getLineType() and getLineText(); hasMoreLines() tells whether a
     * next line exists.
     */
    public abstract boolean hasMoreLines();
    public abstract void gotoNextLine();
    public abstract int getLineType();
    public abstract String getLineText();
}
