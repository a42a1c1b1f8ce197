/*
 * Builds the main window's menus, task-area buttons and popup menu from integer action codes,
 * turns those codes into labels, shortcut letters and image names, and carries out each action
 * against the current document. The codes fall into bands: below 1000 are editor commands passed
 * straight to the current problem, the 1000s are application actions, the 2000s insert symbols and
 * units, the 3000s name menus and 4001 upward select recent files. All state is static and shared:
 * the single instance, the current document, its real and pseudo paths, the problem-name field and
 * the lists of controls that update refreshes. setup must run before any action or update, because
 * it creates the first document and the problem-name field that the handlers and update read
 * without checks. Opening, saving, exporting and closing all route through one discard check and
 * one rule for choosing between Save and Save As.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.export.Exporter;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.print.PrintTasks;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.xml.XmlDocumentReader;
import com.lanvetix.q.xml.XmlDocumentWriter;

/**
 * The <code>MainWindowManager</code> is core to the application's behavior.
 * It sets up the main window menu bar, task area and popup menu controls; provides
 * all the command actions needed by those controls; keeps the registered controls
 * enabled or disabled to match the current <code>Document</code>; and opens,
 * saves, exports and prints documents.
 */
public abstract class MainWindowManager extends QConstants
{

  /**
   * Application action codes run from 1001 to 1025. handleAction treats any code from 1000 up to
   * 1999 as one of these, so a new action must stay below SYMBOL_BASE or it will be dispatched as
   * a symbol instead.
   */
  public static final int ACTION_BASE                  = 1000;
  public static final int ACTION_TERMINATE             = ACTION_BASE + 1;
  public static final int ACTION_NEW                   = ACTION_BASE + 2;
  public static final int ACTION_SAMPLE                = ACTION_BASE + 3;
  public static final int ACTION_OPEN                  = ACTION_BASE + 4;
  public static final int ACTION_SAVE                  = ACTION_BASE + 5;
  public static final int ACTION_SAVE_AS               = ACTION_BASE + 6;
  public static final int ACTION_EXPORT                = ACTION_BASE + 7;
  public static final int ACTION_DELETE                = ACTION_BASE + 8;
  public static final int ACTION_PAGE_SETUP            = ACTION_BASE + 9;
  public static final int ACTION_PRINT_PREVIEW         = ACTION_BASE + 10;
  public static final int ACTION_PRINT_WITH_DIALOG     = ACTION_BASE + 11;
  public static final int ACTION_PRINT_WITHOUT_DIALOG  = ACTION_BASE + 12;
  public static final int ACTION_NOTE                  = ACTION_BASE + 13;
  public static final int ACTION_TABLE                 = ACTION_BASE + 14;
  public static final int ACTION_FIGURE                = ACTION_BASE + 15;
  public static final int ACTION_INSERT_REFERENCE      = ACTION_BASE + 16;
  public static final int ACTION_PROBLEM_ADD           = ACTION_BASE + 17;
  public static final int ACTION_PROBLEM_PRINT         = ACTION_BASE + 18;
  public static final int ACTION_PROBLEM_PREVIOUS      = ACTION_BASE + 19;
  public static final int ACTION_PROBLEM_NEXT          = ACTION_BASE + 20;
  public static final int ACTION_PROBLEM_MANAGE        = ACTION_BASE + 21;
  public static final int ACTION_CONTEXT_NOTE          = ACTION_BASE + 22;
  public static final int ACTION_CONTEXT_TABLE         = ACTION_BASE + 23;
  public static final int ACTION_CONTEXT_FIGURE        = ACTION_BASE + 24;
  public static final int ACTION_CUSTOM_REFERENCES     = ACTION_BASE + 25;

  /**
   * Symbol codes run from 2001 to 2018. handleAction inserts each one as a single keystroke into
   * the current problem, and update enables every code in the 2000 band from the problem's
   * isSymbolEnabled.
   */
  public static final int SYMBOL_BASE    = 2000;
  public static final int SYMBOL_ALPHA   = SYMBOL_BASE + 1;
  public static final int SYMBOL_GAMMA   = SYMBOL_BASE + 2;
  public static final int SYMBOL_EPSILON = SYMBOL_BASE + 3;
  public static final int SYMBOL_THETA   = SYMBOL_BASE + 4;
  public static final int SYMBOL_LAMBDA  = SYMBOL_BASE + 5;
  public static final int SYMBOL_MU      = SYMBOL_BASE + 6;
  public static final int SYMBOL_PI      = SYMBOL_BASE + 7;
  public static final int SYMBOL_RHO     = SYMBOL_BASE + 8;
  public static final int SYMBOL_TAU     = SYMBOL_BASE + 9;
  public static final int SYMBOL_PHI     = SYMBOL_BASE + 10;
  public static final int SYMBOL_OMEGA   = SYMBOL_BASE + 11;
  public static final int SYMBOL_DELTA   = SYMBOL_BASE + 12;
  public static final int SYMBOL_FLUX    = SYMBOL_BASE + 13;
  public static final int SYMBOL_ANGSTROM = SYMBOL_BASE + 14;
  public static final int SYMBOL_OHM      = SYMBOL_BASE + 15;
  public static final int SYMBOL_EMF      = SYMBOL_BASE + 16;
  public static final int SYMBOL_LENGTH   = SYMBOL_BASE + 17;
  public static final int SYMBOL_DEGREE   = SYMBOL_BASE + 18;

  /**
   * Unit codes sit at 2100 to 2126, inside the symbol band that ends below MENU_BASE, so they
   * share the symbol dispatch and enabling rule. For example UNITS_WEBER is 2000 + 126 = 2126,
   * still under 3000.
   */
  public static final int UNITS_AMPERE    = SYMBOL_BASE + 100;
  public static final int UNITS_BECQUEREL = SYMBOL_BASE + 101;
  public static final int UNITS_COULOMB   = SYMBOL_BASE + 102;
  public static final int UNITS_CANDELA   = SYMBOL_BASE + 103;
  public static final int UNITS_FARAD     = SYMBOL_BASE + 104;
  public static final int UNITS_GRAY      = SYMBOL_BASE + 105;
  public static final int UNITS_HENRY     = SYMBOL_BASE + 106;
  public static final int UNITS_HERTZ     = SYMBOL_BASE + 107;
  public static final int UNITS_JOULE     = SYMBOL_BASE + 108;
  public static final int UNITS_KELVIN    = SYMBOL_BASE + 109;
  public static final int UNITS_KILOGRAM  = SYMBOL_BASE + 110;
  public static final int UNITS_LUMEN     = SYMBOL_BASE + 111;
  public static final int UNITS_LUX       = SYMBOL_BASE + 112;
  public static final int UNITS_METER     = SYMBOL_BASE + 113;
  public static final int UNITS_MOLE      = SYMBOL_BASE + 114;
  public static final int UNITS_NEWTON    = SYMBOL_BASE + 115;
  public static final int UNITS_OHM       = SYMBOL_BASE + 116;
  public static final int UNITS_PASCAL    = SYMBOL_BASE + 117;
  public static final int UNITS_RADIAN    = SYMBOL_BASE + 118;
  public static final int UNITS_SIEMENS   = SYMBOL_BASE + 119;
  public static final int UNITS_SECOND    = SYMBOL_BASE + 120;
  public static final int UNITS_STERADIAN = SYMBOL_BASE + 121;
  public static final int UNITS_SIEVERT   = SYMBOL_BASE + 122;
  public static final int UNITS_TESLA     = SYMBOL_BASE + 123;
  public static final int UNITS_VOLT      = SYMBOL_BASE + 124;
  public static final int UNITS_WATT      = SYMBOL_BASE + 125;
  public static final int UNITS_WEBER     = SYMBOL_BASE + 126;

