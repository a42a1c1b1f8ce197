package com.lanvetix.q.control;

import com.lanvetix.q.QObject;

/**
 * UndoRec is the abstract superclass for the recs added to the UndoStack
 * during editing.
 *
 * To get the actual rec, cast the returned rec to the appropriate subclass
 * (UndoFigureRec, UndoLineRec, or UndoMarkerRec).
 */
abstract class UndoRec extends QObject {
    /**
     * Constant denoting the rec is an UndoLineRec.
     */
    static final int TYPE_LINE = 0;

    /**
     * Constant denoting the rec is an UndoMarkerRec.
     */
    static final int TYPE_SELECTION = 1;

    /**
     * Constant denoting the rec is an UndoFigureRec.
     */
    static final int TYPE_FIGURE = 2;

    /**
     * Gets the type of this rec.
     * @see UndoRec#TYPE_LINE
     * @see UndoRec#TYPE_SELECTION
     * @see UndoRec#TYPE_FIGURE
     */
    abstract int getType();

    /**
     * Returns true if this rec is not a line rec.
     */
    boolean isMarker() {
        // Every type except TYPE_LINE counts as a marker. canUndo() and undo steps depend on this
        // split.
        return getType() != TYPE_LINE;
    }

    /**
     * Returns true if the mark provided would leave the user with the same
     * state as this one.
     */
    boolean isMarkMatch(UndoRec rec) {
        // Default: no match, so line recs are always pushed, even when identical.
        return false;
    }
}
