/*
 * Base for dialog managers in which every method returns null or -1, or does nothing, so a
 * subclass overrides only the ones it needs; RESULT_OK and RESULT_CANCEL are its result codes.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QConstants;

public class DialogManager extends QConstants
{
    public String getPrompt(int index) {return null;}

    public String getImageName(int index) { return null; }
    
    public void handleAction(int quanameId) { }
    
    public void update() { }
    
    protected int platformShowDialog() { return -1; }
    
    public static final int RESULT_OK = 201;
    
    public static final int RESULT_CANCEL = 202;
}