  /**
   * Menu codes 3001 to 3008 are passed to menubar.add and addMenu and only get labels from
   * getPrompt. The update switch has no case for them, so their enabled state is never changed
   * there.
   */
  public static final int MENU_BASE          = 3000;
  public static final int MENU_FILE          = MENU_BASE + 1;
  public static final int MENU_EDIT          = MENU_BASE + 2;
  public static final int MENU_INSERT        = MENU_BASE + 3;
  public static final int MENU_SYMBOL        = MENU_BASE + 4;
  public static final int MENU_OPERATOR      = MENU_BASE + 5;
  public static final int MENU_UNITS         = MENU_BASE + 6;
  public static final int MENU_PROBLEM       = MENU_BASE + 7;
  public static final int MENU_HELP          = MENU_BASE + 8;

  /**
   * Recent-file codes are MRU_BASE + index + 1, so the first recent file is 4001 and maps back to
   * list index 0 by subtracting MRU_BASE + 1. getPrompt and handleAction both undo the offset this
   * way.
   */
  public static final int MRU_BASE              = 4000;

  public static final String SAMPLES_NAME          = "Sample Problems";
  public static final String CUSTOM_REFERENCES_NAME = "Custom References";

  /**
   * Set by the constructor so that static methods such as update can reach the subclass's
   * setDocNameInTitle.
   */
  private static MainWindowManager instance_;
  /**
   * Controls that registered through registerForUpdate during setup. update walks them and enables
   * or disables each one by its action code.
   */
  private static List updateControlList_;
  /**
   * Toggle controls for code 57 (mark as solution) added by setup. update sets their checked
   * state, separately from enabling them.
   */
  private static List toggleList_;
  /**
   * True only between the start of setup and the line before setDefaultDocument. registerForUpdate
   * ignores controls created outside that window.
   */
  private static boolean isMainWindowSetupActive_;

  /**
   * The task-area text field created by setup. displayCurrentProblem writes the current problem's
   * name into it, and the add-problem action focuses it.
   */
  private static QTaskTextEdit problemNameTextEdit_;
  /**
   * Path of the real file backing the document, or "" when it has none (a new document, the
   * samples or the custom references). handleAction picks Save or Save As by whether this is
   * empty.
   */
  private static String path_;
  private static String hiddenPath_;
  /**
   * The single current document. It is null until setup calls setDefaultDocument, and
   * handleAction, update and displayCurrentProblem dereference it without a check. Every
   * replacement outside setup destroys the old document first.
   */
  private static Document document_;

    /**
     * The only constructor for the <code>MainWindowManager</code>.
     */
  public MainWindowManager()
    { 
      // The static fields are reinitialised here, so constructing a second manager would replace
      // the shared instance and empty both control lists.
      instance_ = this;
      updateControlList_ = new List();
      toggleList_ = new List();
      // Paths start empty, so a Save before any open or Save As goes through the Save As dialog.
      path_ = "";
      hiddenPath_ = "";
    }


    /**
     * Get the <code>MainWindowManager</code> object.
     */
  public static MainWindowManager getInstance()
    { return instance_; }


    /**
     * Implemented by subclasses, this method sets the text of the document name
     * as it appears in the title bar of the main window.
     */
  public abstract void setDocNameInTitle ( String docName );


    /**
     * Implemented by subclasses, this method displays the indicated
     * <code>Problem</code> object content in the current problem panel.
     */
  public abstract void displayProblem ( Problem problem );


    /**
     * Implemented by subclasses, this directs the focus to the main window
     * editor/render.  This method is a convenience.
     */
  public abstract void focusEditor();


    /**
     * Implemented by subclasses, this method provides the means to terminate
     * the application.
     */
  public abstract void terminate();


    /**
     * Implemented by subclasses, this method is called immediately prior to
     * opening a modal dialog.
     */
  public abstract void enteringDialog();


    /**
     * Implemented by subclasses, this method is called immediately after closing
     * a modal dialog.
     */
  public abstract void leavingDialog();


