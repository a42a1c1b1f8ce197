/*
 * Platform file chooser for opening, saving under a new name and exporting. Constructing a
 * subclass stores it in a static field, and callers reach it through getInstance. The constants
 * give the dialog titles, and the extensions and filter patterns for the native document type and
 * the export type.
 */
package com.lanvetix.q.gui;

public abstract class FileChooserDialogManager extends DialogManager
{
    protected FileChooserDialogManager()
    {
        instance_ = this;
    }
    
    public static FileChooserDialogManager getInstance()
    {
        // Returns null until a subclass has been constructed.
        return instance_;
    }
    
    abstract public int showSaveAsDialog();
    
    abstract public int showOpenDialog();
    
    abstract public int showExportDialog();
    
    abstract public void setPath(String pathName);
    
    abstract public String getPath();
    
    abstract public String getFilename();
    
    private static FileChooserDialogManager instance_;
    
    public static final String OPEN_TITLE = "Open";
    
    public static final String SAVE_AS_TITLE = "Save As";
    
    public static final String EXPORT_TITLE = "Export to OpenOffice";
    
    public static final String EQUATOR_EXTENSION = "eqtr";
    
    public static final String FILTER_DESCRIPTION = "Equator documents  (*.eqtr)";
    
    /**
     * Built from the extension, so the pattern always matches EQUATOR_EXTENSION.
     */
    public static final String FILTER_PATTERN = "*." + EQUATOR_EXTENSION;
    
    public static final String EXPORT_EXTENSION = "odt";
    
    public static final String EXPORT_FILTER_DESCRIPTION = "Open Office documents  (*.odt)";
    
    public static final String EXPORT_FILTER_PATTERN = "*." + EXPORT_EXTENSION;
}
