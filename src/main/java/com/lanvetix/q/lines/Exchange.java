package com.lanvetix.q.lines;

import com.lanvetix.q.QConstants;

/**
    Holds a plain string or line collection.  Supports immediate
    destruction or retention of line collections, depending on whether they
    are being borrowed or not.
*/
public class Exchange extends QConstants {

    private String text_;
    private LineCollection lines_;

    /**
     * When "false", the caller keeps ownership of lines_, and destroying the exchange leaves it
     * intact.
     */
    private boolean deleteLineCollectionWhenDone_;

    //------------------------------------------------------------------------
    /**
        Constructs an exchange that is based on plain text.

        @param text The text supplied to the exchange.
    */
    public Exchange(String text) {
        // A text exchange has no line collection, so getLineEnumerator() returns "null" and
        // destroy() touches no lines.
        text_ = text;
    }

    //------------------------------------------------------------------------
    /**
        Constructs an exchange that is based on a line collection.

        @param lines The line collection used for the exchange.
        @param deleteLineCollectionWhenDone If "true", indicates that the
            line collection should be deleted when the exchange is destroyed.
    */
    public Exchange(LineCollection lines, boolean deleteLineCollectionWhenDone)
    {
        lines_ = lines;
        deleteLineCollectionWhenDone_ = deleteLineCollectionWhenDone;
    }

    //------------------------------------------------------------------------
    /**
        Destroys the exchange.  If a line collection is used and it was
        marked for deletion, the line collection is destroyed as well.
    */
    public void destroy() {
        // A text exchange has lines_ null, so only the flag and a present collection lead to
        // destruction.
        if (deleteLineCollectionWhenDone_ && lines_ != null) {
            lines_.destroy();
        }

        super.destroy();
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the string that is being held by the exchange, or "null"
        if a line collection is used.

        @return The held string.
    */
    public String getString() {
        return text_;
    }

    //------------------------------------------------------------------------
    /**
        Retrieves a line enumerator for use, or "null" if a line collection
        is not used.

        @return A line enumerator.
    */
    public LineEnumerator getLineEnumerator() {
        if (lines_ != null) {
            return lines_.getLineEnumerator();
        } else {
            return null;
        }
    }
}
