/*
 * Holds one globally reachable platform implementation of the print actions: setup, preview, print
 * dialog, and printing a problem or a whole document. Building any subclass registers it, and
 * getInstance returns the most recently built one, or null before any is built.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.QObject;
import com.lanvetix.q.gui.Document;

public abstract class PrintTasks
  extends QObject
{
  private static PrintTasks instance_ = null;

  protected PrintTasks()
  {
    // Each construction replaces the registered instance, so the last one built wins.
    instance_ = this;
  }

  public static PrintTasks getInstance()
  {
    return instance_;
  }

  public abstract void showSetupDialog();

  public abstract void showPreviewDialog();

  public abstract boolean showPrintDialog();

  public abstract void printProblem(Document document);

  public abstract void printDocument(Document document);

}
