package com.lanvetix.app;

import com.lanvetix.q.gui.FileChooserDialogManager;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/** Implementation of a file chooser dialog

 */
public class EFileChooserDialog extends FileChooserDialogManager {
  /**
   * The constructor replaces this instance with the subclass below.
   */
  private JFileChooser     chooser_ = new JFileChooser();
  private String           filename_ = "";
  private String           extension_;
  private boolean          saveAsOp_;
  private ActionListener   approveListener_;


 /**
  Constructor
  */
 public EFileChooserDialog() {
   super();

    // Subclass JFileChooser to treat 'Save As' differently
    chooser_ = new JFileChooser() {
      // This applies only to Save As and Export. It adds the extension unless "All Files" is
      // chosen, then asks before overwriting an existing file.
      public void approveSelection() {

        // Save As, ask to replace if file exists
        if (saveAsOp_) {
          String name = chooser_.getSelectedFile().getAbsolutePath();

          // check to see if filter was set
          if (chooser_.getFileFilter() != chooser_.getAcceptAllFileFilter()) {

            // For example, "notes" becomes "notes.eqtr" and "notes." becomes "notes.eqtr".
            // "notes.eqtr" is unchanged. The test is case-sensitive.
            if (!name.endsWith("." + extension_)) {
              if (!name.endsWith(".")) {
                name += ".";
              }
              name += extension_;
            }
          }
          File f = new File(name);
          if((f!=null) && (f.exists())){
            // Only YES_OPTION approves the selection. No, or closing the question, keeps the
            // chooser open.
            if(showSaveAsQuestion(f) != JOptionPane.YES_OPTION){
              return;
            }
          }
        }

        super.approveSelection();
      }
    };
  }


  // The file exists: ask whether to replace it, returns the chosen option
  private int showSaveAsQuestion(File f) {
    String msg = new StringBuffer()
    .append("File ")
    .append(f.getAbsolutePath())
    .append(" already exists. Do you want to replace it?")
    .toString();

    int response = JOptionPane.showOptionDialog(
      chooser_,
      msg,
      "Save As",
      JOptionPane.YES_NO_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      null,
      null);

    return response;
  }


  /**
   Open dialog
   */
  public int showOpenDialog() {
    // Clearing this skips the overwrite question for Open.
    saveAsOp_ = false;

    chooser_.setDialogTitle("Open");
    // Filters are reset on every show because one chooser serves Open, Save As and Export.
    chooser_.resetChoosableFileFilters();
    chooser_.setFileFilter(new EquatorFilter());

    int response = chooser_.showOpenDialog(EFrame.getInstance());

    if (response == JFileChooser.APPROVE_OPTION) {
      // filename_ holds only the name. getPath gives the full path.
      filename_ = chooser_.getSelectedFile().getName();
      // 201 means approved and 202 means cancelled, for every dialog here.
      return 201;
    }
    return 202;
  }


  /**
   Save As dialog
   */
  public int showSaveAsDialog() {
    saveAsOp_ = true;
    extension_ = "eqtr";
    int response = 0;

    chooser_.addActionListener(approveListener_);
    chooser_.setDialogTitle("Save As");
    chooser_.resetChoosableFileFilters();
    chooser_.setFileFilter(new EquatorFilter());

    response = chooser_.showSaveDialog(EFrame.getInstance());

    if (response == JFileChooser.APPROVE_OPTION) {
      String name;

      // Add the extension to the filename,  if there isn't one already
      if (chooser_.getFileFilter() != chooser_.getAcceptAllFileFilter()) {
        name = chooser_.getSelectedFile().getAbsolutePath();

        if (!name.endsWith("." + extension_)) {
          if (!name.endsWith(".")) {
            name += ".";
          }
          name += extension_;
          chooser_.setSelectedFile(new File(name));
        }
      }

      filename_ = chooser_.getSelectedFile().getName();

      response = 201;
    }else{
      response = 202;
    }

    //Cleanup
    chooser_.removeActionListener(approveListener_);

    return (response);
  }


  /**
   Export dialog
   */
  public int showExportDialog() {
    saveAsOp_ = true;
    extension_ = "odt";
    int response = 0;

    chooser_.addActionListener(approveListener_);
    chooser_.setDialogTitle("Export to OpenOffice");
    chooser_.resetChoosableFileFilters();
    chooser_.setFileFilter(new ExportFilter());

    response = chooser_.showSaveDialog(EFrame.getInstance());

    // Export leaves filename_ untouched, so getFilename still reports the last path set, Open or
    // Save As.
    if (response == JFileChooser.APPROVE_OPTION) {
      String name;

      // Add the extension to the filename, if there isn't one already
      if (chooser_.getFileFilter() != chooser_.getAcceptAllFileFilter()) {
        name = chooser_.getSelectedFile().getAbsolutePath();

        if (!name.endsWith("." + extension_)) {
          if (!name.endsWith(".")) {
            name += ".";
          }
          name += extension_;
          chooser_.setSelectedFile(new File(name));
        }
      }
      response = 201;
    }else{
        response = 202;
    }

    //Cleanup
    chooser_.removeActionListener(approveListener_);

    return (response);
  }

  /**
   Return the current path, or "" if there isn't one
   */
  public String getPath() {
    File selection = chooser_.getSelectedFile();
    // This is null before any selection has been made.
    if (selection == null) return "";

    // return the full path
    return selection.getAbsolutePath();
  }

  /** Set the filename */
  public void setPath(String path) {
    if (path.length() == 0) {
      chooser_.setSelectedFile(new File(""));
    } else {
      chooser_.setSelectedFile(new File(path));
    }
    filename_ = new File(path).getName();
  }

  /** Return the filename of the path last set, or of the most recent open or save. */
  public String getFilename() {
    return filename_;
  }

  final class EquatorFilter extends FileFilter {
    public EquatorFilter() {}

    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      }
      String extension = getExtension(f);
      if ((extension != null)
      && (extension.equals("eqtr"))) {
        return true;
      }
      return false;
    }

    //The description of this filter
    public String getDescription() {
      return "Equator documents  (*.eqtr)";
    }

    /* Get the extension of a file. */
    public String getExtension(File f) {
      String ext = "";
      String s = f.getName();
      int i = s.lastIndexOf('.');

      // Names like ".eqtr" (dot first) or "a." (dot last) have no extension. The result is
      // lowercased, so "A.EQTR" matches. The method never returns null.
      if (i>0 && i<s.length()-1) {
        ext = s.substring(i+1).toLowerCase();
      }
      return ext;
    }
  }


  final class ExportFilter extends FileFilter {
    public ExportFilter() {}

    public boolean accept(File f) {
      if (f.isDirectory()) {
        return true;
      }
      String extension = getExtension(f);
      if ((extension != null)
      && (extension.equals("odt"))) {
        return true;
      }
      return false;
    }

    //The description of this filter
    public String getDescription() {
      return "Open Office documents  (*.odt)";
    }

    /* Get the extension of a file. */
    public String getExtension(File f) {
      String ext = "";
      String s = f.getName();
      int i = s.lastIndexOf('.');

      if (i>0 && i<s.length()-1) {
        ext = s.substring(i+1).toLowerCase();
      }
      return ext;
    }
  }
}
