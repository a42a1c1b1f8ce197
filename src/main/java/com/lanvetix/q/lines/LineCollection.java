package com.lanvetix.q.lines;

import com.lanvetix.q.QObject;

/**
    Stores and enumerates over a list of lines.  Each line has an
    associated line type.
*/
public abstract class LineCollection extends QObject {
    /**
     * Each call gives a new enumerator that starts before the first line.
     */
    public abstract LineEnumerator getLineEnumerator();
}