    /**
     * Setup the main window in the framework's GUI.  Specifically, this method
     * adds menu items and buttons while controls may register with the
     * <code>MainWindowManager</code> for updates.  Afterwards it calls
     * <code>setDefaultDocument</code> and starts the greeting.
     */
  public void setup ( QMenuBar menubar, QTaskArea taskArea, QMenu popupMenu )
    {
      // controls created while this flag is set register for updates
      isMainWindowSetupActive_ = true;
      
      // set the document name
      setDocNameInTitle ( "Unnamed Document" );

      // setup the file menu
      QMenu menu = menubar.add ( MENU_FILE );
      // File menu items appear in the order added, with separators grouping opening, the built-in
      // files, saving and export, and printing. ACTION_PRINT_WITHOUT_DIALOG is not here; it is the
      // task-area print button.
      menu.add ( ACTION_NEW );
      menu.add ( ACTION_OPEN );
      menu.addSeparator();
      menu.add ( ACTION_SAMPLE );
      menu.add ( ACTION_CUSTOM_REFERENCES );
      menu.addSeparator();
      menu.add ( ACTION_SAVE );
      menu.add ( ACTION_SAVE_AS );
      menu.add ( ACTION_EXPORT );
      menu.addSeparator();
      menu.add ( ACTION_PRINT_PREVIEW );
      menu.add ( ACTION_PRINT_WITH_DIALOG );
      // Each menu wrapper is destroyed once its items are added, and the variable is then reused
      // for the next top-level menu.
      menu.destroy();

      // setup the edit menu
      menu = menubar.add ( MENU_EDIT );
      // Codes below ACTION_BASE are editor commands, and the inline names match their getPrompt
      // labels. handleAction forwards these codes unchanged to the current problem, and update
      // asks the problem whether each is enabled.
      menu.add ( 3 );   // undo
      menu.add ( 4 );   // redo
      menu.addSeparator();
      menu.add ( 0 );   // cut
      menu.add ( 1 );   // copy
      menu.add ( 2 );   // paste
      menu.addSeparator();
      menu.add ( 55 );  // select all
      menu.addSeparator();
      menu.add ( 12 );  // copy line to bottom
      menu.add ( 13 );  // move line to bottom
      menu.add ( 59 );  // move variable definitions to top
      menu.add ( 60 );  // move variable definitions to first use
      menu.addSeparator();
      // The toggle returned by addToggle is kept so that update can set its checked state. The
      // popup menu adds a second toggle for the same code, and both are kept in the list.
      toggleList_.pushToBottom ( menu.addToggle ( 57 ) );  // mark as solution
      menu.destroy();

      // setup the insert menu with subs
      menu = menubar.add ( MENU_INSERT );
      // The three submenus are created here so they come first in Insert, but they are filled only
      // after the Insert wrapper is destroyed. Each submenu wrapper is destroyed after it is
      // filled.
      QMenu symbolMenu = menu.addMenu ( MENU_SYMBOL );
      QMenu operatorMenu = menu.addMenu ( MENU_OPERATOR );
      QMenu unitsMenu = menu.addMenu ( MENU_UNITS );
      menu.addSeparator();
      menu.add ( ACTION_NOTE );
      menu.add ( ACTION_TABLE );
      menu.add ( ACTION_FIGURE );
      menu.addSeparator();
      menu.add ( ACTION_INSERT_REFERENCE );
      menu.destroy();

      // setup the symbol submenu
      symbolMenu.add ( SYMBOL_ALPHA );
      symbolMenu.add ( SYMBOL_GAMMA );
      symbolMenu.add ( SYMBOL_EPSILON );
      symbolMenu.add ( SYMBOL_THETA );
      symbolMenu.add ( SYMBOL_LAMBDA );
      symbolMenu.add ( SYMBOL_MU );
      symbolMenu.add ( SYMBOL_PI );
      symbolMenu.add ( SYMBOL_RHO );
      symbolMenu.add ( SYMBOL_TAU );
      symbolMenu.add ( SYMBOL_PHI );
      symbolMenu.add ( SYMBOL_OMEGA );
      symbolMenu.add ( SYMBOL_DELTA );
      symbolMenu.add ( SYMBOL_FLUX );
      symbolMenu.add ( SYMBOL_ANGSTROM );
      symbolMenu.add ( SYMBOL_OHM );
      symbolMenu.add ( SYMBOL_EMF );
      symbolMenu.add ( SYMBOL_LENGTH );
      symbolMenu.add ( SYMBOL_DEGREE );
      symbolMenu.destroy();

      // setup the units submenu
      unitsMenu.add ( UNITS_AMPERE );
      unitsMenu.add ( UNITS_BECQUEREL );
      unitsMenu.add ( UNITS_COULOMB );
      unitsMenu.add ( UNITS_CANDELA );
      unitsMenu.add ( UNITS_FARAD );
      unitsMenu.add ( UNITS_GRAY );
      unitsMenu.add ( UNITS_HENRY );
      unitsMenu.add ( UNITS_HERTZ );
      unitsMenu.add ( UNITS_JOULE );
      unitsMenu.add ( UNITS_KELVIN );
      unitsMenu.add ( UNITS_KILOGRAM );
      unitsMenu.add ( UNITS_LUMEN );
      unitsMenu.add ( UNITS_LUX );
      unitsMenu.add ( UNITS_METER );
      unitsMenu.add ( UNITS_MOLE );
      unitsMenu.add ( UNITS_NEWTON );
      unitsMenu.add ( UNITS_OHM );
      unitsMenu.add ( UNITS_PASCAL );
      unitsMenu.add ( UNITS_RADIAN );
      unitsMenu.add ( UNITS_SIEMENS );
      unitsMenu.add ( UNITS_SECOND );
      unitsMenu.add ( UNITS_STERADIAN );
      unitsMenu.add ( UNITS_SIEVERT );
      unitsMenu.add ( UNITS_TESLA );
      unitsMenu.add ( UNITS_VOLT );
      unitsMenu.add ( UNITS_WATT );
      unitsMenu.add ( UNITS_WEBER );
      unitsMenu.destroy();

      // setup the operator submenu: square root, squared, power, subscript,
      // fraction, scientific notation, convert units
      operatorMenu.add ( 5 );
      operatorMenu.add ( 6 );
      operatorMenu.add ( 7 );
      operatorMenu.add ( 8 );
      operatorMenu.add ( 9 );
      operatorMenu.add ( 10 );
      operatorMenu.add ( 11 );
      operatorMenu.destroy();
      
      // setup the problem menu
      menu = menubar.add ( MENU_PROBLEM );
      menu.add ( ACTION_PROBLEM_ADD );
      menu.addSeparator();
      menu.add ( ACTION_PROBLEM_PRINT );
      menu.addSeparator();
      menu.add ( ACTION_PROBLEM_PREVIOUS );
      menu.add ( ACTION_PROBLEM_NEXT );
      menu.addSeparator();
      menu.add ( ACTION_PROBLEM_MANAGE);
      menu.destroy();
      
      // setup the help menu
      menubar.add ( MENU_HELP );

      // setup the task area            
      taskArea.addButton ( ACTION_NEW );
      taskArea.addButton ( ACTION_OPEN );
      taskArea.addButton ( ACTION_SAVE );
      // This print button prints immediately with no dialog, unlike the File menu's print entry.
      taskArea.addButton ( ACTION_PRINT_WITHOUT_DIALOG );

      // cut, copy, paste
      taskArea.addHorizontalSeparator();
      taskArea.addButton ( 0 );
      taskArea.addButton ( 1 );
      taskArea.addButton ( 2 );

      // undo, redo
      taskArea.addHorizontalSeparator();
      taskArea.addButton ( 3 );
      taskArea.addButton ( 4 );

      // operators
      taskArea.addHorizontalSeparator();
      taskArea.addButton ( 5 );
      taskArea.addButton ( 6 );
      taskArea.addButton ( 7 );
      taskArea.addButton ( 8 );
      taskArea.addButton ( 9 );
      taskArea.addButton ( 10 );
      taskArea.addButton ( 11 );

      taskArea.addVerticalSeparator();
      taskArea.addButton ( SYMBOL_ALPHA );
      taskArea.addButton ( SYMBOL_GAMMA );
      taskArea.addButton ( SYMBOL_EPSILON );
      taskArea.addButton ( SYMBOL_THETA );
      taskArea.addButton ( SYMBOL_LAMBDA );
      taskArea.addButton ( SYMBOL_MU );
      taskArea.addButton ( SYMBOL_PI );
      taskArea.addButton ( SYMBOL_RHO );
      taskArea.addButton ( SYMBOL_TAU );
      taskArea.addButton ( SYMBOL_PHI );
      taskArea.addButton ( SYMBOL_OMEGA );
      taskArea.addButton ( SYMBOL_DELTA );
      taskArea.addButton ( SYMBOL_FLUX );
      taskArea.addButton ( SYMBOL_ANGSTROM );
      taskArea.addButton ( SYMBOL_OHM );
      taskArea.addButton ( SYMBOL_EMF );
      taskArea.addButton ( SYMBOL_LENGTH );
      taskArea.addButton ( SYMBOL_DEGREE );

      taskArea.addVerticalSeparator();
      taskArea.addLabel ( "Problem:" );
      // The field starts as "Unnamed" with width 20. Its reference is kept so that the current
      // problem's name can be written into it later.
      problemNameTextEdit_ = taskArea.addTextEdit ( "Unnamed", 20 );
      taskArea.addButton ( ACTION_PROBLEM_ADD );
      taskArea.addButton ( ACTION_PROBLEM_PRINT );
      taskArea.addButton ( ACTION_PROBLEM_PREVIOUS );
      taskArea.addButton ( ACTION_PROBLEM_NEXT );
      taskArea.addButton ( ACTION_PROBLEM_MANAGE );
      
      // setup the context popup menu
      popupMenu.add ( 3 );   // undo
      popupMenu.addSeparator();
      popupMenu.add ( 0 );   // cut
      popupMenu.add ( 1 );   // copy
      popupMenu.add ( 2 );   // paste
      popupMenu.addSeparator();
      popupMenu.add ( 12 );  // copy line to bottom
      popupMenu.add ( 13 );  // move line to bottom
      popupMenu.addSeparator();
      popupMenu.add ( ACTION_CONTEXT_NOTE );
      popupMenu.add ( ACTION_CONTEXT_TABLE );
      popupMenu.add ( ACTION_CONTEXT_FIGURE );
      popupMenu.addSeparator();
      toggleList_.pushToBottom ( popupMenu.addToggle ( 57 ) );  // mark as solution

      // display the default document in the main window
      isMainWindowSetupActive_ = false;
      // Creates the first document. Until this line document_ is null, so update and handleAction
      // must not run earlier.
      setDefaultDocument();
      Greeting.start();
    }


    /**
     * Get an <code>IntArray</code> list of action codes for the currently configured
     * MRUs.  If none are configured, this method returns null.
     */
  public IntArray getMRUActions()
    {
      // Stays null when no recent files are listed, so callers must check for null rather than an
      // empty array.
      IntArray actions = null;
      StringList list = MRUManager.getMRUs();
      if ( list.size() > 0 )
      {
        // Codes are numbered from 1. With three recent files the array holds 4001, 4002 and 4003
        // for list positions 0, 1 and 2.
        actions = IntArray.getPlatformInstance ( list.size() );
        for ( int i = 0; i < list.size(); i++ )
          actions.setElement ( i, MRU_BASE + i + 1 );
      }
      return actions;
    }


