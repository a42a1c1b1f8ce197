package com.lanvetix.q.control;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.List;

/**
 * The UndoStack keeps track of editing recs, and allows them to be
 * restored if the user presses (Undo) or (Redo).
 */
class UndoStack extends QObject {
    /**
     * The maximum number of undo recs that we allocate in a stack.
     */
    public static final int MAX_RECORDS = 1000;

    /**
     * The list of undo recs.
     */
    private List list_;

    /**
     * The index of the current undo rec, counted from the top of the list.
     */
    private int currentRecIndex_;

    /**
     * Constructor.
     */
    UndoStack() {
        list_ = new List(MAX_RECORDS);
        // -1 means nothing has been pushed. After a push, index 0 is the most recent rec, and
        // larger indexes are older.
        currentRecIndex_ = -1;
    }

    /**
     * Destructor.
     */
    public void destroy() {
        // All recs still held are destroyed with the stack.
        list_.destroyAllElements();
        list_.destroy();
        super.destroy();
    }

    /**
     * Return true if the list contains a rec that can be undone. This
     * searches the stack past the current index for a marker record.
     *
     * @return boolean True if there is some document editing left to be
     *                 undone.
     */
    boolean canUndo() {
        // Undo is possible only if a marker lies below the current position.
        for (int i = currentRecIndex_ + 1; i < list_.size(); i++) {
            if (((UndoRec) list_.getElement(i)).isMarker()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if a call to redo() can be made.
     *
     * @return boolean True if there are editing ops that have been undone
     *                 that can be redone.
     */
    boolean canRedo() {
        // Recs above the current index have been undone and can be redone.
        return currentRecIndex_ > 0;
    }

    /**
     * Moves the current index one rec back and returns that rec.
     */
    UndoRec undo() {
        // No bounds check here; callers must check canUndo() first.
        return (UndoRec) (list_.getElement(++currentRecIndex_));
    }

    /**
     * Moves the current index one rec forward and returns that rec.
     */
    UndoRec redo() {
        // Callers must check canRedo() first, or the index goes below 0.
        return (UndoRec) (list_.getElement(--currentRecIndex_));
    }

    /**
     * Pushes a new undo record onto the stack and resets currentRecIndex_
     * to zero, removing all of the records that could have been redone.
     *
     * @param rec The UndoRec object to be pushed onto the stack.
     */
    void push(UndoRec rec) {
        // The stack owns pushed recs. A rec that repeats the top marker is destroyed rather than
        // stored.
        if (!list_.isEmpty() && ((UndoRec) list_.peek()).isMarkMatch(rec)) {
            rec.destroy();
            return;
        }
        
        // Remove all records that were undone.
        while (currentRecIndex_ > 0) {
            currentRecIndex_--;
            list_.pop().destroy();
        }
        list_.pushNoGrow(rec);
        currentRecIndex_ = 0;
    }
}
