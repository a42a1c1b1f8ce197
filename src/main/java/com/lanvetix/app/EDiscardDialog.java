package com.lanvetix.app;

import com.lanvetix.q.gui.DiscardDialogManager;

import javax.swing.JOptionPane;

/**
  This is a no-op class to set up the discard
  dialog implementation.
 */
class EDiscardDialog {

  /**
   * The order matters: platformShowDialog maps indices 0, 1, 2 to save, cancel and discard. Save
   * is the default button.
   */
  static final String[] BUTTONS = new String[] {"Save", "Cancel", "Don't Save"};


 /**
   Constructor
  */
 EDiscardDialog() {
   new EDiscardDialogManager();
 }


  /**
    Our implementation manager for a discard
    dialog.

   */
  private static class EDiscardDialogManager extends DiscardDialogManager {

    protected int platformShowDialog() {
      int response = JOptionPane.showOptionDialog(
          EFrame.getInstance(),
          "Save changes to this Equator document?",
          "Equator",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null,
          BUTTONS,
          BUTTONS[0]);

      // This maps the chosen button to the manager's codes, where 1 is save, 2 is discard and 3 is
      // cancel. Closing the window returns -1 and counts as cancel.
      switch (response) {
      case 0:
          // save
        return 1;
      case 1:
          // canceled
        return 3;
      case 2:
          // discard
        return 2;
      default:
        // window closed
        // cancel
        return 3;
      }
    }
  }
}
