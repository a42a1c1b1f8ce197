package com.lanvetix.q.control;

import com.lanvetix.q.util.StringUtils;

/**
 * UndoFigureRec saves the prior state of a figure.
 */
class UndoFigureRec extends UndoRec {
    /**
     * The editlist state of a figure line prior to the editing changes.
     */
    String figureEditState_;

    /**
     * The line position of the figure line being edited.
     */
    int figureLinePos_;

    /**
     * {@inheritDoc}
     */
    int getType() {
        return TYPE_FIGURE;
    }

    /**
     * {@inheritDoc}
     */
    boolean isMarkMatch(UndoRec rec) {
        // A rec of another type never matches, so the cast below only sees TYPE_FIGURE recs.
        if (rec.getType() != getType()) {
            return false;
        }

        UndoFigureRec figRec = (UndoFigureRec) rec;

        // A match means the same figure line in the same edit state. UndoStack.push then drops the
        // new rec as a duplicate of the top one.
        return figRec.figureLinePos_ == figureLinePos_
                && StringUtils.compare(figRec.figureEditState_,
                                       figureEditState_);
    }
}