    /**
     * Get a descriptive text <code>String</code> of the indicated action.
     */
  public String getPrompt ( int command )
    {
      // mru files
      if ( command >= MRU_BASE ) return ( MRUManager.getMRUs().getString ( command - MRU_BASE - 1) );
      
      // all others
      switch ( command )
      {
        // This switch is reached only for codes below MRU_BASE, because a recent-file code has
        // already been turned into its path; for example 4002 gives the entry at index 4002 - 4000
        // - 1 = 1. The ampersands are part of the label text handed to the GUI framework.
        case ACTION_NEW:
          return ( "&New" );

        case ACTION_OPEN:
          return ( "&Open..." );

        case 3:
          return ( "&Undo" );

        case 4:
          return ( "&Redo" );

        // The two built-in file entries reuse the constants that openFile also uses as document
        // names, so the menu label and the window title match.
        case ACTION_SAMPLE:
          return ( SAMPLES_NAME );

        case ACTION_CUSTOM_REFERENCES:
          return ( CUSTOM_REFERENCES_NAME );

        case ACTION_SAVE:
          return ( "&Save" );

        case ACTION_SAVE_AS:
          return ( "Save &As..." );

        case ACTION_EXPORT:
          return ( "Export to OpenOffice..." );

        case ACTION_DELETE:
          return ( "Delete" );

        case ACTION_PAGE_SETUP:
          return ( "Page Setup..." );

        case ACTION_PRINT_PREVIEW:
          return ( "Print Preview..." );

        case ACTION_PRINT_WITH_DIALOG:
          return ( "&Print..." );

        case ACTION_PRINT_WITHOUT_DIALOG:
          // Both print actions have the same visible label apart from the dots. Only the dialog
          // behaviour differs, and handleAction decides it.
          return ( "&Print" );

        case 0:
          return ( "&Cut" );

        case 1:
          return ( "C&opy" );

        case 2:
          return ( "&Paste" );

        case 55:
          return ( "Select &All" );

        case 12:
          return ( "Copy Line to &Bottom" );

        case 13:
          return ( "Move Line to Bo&ttom" );

        case 59:
          return ( "Move Variable Definitions to &Top" );

        case 60:
          return ( "Move Variable Definitions to First &Use" );

        case ACTION_NOTE:
          return ( "&Note" );

        case ACTION_TABLE:
          return ( "&Table" );

        case ACTION_FIGURE:
          return ( "&Figure" );

        case ACTION_INSERT_REFERENCE:
          return ( "Physics &Reference..." );
          
        case ACTION_PROBLEM_ADD:
          return ( "&Add Problem" );
        
        case ACTION_PROBLEM_PRINT:
          return ( "&Print Problem" );
          
        case ACTION_PROBLEM_PREVIOUS:
          return ( "P&revious Problem" );
          
        case ACTION_PROBLEM_NEXT:
          return ( "&Next Problem" );
          
        case ACTION_PROBLEM_MANAGE:
          return ( "&Manage Problems..." );

        case 57:
          return ( "&Mark as Solution" );

        case ACTION_CONTEXT_NOTE:
          return ( "Insert Note" );

        case ACTION_CONTEXT_TABLE:
          return ( "Insert Table" );

        case ACTION_CONTEXT_FIGURE:
          return ( "Insert Figure" );

        case 5:
          return ( "Square Root (sqrt)" );

        case 6:
          return ( "Square (sqr)" );

        case 7:
          return ( "Power (pwr)" );

        case 8:
          return ( "Subscript (sub)" );

        case 9:
          return ( "Fraction(/)" );

        case 10:
          return ( "Scientific Notation (ee)" );

        case 11:
          return ( "Convert Units (cvu)" );

        case SYMBOL_ALPHA:
          return ( "alpha" );

        case SYMBOL_GAMMA:
          return ( "gamma" );

        case SYMBOL_EPSILON:
          return ( "epsilon" );

        case SYMBOL_THETA:
          return ( "theta" );

        case SYMBOL_LAMBDA:
          return ( "lambda" );

        case SYMBOL_MU:
          return ( "mu" );

        case SYMBOL_PI:
          return ( "pi" );

        case SYMBOL_RHO:
          return ( "rho" );

        case SYMBOL_TAU:
          return ( "tau" );

        case SYMBOL_PHI:
          return ( "phi" );

        case SYMBOL_OMEGA:
          return ( "omega" );

        case SYMBOL_DELTA:
          return ( "delta" );

        case SYMBOL_FLUX:
          return ( "Flux (flx)" );

        case SYMBOL_ANGSTROM:
          return ( "Angstrom (ang)" );

        case SYMBOL_OHM:
          return ( "Ohm (ohm)" );

        case SYMBOL_EMF:
          return ( "EMF (emf)" );

        case SYMBOL_LENGTH:
          return ( "Length (len)" );

        case SYMBOL_DEGREE:
          return ( "Degree (deg)" );

        case UNITS_AMPERE:
          return ( "Ampere (A)" );

        case UNITS_BECQUEREL:
          return ( "Becquerel (Bq)" );

        case UNITS_COULOMB:
          return ( "Coulomb (C)" );

        case UNITS_CANDELA:
          return ( "Candela (cd)" );

        case UNITS_FARAD:
          return ( "Farad (F)" );

        case UNITS_GRAY:
          return ( "Gray (Gy)" );

        case UNITS_HENRY:
          return ( "Henry (H)" );

        case UNITS_HERTZ:
          return ( "Hertz (Hz)" );

        case UNITS_JOULE:
          return ( "Joule (J)" );

        case UNITS_KELVIN:
          return ( "Kelvin (K)" );

        case UNITS_KILOGRAM:
          return ( "Kilogram (kg)" );

        case UNITS_LUMEN:
          return ( "Lumen (lm)" );

        case UNITS_LUX:
          return ( "Lux (lx)" );

        case UNITS_METER:
          return ( "Meter (m)" );

        case UNITS_MOLE:
          return ( "Mole (mol)" );

        case UNITS_NEWTON:
          return ( "Newton (N)" );

        case UNITS_OHM:
          // This label is built at run time by appending the character for code 8486 through
          // StringUtils.charToString. handleAction sends the same code as the keystroke for both
          // Ohm entries, so the label and the inserted character agree.
          String string = "Ohm (";
          string = string + StringUtils.charToString (  8486 ) + ")";
          return ( string );

        case UNITS_PASCAL:
          return ( "Pascal (Pa)" );

        case UNITS_RADIAN:
          return ( "Radian (rad)" );

        case UNITS_SIEMENS:
          return ( "Siemens (S)" );

        case UNITS_SECOND:
          return ( "Second (s)" );

        case UNITS_STERADIAN:
          return ( "Steradian (sr)" );

        case UNITS_SIEVERT:
          return ( "Sievert (Sv)" );

        case UNITS_TESLA:
          return ( "Tesla (T)" );

        case UNITS_VOLT:
          return ( "Volt (V)" );

        case UNITS_WATT:
          return ( "Watt (W)" );

        case UNITS_WEBER:
          return ( "Weber (Wb)" );

        // MENU_BASE itself shares the File label. getPrompt is the only place in this class that
        // gives menu codes text.
        case MENU_BASE:
        case MENU_FILE:
          return ( "&File" );

        case MENU_EDIT:
          return ( "&Edit" );

        case MENU_INSERT:
          return ( "&Insert" );

        case MENU_SYMBOL:
          return ( "&Symbol" );

        case MENU_OPERATOR:
          return ( "&Operator" );

        case MENU_UNITS:
          return ( "SI &Units" );

        case MENU_PROBLEM:
          return ( "&Problem" );

        case MENU_HELP:
          return ( "&Help" );

        // Unknown codes, including those in the gaps between bands, give null.
        default:
          return null;

      }
    }


