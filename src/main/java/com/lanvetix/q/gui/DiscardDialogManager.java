/*
 * Asks whether to save, discard or cancel pending changes through a platform subclass.
 * Constructing a subclass stores it in a static field, and the static execute shows that most
 * recently constructed instance's dialog and returns the platform's answer, meant to be one of the
 * three result codes.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QConstants;

public abstract class DiscardDialogManager extends QConstants
{
    protected static final String MESSAGE = "Save changes to this Equator document?";

    protected static final String TITLE = "Equator";

    public DiscardDialogManager()
    {
        instance_ = this;
    }
    
    protected abstract int platformShowDialog();
    
    public static int execute()
    {
        // A subclass must have been constructed first, since instance_ stays null until then.
        return instance_.platformShowDialog();
    }
    
    private static DiscardDialogManager instance_;
    
    public static final int RESULT_SAVE = 1;
    
    public static final int RESULT_DISCARD = 2;
    
    public static final int RESULT_CANCEL = 3;
}
