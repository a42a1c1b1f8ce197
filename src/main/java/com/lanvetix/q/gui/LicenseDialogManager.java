/*
 * Static front end for building and showing a license dialog through a platform subclass.
 * Constructing a subclass stores it in a static field, and each static method passes straight to
 * the matching platform method of that instance. Which dialog the add methods, showDialog and
 * getTextInput act on is up to the platform subclass.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

public abstract class LicenseDialogManager extends QObject
{
    protected abstract void platformInitNewDialog();
    
    protected abstract void platformSetTitle(String title);
    
    protected abstract void platformAddText(String message);
    
    protected abstract void platformAddTextInput();
    
    protected abstract String platformGetTextInput();
    
    protected abstract void platformAddIndentedText(String message);
    
    protected abstract void platformAddProperty(String name, String value);
    
    protected abstract void platformAddBreak();
    
    protected abstract void platformShowDialog();
    
    protected LicenseDialogManager()
    {
        // The most recently constructed subclass wins, and every static method needs one to exist,
        // since instance_ is null until then.
        instance_ = this;
    }
    
    public static void initNewDialog()
    {
        instance_.platformInitNewDialog();
    }
    
    public static void setTitle(String title)
    {
        instance_.platformSetTitle(title);
    }
    
    public static void addText(String message)
    {
        instance_.platformAddText(message);
    }
    
    public static void addTextInput()
    {
        instance_.platformAddTextInput();
    }
    
    public static String getTextInput()
    {
        return instance_.platformGetTextInput();
    }
    
    public static void addIndentedText(String message)
    {
        instance_.platformAddIndentedText(message);
    }
    
    public static void addProperty(String name, String value)
    {
        instance_.platformAddProperty(name, value);
    }
    
    public static void addBreak()
    {
        instance_.platformAddBreak();
    }
    
    public static void showDialog()
    {
        instance_.platformShowDialog();
    }
    
    private static LicenseDialogManager instance_;
}