    /**
     * Get a shortcut key letter for the indicated action.
     */
  public String getAccelerator ( int command )
    {
      // Returns a single letter in which case matters: lower-case "n" belongs to New but
      // upper-case "N" to Note, and "b" and "B" separate copy-line from move-line. No modifier is
      // part of the returned string.
      switch ( command )
      {
        case ACTION_NEW:
          return ( "n" );

        case ACTION_OPEN:
          return ( "o" );

        case 3:
          return ( "z" );

        case 4:
          return ( "y" );

        case ACTION_PRINT_WITH_DIALOG:
          // Both print actions return "p", so they share one shortcut letter. setup puts only the
          // dialog version in a menu and the other on a task-area button.
          return ( "p" );

        case ACTION_PRINT_WITHOUT_DIALOG:
          return ( "p" );

        case ACTION_PROBLEM_PRINT:
          return ( "P" );

        case ACTION_NOTE:
          return ( "N" );

        case ACTION_TABLE:
          return ( "T" );

        case ACTION_FIGURE:
          return ( "F" );

        case ACTION_INSERT_REFERENCE:
          return ( "R" );

        case 57:
          return ( "m" );

        case ACTION_SAVE:
          return ( "s" );

        case 0:
          return ( "x" );

        case 1:
          return ( "c" );

        case 2:
          return ( "v" );

        case 12:
          return ( "b" );

        case 13:
          return ( "B" );

        case 59:
          return ( "t" );

        case 60:
          return ( "u" );

        case 55:
          return ( "a" );

        // Actions with no shortcut, including every symbol, unit, menu and recent-file code,
        // return null.
        default:
          return null;
      }
    }


    /**
     * Get an image name for the indicated action.
     */
  public String getImageName ( int command )
    {
      // Returns an image key for the GUI framework to resolve. Codes used only in menus, such as
      // most File items and all units, return null and so carry no image.
      switch ( command )
      {
        case ACTION_NEW:
          return ( "NEW" );

        case ACTION_OPEN:
          return ( "OPEN" );

        case ACTION_SAVE:
          return ( "SAVE" );

        case 3:
          return ( "UNDO" );

        case 4:
          return ( "REDO" );

        case 0:
          return ( "CUT" );

        case 1:
          return ( "COPY" );

        case 2:
          return ( "PASTE" );

        case ACTION_PRINT_WITH_DIALOG:
          return ( "PRINT" );

        case ACTION_PRINT_WITHOUT_DIALOG:
          return ( "PRINT" );

        case ACTION_PROBLEM_ADD:
          return ( "ADD_PROBLEM" );
          
        case ACTION_PROBLEM_PRINT:
          return ( "PRINT_PROBLEM" );
          
        case ACTION_PROBLEM_PREVIOUS:
          return ( "PREVIOUS_PROBLEM" );
          
        case ACTION_PROBLEM_NEXT:
          return ( "NEXT_PROBLEM" );
          
        case ACTION_PROBLEM_MANAGE:
          return ( "MANAGE_PROBLEMS" );
                    
        case SYMBOL_ALPHA:
          return ( "ALPHA" );

        case SYMBOL_GAMMA:
          return ( "GAMMA" );

        case SYMBOL_EPSILON:
          return ( "EPSILON" );

        case SYMBOL_THETA:
          return ( "THETA" );

        case SYMBOL_LAMBDA:
          return ( "LAMBDA" );

        case SYMBOL_MU:
          return ( "MU" );

        case SYMBOL_PI:
          return ( "PI" );

        case SYMBOL_RHO:
          return ( "RHO" );

        case SYMBOL_TAU:
          return ( "TAU" );

        case SYMBOL_PHI:
          return ( "PHI" );

        // Image names need not match action names: omega uses the small form while SYMBOL_OHM uses
        // the capital form, and SYMBOL_FLUX reuses CAPITAL_PHI.
        case SYMBOL_OMEGA:
          return ( "SMALL_OMEGA" );

        case SYMBOL_DELTA:
          return ( "CAPITAL_DELTA" );

        case SYMBOL_FLUX:
          return ( "CAPITAL_PHI" );

        case SYMBOL_ANGSTROM:
          return ( "ANGSTROM" );

        case SYMBOL_OHM:
          return ( "CAPITAL_OMEGA" );

        case SYMBOL_EMF:
          return ( "EMF" );

        case SYMBOL_LENGTH:
          return ( "SCRIPTL" );

        case SYMBOL_DEGREE:
          return ( "DEGREE" );

        case 5:
          return ( "SQUARE_ROOT" );

        case 6:
          return ( "SQUARED" );

        case 7:
          return ( "POWER" );

        case 8:
          return ( "SUBSCRIPT" );

        case 9:
          return ( "OVER" );

        case 10:
          return ( "SCIENTIFIC" );

        // The convert-units operator is drawn with the arrow image.
        case 11:
          return ( "RTARROW" );

        default:
          return null;
      }
    }


