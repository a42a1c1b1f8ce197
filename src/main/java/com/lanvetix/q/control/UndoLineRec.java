package com.lanvetix.q.control;

/**
 * UndoLineRec saves the line that was added or removed during the action.
 */
class UndoLineRec extends UndoRec {

    /**
     * Whether the string was inserted into the catalog (true) or removed from
     * it (false).
     */
    boolean isInsert_;

    /**
     * Where the inserted string is to go, or where it was removed from the
     * catalog.
     */
    int pos_;

    /**
     * The type of the line that was affected.
     */
    int lineType_;

    /**
     * The string that was either inserted or removed from the catalog.
     */
    String s_;

    /**
     * {@inheritDoc}
     */
    int getType() {
        // TYPE_LINE makes isMarker() false, so line recs alone never make canUndo() true.
        return TYPE_LINE;
    }
}
