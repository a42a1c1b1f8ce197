package com.lanvetix.q.control;

/**
 * Saves the selection and state of the user interface.
 */
class UndoMarkerRec extends UndoRec {
    /**
     * The state the document was in (the mode).
     */
    int state_;

    /**
     * A copy of selectionAnchorPos_ at the time.
     */
    int selectionAnchorPos_;

    /**
     * A copy of selectionReachPos_ at the time.
     */
    int selectionReachPos_;

    /**
     * {@inheritDoc}
     */
    int getType() {
        return TYPE_SELECTION;
    }

    /**
     * {@inheritDoc}
     */
    boolean isMarkMatch(UndoRec rec) {
        if (rec.getType() != getType()) {
            return false;
        }

        UndoMarkerRec selrec = (UndoMarkerRec) rec;

        // Same mode and same selection as the top rec, so pushing this rec would add no new undo
        // step and it is discarded.
        return selrec.state_ == state_
                && selrec.selectionAnchorPos_ == selectionAnchorPos_
                && selrec.selectionReachPos_ == selectionReachPos_;
    }
}