    /**
     * Handle the action requested of this application.
     */
  public void handleAction ( int action )
    {
      // Dispatch is by band, tested in ascending order. Below 1000 the code is an editor command
      // for the current problem, up to 1999 it is an application action, up to 2999 it is a symbol
      // or unit insertion, and everything from 3000 up is read as a recent-file code, so 4001
      // opens list entry 0. After any case that breaks rather than returns, focus goes back to the
      // editor and every registered control is refreshed.
      if ( action < ACTION_BASE )
        document_.currentProblem().doCommand ( action );
      else if ( action < SYMBOL_BASE )
        switch ( action )
        {
          case ACTION_NEW:
            // If the user cancels the discard prompt or a save fails, this return skips
            // focusEditor and update, leaving the old document and the controls as they were.
            if ( !canDiscardCurrentDocument() ) return;
            // The old document is destroyed before its replacement is created. The new one starts
            // with empty paths, and its first problem is shown.
            document_.destroy();
            setDefaultDocument();
            displayCurrentProblem();
            break;

          case ACTION_OPEN:
            doOpenAction();
            break;

          // Samples and custom references are read from pseudo paths rather than through a
          // chooser, and openFile records the pseudo path in hiddenPath_.
          case ACTION_SAMPLE:
            if ( canDiscardCurrentDocument() )
              openFile ( "@SAMPLES" );
            break;

          case ACTION_CUSTOM_REFERENCES:
            if ( canDiscardCurrentDocument() )
              openFile ( "@CUSTOMREFS" );
            break;

          case ACTION_SAVE:
            // Save writes straight to disk only when there is a real path, or when the custom
            // references are open, which save to their pseudo path. Anything else, including an
            // unsaved new document or the samples, goes through Save As; after opening the samples
            // path_ is "" and hiddenPath_ is "@SAMPLES", so Save opens the chooser.
            if ( !StringUtils.compare ( path_, "" ) )
              doSaveAction();
            else
            {
              if ( StringUtils.compare ( hiddenPath_, "@CUSTOMREFS" ) )
                doSaveAction();
              else
                doSaveAsAction();
            }
            break;

          case ACTION_SAVE_AS:
            doSaveAsAction();
            break;

          case ACTION_EXPORT:
            doExport();
            break;

          case ACTION_PAGE_SETUP:
            PrintTasks.getInstance().showSetupDialog();
            break;

          case ACTION_PRINT_PREVIEW:
            PrintTasks.getInstance().showPreviewDialog();
            break;

          case ACTION_PRINT_WITH_DIALOG:
            // The document is printed only when the print dialog returns true.
            if ( PrintTasks.getInstance().showPrintDialog() )
              PrintTasks.getInstance().printDocument ( getDocument() );
            break;

          case ACTION_PRINT_WITHOUT_DIALOG:
            PrintTasks.getInstance().printDocument ( getDocument() );
            break;

          // insert note
          case ACTION_NOTE:
          // The Insert menu codes and the popup codes for notes, tables and figures map to the
          // same editor commands 14, 15 and 16, matching the enabling rule in update.
          case ACTION_CONTEXT_NOTE:
            document_.currentProblem().doCommand ( 14 );
            break;

          // insert table
          case ACTION_TABLE:
          case ACTION_CONTEXT_TABLE:
            document_.currentProblem().doCommand ( 15 );
            break;

          // insert figure
          case ACTION_FIGURE:
          case ACTION_CONTEXT_FIGURE:
            document_.currentProblem().doCommand ( 16 );
            break;

          case ACTION_INSERT_REFERENCE:
            // enteringDialog and leavingDialog bracket the modal dialog so the subclass can
            // prepare and then restore the window. Every file chooser in this class uses the same
            // pairing.
            enteringDialog();
            ReferenceDialogManager.execute();
            leavingDialog();
            break;
          
          case ACTION_PROBLEM_ADD:
            // Returns rather than breaks so that focusEditor does not take focus away from the
            // problem-name field. update is called here because the shared refresh at the end is
            // skipped.
            document_.insertNewProblem();
            displayCurrentProblem();
            update();
            problemNameTextEdit_.focus();
            return;
          
          case ACTION_PROBLEM_PRINT:
            PrintTasks.getInstance().printProblem ( getDocument() );
            break;
          
          case ACTION_PROBLEM_PREVIOUS:
            // The guard makes navigation a no-op at the first or last problem. update then
            // disables the button, because hasPriorProblem is also its enabling test.
            if ( document_.hasPriorProblem() )
            {  
              document_.makePriorProblemCurrent();
              displayCurrentProblem();
            }
            break;
          
          case ACTION_PROBLEM_NEXT:
            if ( document_.hasNextProblem() )
            {  
              document_.makeNextProblemCurrent();
              displayCurrentProblem();
            }
            break;
          
          case ACTION_PROBLEM_MANAGE:
            ManageProblemsDialogManager.execute();
            break;           
                    
          case ACTION_DELETE:
            // Delete is forwarded as editor command 17 rather than under its own code, which lies
            // in the application band.
            document_.currentProblem().doCommand ( 17 );  // delete command
            break;

          case ACTION_TERMINATE:
            // An unmodified document is closed at once. Otherwise answer 1 saves by the same path
            // rule as the Save action and aborts the exit if that save fails, answer 3 aborts, and
            // any other answer, such as 2 (discard), falls through to close without saving.
            if ( document_.isModified() )
              switch ( DiscardDialogManager.execute() )
              {
                case 1:  // save
                  if ( !StringUtils.compare ( path_, "" ) )
                  {
                    if ( !doSaveAction() ) return;
                  }
                  else
                    if ( StringUtils.compare ( hiddenPath_, "@CUSTOMREFS" ) )
                    {
                      if ( !doSaveAction() ) return;
                    }
                    else
                      if ( !doSaveAsAction() ) return;
                  break;
                case 3:  // cancel
                  return;
              }
            document_.destroy();
            // Returns after terminate, so no focus change or update is attempted on the destroyed
            // document.
            terminate();
            return;
        }

      else if ( action < MENU_BASE )
        switch ( action )
        {
          case SYMBOL_ALPHA:
            // Each symbol is sent as one character code through doKeystroke, the same route as a
            // typed key.
            document_.currentProblem().doKeystroke ( 945 );
            break;

          case SYMBOL_GAMMA:
            document_.currentProblem().doKeystroke ( 947 );
            break;

          case SYMBOL_EPSILON:
            document_.currentProblem().doKeystroke ( 949 );
            break;

          case SYMBOL_THETA:
            document_.currentProblem().doKeystroke ( 952 );
            break;

          case SYMBOL_LAMBDA:
            document_.currentProblem().doKeystroke ( 955 );
            break;

          case SYMBOL_MU:
            document_.currentProblem().doKeystroke ( 956 );
            break;

          case SYMBOL_PI:
            document_.currentProblem().doKeystroke ( 960 );
            break;

          case SYMBOL_RHO:
            document_.currentProblem().doKeystroke ( 961 );
            break;

          case SYMBOL_TAU:
            document_.currentProblem().doKeystroke ( 964 );
            break;

          case SYMBOL_PHI:
            document_.currentProblem().doKeystroke ( 966 );
            break;

          case SYMBOL_OMEGA:
            document_.currentProblem().doKeystroke ( 969 );
            break;

          case SYMBOL_DELTA:
            document_.currentProblem().doKeystroke ( 8710 );
            break;

          case SYMBOL_FLUX:
            document_.currentProblem().doKeystroke ( 934 );
            break;

          case SYMBOL_ANGSTROM:
            document_.currentProblem().doKeystroke ( 197 );
            break;

          case SYMBOL_OHM:
            // SYMBOL_OHM and UNITS_OHM send the same character code, 8486, which getPrompt also
            // appends to the Ohm unit label.
            document_.currentProblem().doKeystroke ( 8486 );
            break;

          case UNITS_OHM:
            document_.currentProblem().doKeystroke ( 8486 );
            break;

          case SYMBOL_EMF:
            document_.currentProblem().doKeystroke ( 8496 );
            break;

          case SYMBOL_LENGTH:
            document_.currentProblem().doKeystroke ( 8467 );
            break;

          case SYMBOL_DEGREE:
            document_.currentProblem().doKeystroke ( 176 );
            break;

          case UNITS_AMPERE:
            // A unit whose symbol is one character goes in as a keystroke. Multi-letter symbols
            // such as Bq are inserted as an Exchange holding the text.
            document_.currentProblem().doKeystroke ( 'A' );
            break;

          case UNITS_BECQUEREL:
          {
            // The Exchange is built for this one insert and destroyed straight after, so each
            // choice creates a fresh one.
            Exchange exchange = new Exchange ( "Bq" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_COULOMB:
            document_.currentProblem().doKeystroke ( 'C' );
            break;

          case UNITS_CANDELA:
          {
            Exchange exchange = new Exchange ( "cd" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_FARAD:
            document_.currentProblem().doKeystroke ( 'F' );
            break;

          case UNITS_GRAY:
          {
            Exchange exchange = new Exchange ( "Gy" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_HENRY:
            document_.currentProblem().doKeystroke ( 'H' );
            break;

          case UNITS_HERTZ:
          {
            Exchange exchange = new Exchange ( "Hz" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_JOULE:
            document_.currentProblem().doKeystroke ( 'J' );
            break;

          case UNITS_KELVIN:
            document_.currentProblem().doKeystroke ( 'K' );
            break;

          case UNITS_KILOGRAM:
          {
            Exchange exchange = new Exchange ( "kg" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_LUMEN:
          {
            Exchange exchange = new Exchange ( "lm" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_LUX:
          {
            Exchange exchange = new Exchange ( "lx" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_METER:
            document_.currentProblem().doKeystroke ( 'm' );
            break;

          case UNITS_MOLE:
          {
            Exchange exchange = new Exchange ( "mol" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_NEWTON:
            document_.currentProblem().doKeystroke ( 'N' );
            break;

          case UNITS_PASCAL:
          {
            Exchange exchange = new Exchange ( "Pa" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_RADIAN:
          {
            Exchange exchange = new Exchange ( "rad" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_SIEMENS:
            document_.currentProblem().doKeystroke ( 'S' );
            break;

          case UNITS_SECOND:
            document_.currentProblem().doKeystroke ( 's' );
            break;

          case UNITS_STERADIAN:
          {
            Exchange exchange = new Exchange ( "sr" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_SIEVERT:
          {
            Exchange exchange = new Exchange ( "Sv" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

          case UNITS_TESLA:
            document_.currentProblem().doKeystroke ( 'T' );
            break;

          case UNITS_VOLT:
            document_.currentProblem().doKeystroke ( 'V' );
            break;

          case UNITS_WATT:
            document_.currentProblem().doKeystroke ( 'W' );
            break;

          case UNITS_WEBER:
          {
            Exchange exchange = new Exchange ( "Wb" );
            document_.currentProblem().doInsert ( exchange );
            exchange.destroy();
            break;
          }

        }
      else
        doMRUOpen ( MRUManager.getMRUs().getString ( action - MRU_BASE - 1 ) );
      // Reached after every case that breaks, including recent-file opens. Focus returns to the
      // editor before update, so the controls reflect whichever document and problem are now
      // current.
      focusEditor();
      update();
    }


  /**
   * Refreshes every registered control from the current document and problem: first enabling by
   * band, then the window title, then the checked state of the mark-as-solution toggles. It is
   * static so other classes can call it, but it needs the instance set by the constructor and a
   * document from setup.
   */
  public static void update()
    {
      for ( int i = 0; i < updateControlList_.size(); i++ )
      {
        QActionControl control =
          (QActionControl)updateControlList_.getElement ( i );
        int code = control.getActionIndex();
        // Editor commands ask the problem directly with the same code. Every symbol and unit code
        // shares the one answer from isSymbolEnabled.
        if ( code < ACTION_BASE )
          control.setEnabled ( document_.currentProblem().isCommandEnabled ( code ) );
        else if ( ( code >= SYMBOL_BASE ) && ( code < MENU_BASE ) )
          control.setEnabled ( document_.currentProblem().isSymbolEnabled() );
        else
          switch ( code )
          {
            case ACTION_SAVE:
              // Save is enabled only while the document reports itself modified.
              control.setEnabled ( document_.isModified() );
              break;

            case ACTION_NOTE:
            case ACTION_CONTEXT_NOTE:
              control.setEnabled ( document_.currentProblem().isCommandEnabled ( 14 ) );
              break;

            case ACTION_TABLE:
            case ACTION_CONTEXT_TABLE:
              control.setEnabled ( document_.currentProblem().isCommandEnabled ( 15 ) );
              break;

            case ACTION_FIGURE:
            case ACTION_CONTEXT_FIGURE:
              control.setEnabled ( document_.currentProblem().isCommandEnabled ( 16 ) );
              break;

            // Codes with no case here, such as New, Open and the recent files, keep the state they
            // were created with.
            case ACTION_INSERT_REFERENCE:
              control.setEnabled ( document_.currentProblem().isCommandEnabled ( code ) );
              break;
              
            case ACTION_PROBLEM_PREVIOUS:
              control.setEnabled ( document_.hasPriorProblem() );
              break;
              
            case ACTION_PROBLEM_NEXT:
              control.setEnabled ( document_.hasNextProblem() );
              break;
          }
      }

    // The title is rewritten on every update, so a name changed by Save As or export appears after
    // the next refresh.
    instance_.setDocNameInTitle ( document_.getDocumentName() );

    // 57 is the mark as solution toggle
    for ( int i = 0; i < toggleList_.size(); i++ )
    {
      QToggleControl toggleControl =
        (QToggleControl)toggleList_.getElement ( i );
      int code = toggleControl.getActionIndex();
      // A toggle is checked only when the command is enabled and its state is on, so a disabled
      // command always shows unchecked.
      if ( code == 57 )
        toggleControl.setState (
          document_.currentProblem().isCommandEnabled ( 57 ) &&
          document_.currentProblem().getCommandToggleState ( 57 ) );
    }
  }


  public void displayCurrentProblem()
    {
      // Keeps the name field and the problem panel in step, and is called whenever the current
      // problem or document changes. Both need setup to have run, because the name field is
      // created there.
      Problem problem = document_.currentProblem();
      problemNameTextEdit_.setText ( problem.getName() );
      displayProblem ( problem );
    }


    /**
     * Get the current <code>Document</code>.
     */
  public static Document getDocument()
    { return document_; }


    /**
     * Register the given <code>QActionControl</code> to participate when update is
     * sent to the MainWindowManager instance.  Only controls registered while the
     * main window is being set up are kept.
     */
  static void registerForUpdate ( QActionControl control )
    { if ( isMainWindowSetupActive_ ) updateControlList_.push ( control ); }


    /**
     * Open the file at the given path selected as an MRU menu choice.
     */
  private void doMRUOpen ( String path )
    {
      // A recent file replaces the document only after the discard check passes; openFile itself
      // never prompts.
      if ( !canDiscardCurrentDocument() ) return;
      openFile ( path );
    }


    /**
     * Open a file.  With or without warning, depending on the state of the current
     * <code>Document</code>, display the FileChooser dialog.  If a file is
     * selected, open it as the current <code>Document</code> for the application.
     * Any <code>Document</code> open at the time is first discarded.
     */
  private void doOpenAction()
    {
      // The discard check comes before the chooser, so cancelling it means the dialog is never
      // shown.
      if ( !canDiscardCurrentDocument() ) return;
      enteringDialog();
      FileChooserDialogManager dialogManager =
        FileChooserDialogManager.getInstance();
      if ( dialogManager.showOpenDialog() == 201 )  // approved
      {
        String path = dialogManager.getPath();
        // The check looks only at the end of the string. "lab3" becomes "lab3.eqtr", while
        // "lab3.eqtr" is kept as it is.
        if ( !StringUtils.finishesWith ( path, ".eqtr" ) )
          path = path + ".eqtr";
        // The chooser keeps the path only when the read succeeds; on failure its path is set to
        // "".
        if ( openFile ( path ) )
          dialogManager.setPath ( path );
        else
          dialogManager.setPath ( "" );
      }
      // Reached whether or not the dialog was approved, so every enteringDialog here has its
      // matching leavingDialog.
      leavingDialog();
    }


    /**
     * Open the indicated file.
     */
  public boolean openFile ( String hiddenPathArg )
    {
      XmlDocumentReader reader = XmlDocumentReader.getInstance();
      // The reader's result selects the outcome: 0 replaces the document, 1 is an unreadable file
      // and 2 is a file from a newer version. Any other value returns false with no message. The
      // method returns true only when the current document was replaced.
      switch ( reader.read ( hiddenPathArg ) )
      {
        case 0:  // read succeeded
          // The old document is destroyed only after a successful read, so a failed open leaves
          // the current one untouched. The reader is then passed to the new Document to build it.
          document_.destroy();
          document_ = new Document ( reader );
          // Both paths are cleared and then exactly one is set: a pseudo path goes to hiddenPath_,
          // while a real path goes to path_ and to the recent-files list. Opening "@SAMPLES"
          // leaves path_ "" and hiddenPath_ "@SAMPLES", so a later Save asks for a file name.
          path_ = "";
          hiddenPath_ = "";
          if ( StringUtils.compare ( hiddenPathArg, "@SAMPLES" ) )
          {
            document_.setDocumentName ( SAMPLES_NAME );
            hiddenPath_ = hiddenPathArg;
          }
          else
          if ( StringUtils.compare ( hiddenPathArg, "@CUSTOMREFS" ) )
          {
            document_.setDocumentName ( CUSTOM_REFERENCES_NAME );
            hiddenPath_ = hiddenPathArg;
          }
          else
          {
            // For a real file the whole path becomes the document name. Save As later replaces it
            // with the file name alone.
            document_.setDocumentName ( hiddenPathArg );
            path_ = hiddenPathArg;
            MRUManager.opened ( hiddenPathArg );
          }
          setDocNameInTitle ( document_.getDocumentName() );
          displayCurrentProblem();
          return true;

        case 1:  // file could not be read
          // An unreadable custom references file is not reported. An empty default document takes
          // its place, under the custom references name and pseudo path, so a later Save writes to
          // that pseudo path.
          if ( StringUtils.compare ( hiddenPathArg, "@CUSTOMREFS" ) )
          {
            document_.destroy();
            setDefaultDocument();
            document_.setDocumentName ( CUSTOM_REFERENCES_NAME );
            path_ = "";
            hiddenPath_ = hiddenPathArg;
            displayCurrentProblem();
            return true;
          }
          else
          {
            MessageDialogManager.execute ( "Unable to read file " + hiddenPathArg,
              "Equator File Read Error", 3 );
            // The path is reported as failed to the recent-files manager. The current document and
            // both paths stay unchanged.
            MRUManager.failed ( hiddenPathArg );
            return false;
          }

        case 2:  // file from a newer version
          MessageDialogManager.execute (
            "This file was created by a newer version of Equator.",
            "Equator File Read Error", 3 );
          // Same handling as an unreadable file: a message is shown, the path is reported as
          // failed, and the current document is kept.
          MRUManager.failed ( hiddenPathArg );
          return false;

        default:
          return false;
      }
    }


    /**
     * If the current <code>Document</code> has been modified, give a warning of
     * the discard consequence if it is not saved, and take the users guidance on
     * the matter.  This method first saves the document if the user elects to do
     * so.  If the save succeeds or if the user elects not to save the document,
     * this method returns <code>true</code>.  If the user cancels or the save
     * fails, the method returns <code>false</code>.
     */
  public boolean canDiscardCurrentDocument()
    {
      // An unmodified document can always be replaced, with no prompt.
      if ( !document_.isModified() )
        return true;
      // document is modified if you get below this line
      switch ( DiscardDialogManager.execute() )
      {
        case 1:  // save
          // Choosing save writes the custom references straight to their pseudo path. Any other
          // document goes through Save As, even one with a real path, so the user picks the
          // target.
          if ( StringUtils.compare ( hiddenPath_, "@CUSTOMREFS" ) )
            return doSaveAction();
          return doSaveAsAction();

        case 2:  // discard
          return true;

        case 3:  // cancel
          return false;

        // Any dialog answer other than 1, 2 or 3 is treated like cancel.
        default:
          return false;
      }
    }


    /**
     * Display the <code>FileChooser</code> dialog, and when an existing path or new
     * path is defined, save the current <code>Document</code> to that path.  This
     * will overwrite any existing file that had the given name.  Returns true if the
     * save was successful.
     */
  private boolean doSaveAsAction()
    {
      enteringDialog();
      boolean succeeded = false;
      FileChooserDialogManager dialogManager =
        FileChooserDialogManager.getInstance();
      // The chooser is primed with the current real path, which is "" for a new document or a
      // built-in file.
      dialogManager.setPath ( path_ );
      if ( dialogManager.showSaveAsDialog() == 201 )  // approved
      {
        XmlDocumentWriter writer = XmlDocumentWriter.getInstance();
        // The writer is opened first, and if that fails the short-circuit || skips the save.
        // Either failure shows the same message and leaves the path and name unchanged.
        if ( !writer.open ( dialogManager.getPath() ) ||
             !document_.save ( writer ) )
          MessageDialogManager.execute (
            "An error occurred while attempting to write file " +
            dialogManager.getPath(), "File Write Error", 3 );
        else
        {
          // Only a successful write adopts the new path, sets the document name to the file-name
          // part and adds the path to the recent files. hiddenPath_ is left as it was, but
          // doSaveAction prefers path_ once it is set.
          path_ = dialogManager.getPath();
          document_.setDocumentName ( dialogManager.getFilename() );
          MRUManager.opened ( dialogManager.getPath() );
          succeeded = true;
        }
      }
      // Reached on every route, so the dialog bracket always closes before the result is returned.
      leavingDialog();
      return succeeded;
    }


    /**
     * Save the current <code>Document</code> to the path loaded when it was opened,
     * or if it has no such path, to its hidden path.  This overwrites any existing
     * file that had the given name.  Returns true when the save is successful.
     */
  private boolean doSaveAction()
    {
      // Shows no dialog: the target is path_ when it is set, otherwise hiddenPath_. Callers in
      // this class reach here only with a real path or with "@CUSTOMREFS" as the hidden path.
      boolean succeeded = false;
      XmlDocumentWriter writer = XmlDocumentWriter.getInstance();
      String path = "";
      if ( !StringUtils.compare ( path_, "" ) )
        path = path_;
      else
        path = hiddenPath_;
      // Returns true on success. The document name and both paths are never changed here.
      if ( !writer.open ( path ) || !document_.save ( writer ) )
        MessageDialogManager.execute (
          "An error occurred while attempting to write file " + path,
          "File Write Error", 3 );
      else
        succeeded = true;
      return succeeded;
    }


    /**
     * Display the <code>FileChooser</code> dialog, and when an existing path or new
     * path is defined, export the current <code>Document</code> to that path.  This
     * will overwrite any existing file that had the given name.
     */
  private void doExport()
    {
      enteringDialog();
      FileChooserDialogManager dialogManager =
        FileChooserDialogManager.getInstance();
      // Suggests an export name from the real path. "/w/lab3.eqtr" loses its five-character
      // ".eqtr" to give "/w/lab3", a trailing "." would also be dropped, and ".odt" is appended to
      // give "/w/lab3.odt". With no real path the chooser is left at whatever path it already had.
      String path = path_;
      if ( path.length() > 0 )
      {
        if ( StringUtils.finishesWith ( path, ".eqtr" ) )
          path = StringUtils.substr ( path, 0, path.length() - "eqtr".length() - 1 );
        if ( StringUtils.finishesWith ( path, "." ) )
          path = StringUtils.substr ( path, 0, path.length() - 1 );
        path = path + ".odt";
        dialogManager.setPath ( path );
      }
      if ( dialogManager.showExportDialog() == 201 )  // approved
      {
        path = dialogManager.getPath();
        Exporter exporter = new Exporter();
        // Exporter writes the document to the chosen path. On failure a message is shown and the
        // paths and name stay unchanged.
        if ( !exporter.go ( path, document_ ) )
          MessageDialogManager.execute (
            "An error occurred while attempting to write file " + path,
            "File Write Error", 3 );
        else
        {
          // A document with no real path gets one derived from the export name: the last four
          // characters are dropped and ".eqtr" is added, so "/w/lab3.odt" gives "/w/lab3.eqtr".
          // Nothing is written to that path here, but the next Save writes there without asking.
          if ( path_.length() == 0 )
          {
            path_ = StringUtils.substr ( path, 0, path.length() - "odt".length() - 1 );
            path_ = path_ + ".eqtr";
          }
          // The chooser is reset to the document path before its file name is taken as the
          // document name.
          dialogManager.setPath ( path_ );
          document_.setDocumentName ( dialogManager.getFilename() );
        }
      }
      // Runs whether or not the export was approved.
      leavingDialog();
    }


    /**
     * Create the default new <code>Document</code>.
     */
  private void setDefaultDocument()
    {
      // Creates a fresh document and clears both paths, but does not destroy the previous document
      // or display the new one. Callers destroy the old document first and call
      // displayCurrentProblem themselves where needed.
      document_ = new Document();
      document_.setDocumentName ( "Unnamed Document" );
      path_ = "";
      hiddenPath_ = "";
    }


    /**
     * Get the Problem NameTextEdit control so that it can be focused from another
     * class.
     */
  public static QTaskTextEdit getProblemNameTextEdit()
    {
      // Null until setup has added the field to the task area.
      return problemNameTextEdit_;
    }
  
  
    /**
     * Gets the current problem as a <code>Problem</code> object.
     */
  public Problem getCurrentProblem()
    {
      // The same problem that handleAction and update work on. Calling this before setup has
      // created a document throws a NullPointerException.
      return ( document_.currentProblem() );
    }

}
