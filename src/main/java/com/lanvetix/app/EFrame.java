package com.lanvetix.app;

import com.lanvetix.platform.ImageLoader;
import com.lanvetix.q.control.ApplicationClipboard;
import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.gui.MRUManager;
import com.lanvetix.q.gui.MainWindowManager;
import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.gui.QActionControl;
import com.lanvetix.q.gui.QMenu;
import com.lanvetix.q.gui.QMenuBar;
import com.lanvetix.q.gui.QTaskArea;
import com.lanvetix.q.gui.QTaskTextEdit;
import com.lanvetix.q.gui.QToggleControl;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class EFrame extends JFrame
{
    private static final String OPEN_STRING = "Open...";

    //--- Initial size ---
    private static final int INITIAL_X = 150;
    private static final int INITIAL_Y =  70;
    private static final int INITIAL_WIDTH  = 540;
    private static final int INITIAL_HEIGHT = 430;

    //---------------
    // Public Static
    //---------------
    static public EFrame getInstance()
    {
        return instance_;

    } // getInstance

    static public Problem getProblem()
    {
        return problem_;

    } // getProblem

    static EControl getControl()
    {
        return control_;

    } // getControl

    public static JPanel getViewport()
    {
        return panel_;

    } // getViewport

    static void activate()
    {
        //===================================================================
        // Makes the application frame visible again.
        //===================================================================
        instance_.setVisible( true );

    } // activate

    static void updateControlHeight()
    {
        //===================================================================
        // This method is used for synchronizing control and viewport size.
        //===================================================================
        control_.setSize( panel_.getWidth(), problem_.getHeight() );
	// The control takes the viewport's width and the problem's full height, and the scrollbar is
	// then reset to the new range.
	updateScrollbar();

    } // updateControlHeight

    static void setScrollPos( int pos )
    {
        //=========================================================================
        // Resets the scroll pos of the scrollbar and the control.
        //=========================================================================
	scrollBar_.setValue( pos );
        // The control sits inside a null-layout panel and scrolls by being shifted upward. A
        // scroll position of 120 places its top at y = -120.
        control_.setLocation( 0, -pos );

    } // setScrollPos

    //================================
    // Static Private Utility Methods
    //================================
    private static void doViewportResize()
    {
        // A resize can arrive before any problem has been displayed.
        if ( problem_ != null)
	{
	    problem_.setViewportSize( panel_.getWidth(), panel_.getHeight() );
	}

    } // doViewportResize

    private static void updateScrollbar()
    {
        //=====================================================================
        // This method is called after any operation that changes the viewport
        // size or the control size.
        //=====================================================================
	scrollBar_.setValues( problem_.getScrollPos(), problem_.getViewportHeight(), 0, problem_.getHeight() );
   
    } // updateScrollbar

    //--- Constructor ---
    public EFrame()
    {
	// The manager and menu wrappers reach the frame and manager through these statics during
	// setup. instance_ and manager_ must therefore be assigned before any menu or task area object
	// is created.
	instance_ = this;
	manager_ = new EMainWindowManager();

        //=====================================================================
        // Position frame on screen at the specified location with default size
        // and minimum size as specified above.
        //=====================================================================
	setLocation( INITIAL_X, INITIAL_Y );
        Dimension size = new Dimension( INITIAL_WIDTH, INITIAL_HEIGHT );
	setSize( size );
        setMinimumSize( size );

	//--- Set up layout ---
        getContentPane().setLayout( new BorderLayout() );

	//--- Remove tabbing focus traversal ---
	KeyboardFocusManager kfm =
	    KeyboardFocusManager.getCurrentKeyboardFocusManager();
	// Emptying the default traversal key sets stops Tab and Shift+Tab from moving focus. Key
	// listeners, such as the one on the name field that hands focus back to the editor, then
	// receive them as normal key presses. The change applies to every component using the
	// defaults.
	kfm.setDefaultFocusTraversalKeys
	( 
	    KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
	    Collections.EMPTY_SET
	);
	kfm.setDefaultFocusTraversalKeys
	( 
	    KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
	    Collections.EMPTY_SET
	);

        //--- We'll catch the close and handle it ---
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        //=============================================================
        // Set up menu, task area, and popup menu.  Then register them
        // with the window manager and tell the manager to set itself
        // up.  After setup, destruct the interface objects.
        //=============================================================
	PMenuBar menuBar       = new PMenuBar();
	PTaskArea taskArea     = new PTaskArea();
	PPopupMenu popUpMenu   = new PPopupMenu();
	manager_.setup( menuBar, taskArea, popUpMenu );

	// Add menu listener to last menu.
	// This code is executed BEFORE the specific menu listeners below
	// are constructed.
	int numMenus = menuBar.menuBar_.getMenuCount();
	menuBar.menuBar_.getMenu(numMenus - 1).addMenuListener(
	    new MenuListener()
	    {
		public void menuCanceled( MenuEvent event ) {}
		public void menuDeselected( MenuEvent event ) {}
		
		public void menuSelected( MenuEvent event )
		{
		    SlideShow.isUserActionBlocked();
		}
	    }
	);

	//========================================================================
	// Find MRU handling point in File Menu (below the Open menu item).
	// Insert submenu for MRU list there.
	//========================================================================
	JMenu fileMenu = menuBar.menuBar_.getMenu( 0 );
	// The Open Recent submenu goes directly after the first item whose text matches "Open..."
	// ignoring case. Without a match there is no submenu.
	for ( int i = 0; i < fileMenu.getItemCount(); i++ )
	{
	    JMenuItem menuItem = fileMenu.getItem( i );
	    if ( !menuItem.getText().equalsIgnoreCase( OPEN_STRING ) )
	    {
	        continue;
	    }

	    openRecentMenu_ = new JMenu( "Open Recent" );
	    fileMenu.add( openRecentMenu_, i + 1);

	    JSeparator sep = new JSeparator();
	    openRecentMenu_.add( sep );

	    clearMenu_ = new JMenuItem( "Clear Menu" );
	    clearMenu_.setEnabled( false );
	    clearMenu_.addActionListener
	    (
		new ActionListener()
		{
		    public void actionPerformed( ActionEvent event )
		    {	
			manager_.clearRecentMenu();
		    }

		} // end ActionListener
	    );
	    openRecentMenu_.add( clearMenu_ );

	    break;
	    
	} // for i

	//========================================================================
	// For each menu in the menu bar except the last, blank it when a user
	// action is blocked and rebuild it otherwise.
	//========================================================================
	for ( int menuIndex = 0; menuIndex < numMenus - 1; menuIndex++ )
	{
	    final JMenu menu = menuBar.menuBar_.getMenu( menuIndex );
	    final int itemCount = menu.getItemCount();
            // The snapshot is taken after the Open Recent submenu has been inserted, so a rebuilt
            // File menu still contains it. JMenu.getItem returns null for separators, which is why
            // null entries are rebuilt as separators below.
            final JMenuItem[] originalItems = new JMenuItem[ itemCount ];

            for ( int item = 0; item < itemCount; item++ )
	    {
                originalItems[ item ] = menu.getItem( item );
	    }

            menu.addMenuListener(
	        new MenuListener()
	        {
                    public void menuCanceled( MenuEvent event ) {}
                    public void menuDeselected( MenuEvent event ) {}
		
		    public void menuSelected( MenuEvent event )
		    {
			if ( SlideShow.isUserActionBlocked() )
			{
			    if ( menu.getItemCount() != 0 )
			    {
				// While user actions are blocked, the menu opens empty. It is restored from the
				// snapshot the first time it opens after unblocking.
				menu.removeAll();
			    }
			}
			else
			{
			    if ( menu.getItemCount() == 0 )
			    {
				// Rebuild menu
				for ( int item = 0; item < itemCount; item++ )
				{
				    JMenuItem menuItem = originalItems[ item ];
				    if ( menuItem != null )
				    {
					menu.add( originalItems[ item ] );
				    }
				    else
				    {
					menu.addSeparator();
				    }
				}
			    }

			    // The recent-file list is refreshed each time the File menu opens unblocked, after
			    // any rebuild, so the submenu is already present.
			    if ( menu == fileMenu )
			    {
				manager_.handleMRU();
			    }
			}
		    }

		} // end MenuListener
	    );

	} // end menu for

	//--- Set menu in frame ---
	setJMenuBar( menuBar.menuBar_ );

	//--- Place component in north panel of frame ---
	Container contentPane = getContentPane();
	contentPane.add( taskArea.jOuterPanel_, BorderLayout.NORTH );

	//--- Destroy io objects ---
	menuBar.destroy();
	taskArea.destroy();

	//--- Create viewport panel ---
	panel_ = new JPanel();
	// A null layout keeps the control at the size and location set explicitly here.
	panel_.setLayout( null );
	panel_.setBackground( Color.white );
	contentPane.add( panel_ );

	//--- Vertical scrollbar ---
	scrollBar_ = new JScrollBar();

	//--- Box in bottom right corner of screen to fill space ---
	JPanel box = new JPanel()
	{
	    public Dimension getPreferredSize()
	    {
		// This fills the corner below the scrollbar at a fixed 15 by 15 pixels.
		return new Dimension( 15, 15 );	
	    }
	};

	//--- Add components to panel ---
	JPanel jPanel = new JPanel();
	jPanel.setLayout( new BorderLayout() );
	jPanel.add( scrollBar_ );
	jPanel.add( box, BorderLayout.SOUTH );
	contentPane.add( jPanel, BorderLayout.EAST );

	//--- Create control ---
	control_ = new EControl( popUpMenu.menu_ );
	popUpMenu.destroy();

	//=========================================
	// Add control to panel and set background.
	//=========================================
	control_.setBackground( Color.white );
	panel_.add( control_ );

	//--- Set up frame listeners ---
	addWindowListener
	(
	    new WindowAdapter()
	    {
		public void windowActivated( WindowEvent event )
		{
		    // Activation pulls the system clipboard in before menus are updated, so paste
		    // availability reflects text copied in other programs. Deactivation pushes it back
		    // out.
		    getSystemClipboardString();
                    MainWindowManager.update();

                    control_.isWindowActive_ = true;

		    control_.updateControlActive();

                    SlideShow.clearHoldingUntilAppFocusRegained();
		}
		
		public void windowDeactivated( WindowEvent event )
		{
		    setSystemClipboardString();
		    control_.isWindowActive_ = false;
		    control_.updateControlActive();
		}

		public void windowClosing( WindowEvent event )
		{
		    // Closing is routed through the manager's action handling. Because the frame's default
		    // close operation is disabled, the window closes only if that handler terminates.
		    manager_.handleAction( 1001 );
		}

	    }
	);

        //--- Event handler for resizing ---
	addComponentListener
	(
            new ComponentAdapter()
            {
                //--- Called after resizing operation ---
                public void componentResized( ComponentEvent event )
                {
                    doViewportResize();
                }

            }
        );

        //--- Event handler for scrollbar adjustments ---
        scrollBar_.addAdjustmentListener
        (
            new AdjustmentListener()
	    {
	        public void adjustmentValueChanged( AdjustmentEvent event )
	        {
	            problem_.setScrollPos( event.getValue() );
                    control_.setLocation( 0, -event.getValue() );
		}

	    }
        );

	//--- Add wheel listener ---
	control_.addMouseWheelListener
        (
            new MouseWheelListener()
            {
                public void mouseWheelMoved ( MouseWheelEvent event )
                {
                    if ( event.getWheelRotation() != 0 )
                    {
                        final int WIDTH_OF_SCROLL = 1;
                        // The notch count is passed through unchanged. Negative values scroll up,
                        // and positive values scroll down.
                        problem_.doScrollWheel( event.getWheelRotation() * WIDTH_OF_SCROLL );
                    }
                }
            }
        );

	//--- Show frame ---
        setVisible( true );

	//--- Mainwindow manager setup completion ---
	manager_.displayCurrentProblem();
	manager_.focusEditor();

    } // constructor

    //--- Member Data ---
    private static EFrame             instance_;
    private static Problem            problem_;
    private static EControl           control_;
    private static EMainWindowManager manager_;
    private static JPanel             panel_;
    private static JScrollBar         scrollBar_;

    private static JMenu     openRecentMenu_;
    private static JMenuItem clearMenu_;
    private static List      MRUList_ = null;

    //--- Main window manager extension class ---
    private static class EMainWindowManager extends MainWindowManager
    {
        //--- Set document name in window title ---
        public void setDocNameInTitle( String name )
        {
            EFrame.instance_.setTitle( name );
	}

        public void displayProblem( Problem problem )
        {
            // The manager may ask to display a problem while the control does not exist yet,
            // during setup. Such requests are dropped, and the constructor displays the current
            // problem once everything is built.
            if ( control_ == null )
	    {
		return;
	    }

            //=====================================================================
            //--- Detach display, then make sure viewport, scroll pos, style and
            //--- scrollbar are correct for the new problem ---
            //=====================================================================
	    control_.isDisplayAttached_ = false;
	    control_.updateControlActive();

            problem_ = problem;
	    EFrame.doViewportResize();
            EFrame.setScrollPos( problem_.getScrollPos() );
            problem_.setStyle( StyleManager.getInstance().getStyle() );
	    EFrame.updateScrollbar();
 
            //=====================================================================
            //---              Turn display attach on
            //=====================================================================
	    control_.isDisplayAttached_ = true;
	    control_.updateControlActive();

            //=====================================================================
            // First repaint and then request focus.
            //=====================================================================
	    control_.repaint();
	    focusEditor();
	    update();

	} // displayProblem

        public void focusEditor()
	{
            control_.requestFocusInWindow();
	}

        //--- Application shutdown ---
        public void terminate()
	{
	    // The application clipboard is pushed out before exit, so copied text survives the
	    // process.
	    EFrame.setSystemClipboardString();
	    System.exit( 0 );
        }

	//--- Dialog management functions ---
        public void enteringDialog()
	{
	    // Dialogs get the application's clipboard text, and any change they make is read back when
	    // they close.
	    EFrame.setSystemClipboardString();
	}

        public void leavingDialog()
	{
	    EFrame.getSystemClipboardString();
	}

	public void handleMRU()
	{
	    //=========================================================
	    // Remove all children of the MRU menu except the original.
	    //=========================================================
            while ( EFrame.openRecentMenu_.getItemCount() != 1 )
	    {
                EFrame.openRecentMenu_.remove( 0 );
	    }

	    //=========================================
	    // Destroy any elements from prior building.
	    //=========================================
	    if ( EFrame.MRUList_ != null )
	    {
		EFrame.MRUList_.destroyAllElements();
		EFrame.MRUList_.destroy();
		EFrame.MRUList_ = null;
		EFrame.clearMenu_.setEnabled( false );
	    }

	    //=============================================================================
	    // Get MRU actions and return if no MRU projects.
	    // Otherwise, enable clear menu item, add separator.
	    // Iterate through actions list and create menu items with MRUProject
	    // prompt (full path name) placed in the dynamic menu.
	    // MRUList must be built to contain PMenuItems so that items can be removed
	    // between MRU updates.
	    //=============================================================================
            IntArray actionsArray = getMRUActions();
	    // With no recent actions the submenu keeps only "Clear Menu". It stays disabled, because
	    // it is disabled at setup and again whenever an earlier list is torn down.
	    if ( actionsArray == null ) return;

            EFrame.clearMenu_.setEnabled( true );
	    EFrame.openRecentMenu_.add( new JSeparator(), 0 );

	    EFrame.MRUList_ = new List();

            // Actions are walked from last to first, and each one is inserted at index 0. The menu
            // therefore ends up in array order. For example, [a, b, c] is inserted as c, b, a and
            // reads a, b, c, then the separator, then Clear Menu.
            for ( int i = actionsArray.size() - 1; i >= 0; i-- )
	    {
		int action = actionsArray.getElement( i );

		PMenuItem menuItem      = new PMenuItem( action );

                //=========================================================================
                // Get full path name from prompt of menu item.  Set menu item prompt to
                // the prompt lacking the directory name.
                //=========================================================================
                String fullPathName     = menuItem.menuItem_.getText();
                // The item prompt is treated as a full path, and only its last segment is shown.
                // For example, "dir/sub/notes.eq" is displayed as "notes.eq".
                String fileName         = new File( fullPathName ).getName();
                menuItem.menuItem_.setText( fileName );

                // Push new pmenu item here onto a list
                EFrame.MRUList_.pushToBottom( menuItem );

                // Add the menu item to dynamic menu here
                EFrame.openRecentMenu_.add( menuItem.menuItem_, 0 );

	    } // for

            actionsArray.destroy();

	}

	public void clearRecentMenu()
	{
	    MRUManager.clear();
	}

    } // EMainWindowManager

    private static class MyActionListener implements ActionListener
    {
	private int actionIndex_;

	//--- Constructor ---
	MyActionListener( int actionIndex )
	{
	    actionIndex_ = actionIndex;

	} // constructor

	//--- Callback ---
	public void actionPerformed( ActionEvent event )
	{
	    // Every menu, popup and button action is ignored while user actions are blocked.
	    if ( SlideShow.isUserActionBlocked() )
	    {
		return;
	    }

	    //=========================================================================
	    // If name text edit has focus, then handle cut, copy, paste, and select all
            // here.
	    //=========================================================================
	    if ( problemNameTextField_.hasFocus() )
	    {
		switch ( actionIndex_ )
		{
		    case 0:
			
			problemNameTextField_.cut();
			return;
			
		    case 1:
			
			problemNameTextField_.copy();
			return;
			
		    case 2:
			
			problemNameTextField_.paste();
			return;

		    case 55:

			problemNameTextField_.selectAll();
			return;

		} // switch

	    } // if

	    MainWindowManager.getInstance().handleAction( actionIndex_ );

	} // actionPerformed

    } // MyActionListener

    private static class MyDocumentListener implements DocumentListener
    {
	//--- Constructor ---
	MyDocumentListener()
	{
	} // constructor

	//---------------------
	// Method Declarations
	//---------------------
	//--- Callbacks ---
	public void insertUpdate( DocumentEvent event )
	{
	    processNameChange();
	}

	public void removeUpdate( DocumentEvent event )
	{
	    processNameChange();
	}

	public void changedUpdate ( DocumentEvent event )
	{
	    processNameChange();
	}

	//--- Process name change ---
	private void processNameChange()
	{
	    //=======================================================================
	    // Set the edited name on the current problem of the document.
	    //=======================================================================
	    MainWindowManager manager = MainWindowManager.getInstance();
	    // Each document change rewrites the name, including the removal and insertion that setText
	    // triggers. Programmatic updates are therefore written back to the current problem too.
	    String name = manager.getProblemNameTextEdit().getText();
	    MainWindowManager.getDocument().currentProblem().setName( name );

	} // processNameChange

    } // MyDocumentListener

    private static class PMenuBar extends QMenuBar
    {
	JMenuBar menuBar_ = new JMenuBar();

	PMenuBar()
	{
	    //--- Intentionally blank ---
	}

	protected QMenu add( int menuIndex )
	{
	    PMenu menu = new PMenu( menuIndex );
	    menuBar_.add( menu.menu_ );
	    return menu;
	}

    } // PMenuBar class

    //--- Menu class ---
    private static class PMenu extends QMenu
    {
	JMenu menu_;

	PMenu( int menuIndex )
	{
	    //=====================================================================
            // Remove ampersand from prompt to use as a menu item and construct
            // object.
	    //=====================================================================
	    String prompt =
		StringUtils.removeAmpersand
		(
		    EFrame.manager_.getPrompt( menuIndex )
		);
	    menu_ = new JMenu( prompt );
	}

	protected QActionControl add( int action )
	{
	    PMenuItem menuItem = new PMenuItem( action );

	    menu_.add( menuItem.menuItem_ );

	    return menuItem;
	}

	protected QToggleControl addToggle( int action )
	{
	    PMenuToggleItem menuItem = new PMenuToggleItem( action, false );
	    menu_.add( menuItem.checkBoxMenuItem_ );
	    return menuItem;
	}

	protected QMenu addMenu( int menuIndex )
	{
	    PMenu menu = new PMenu( menuIndex );
	    menu_.add( menu.menu_ );
	    return menu;
	}

	protected void addSeparator()
	{
	    menu_.addSeparator();
	}

    } // PMenu class

    //---------------------------
    // Popup Menu Class - PPopup
    //---------------------------
    private static class PPopupMenu extends QMenu
    {
	JPopupMenu menu_ = new JPopupMenu();
	Object[] originalItems_;

	PPopupMenu()
	{
	    //=========================================================================
            // Before displaying the popup menu, check to see if the user is allowed
            // to make changes.  If the user is blocked, then remove appropriate 
            // action items.
	    //=========================================================================
            menu_.addPopupMenuListener( 
                new PopupMenuListener()
                {
                    public void popupMenuCanceled( PopupMenuEvent event) {}
                    public void popupMenuWillBecomeInvisible( PopupMenuEvent event ) {}

                    public void popupMenuWillBecomeVisible( PopupMenuEvent event )
                    {
                        JPopupMenu menu = ( JPopupMenu ) event.getSource();
                        int componentCount = menu.getComponentCount();

                        //=========================================================================
                        // Remove components if blocked and not already removed.
                        // Restore components if not blocked and removed earlier.
                        //=========================================================================
                        if ( SlideShow.isUserActionBlocked() )
                        {
                            if ( componentCount == 0 )
                            {
                                return;
                            }

                            // While blocked, the current items are snapshotted and the menu is
                            // emptied. When the menu is already empty it was emptied earlier, and
                            // the old snapshot is kept.
                            originalItems_ = new Object[ componentCount ];
                            for ( int i = 0; i < componentCount; i++ )
                            {
                                originalItems_[ i ] = menu.getComponent( i );
                            }

                            menu.removeAll();
                        }
                        else
                        {
                             if ( componentCount > 0 )
                             {
                                 return;
                             }

                             // Restoring happens only if the menu is empty. originalItems_ is
                             // assigned only in the blocked branch above. Any snapshot entry that
                             // is not a JMenuItem is restored as a fresh separator, not the
                             // original component.
                             int length = originalItems_.length;
                             for ( int i = 0; i < length; i++ )
                             {
                                 Object item = originalItems_[ i ];

                                 if ( (item) instanceof JMenuItem )
                                 {
                                     menu.add( (JMenuItem) item );
                                 }
                                 else
                                 {
                                     menu.addSeparator();
				 }
			     }
			 }
                     }
                 }
             );
	}

	protected QActionControl add( int action )
	{
	    PPopupMenuItem menuItem = new PPopupMenuItem( action );

	    //=====================================================================
            // Action 1010 is created but not added to the menu.
	    //=====================================================================
	    if ( action != 1010 )
		menu_.add( menuItem.menuItem_ );
	    return menuItem;
	}

	protected QToggleControl addToggle( int action )
	{
	    PMenuToggleItem menuItem = new PMenuToggleItem( action, true );
	    menu_.add( menuItem.checkBoxMenuItem_ );
	    return menuItem;
	}

	protected QMenu addMenu( int menuIndex )
	{
	    PMenu menu = new PMenu( menuIndex );
	    menu_.add( menu.menu_ );
	    return menu;
	}

	protected void addSeparator()
	{
	    menu_.add( new JSeparator() );
	}

    } // PPopupMenu class

    //--- Class for menu items ---
    private static class PMenuItem extends QActionControl
    {
	JMenuItem menuItem_;

	PMenuItem( int action )
	{
	    super( action );

	    //--- Set text ---
	    //====================================================================
            // Remove ampersand from prompt to use as a menu item and construct
            // object.
	    //====================================================================
	    String prompt =
		StringUtils.removeAmpersand
		(
		    EFrame.manager_.getPrompt( action )
		);
	    menuItem_ = new JMenuItem( prompt );

	    //--- Add listener ---
	    menuItem_.addActionListener( new MyActionListener( action ) );

	    //--- Set up accelerator ---
	    menuItem_.setAccelerator( getAccelerator( action ) );

	    //================================================================
            // Record reference to cut, copy, paste, undo, and redo menu items
            // in main window.
	    //================================================================
	    switch ( action )
	    {
	        case 0:

		   cutMenuItem_ = menuItem_;
		   break;

	        case 1:

		   copyMenuItem_ = menuItem_;
		   break;

	        case 2:

		   pasteMenuItem_ = menuItem_;
		   break;

	        case 3:

		   undoMenuItem_ = menuItem_;
		   break;
  
	        case 4:

		   redoMenuItem_ = menuItem_;
		   break;

	    } // switch

	} // constructor

	//--- Enable and disable menu item ---
	public void setEnabled( boolean state )
	{
	    menuItem_.setEnabled( state );

	} // setEnabled

    } // PMenuItem class

    //-----------------------------
    // Popup Menu Item Class - PPopupMenuItem
    //-----------------------------
    private static class PPopupMenuItem extends QActionControl
    {
	JMenuItem menuItem_;

	PPopupMenuItem( int action )
	{
	    super( action );

	    //--- Set text ---
	    //====================================================================
            // Remove ampersand from prompt to use as a menu item and construct
            // object.
	    //====================================================================
	    String prompt =
		StringUtils.removeAmpersand
		(
		    EFrame.manager_.getPrompt( action )
		);
	    menuItem_ = new JMenuItem( prompt );
	    
	    //--- Add listener ---
	    menuItem_.addActionListener( new MyActionListener( action ) );
	
	} // constructor

	//--- Enable and disable menu ---
	public void setEnabled( boolean state )
	{
	    menuItem_.setEnabled( state );

	} // setEnabled

    } // PPopupMenuItem class

    private static class PMenuToggleItem extends QToggleControl
    {
	JCheckBoxMenuItem checkBoxMenuItem_;
	PMenuToggleItem( int action, boolean isPopup )
	{
	    super( action );

	    //--- Set text ---
	    //====================================================================
            // Remove ampersand from prompt to use as a menu item and construct
            // object.
	    //====================================================================
	    String prompt =
		StringUtils.removeAmpersand
		(
		    EFrame.manager_.getPrompt( action )
		);
	    checkBoxMenuItem_ = new JCheckBoxMenuItem( prompt );

	    //--- Add change listener ---
	    checkBoxMenuItem_.addActionListener( new MyActionListener( action ) );

	    //--- Add accelerator ---
	    if ( !isPopup )
	    {
		checkBoxMenuItem_.setAccelerator( getAccelerator( action ) );
	    }

	} // constructor

	//========================================
	// Public enable and disable of menu item.
	//========================================
	public void setEnabled( boolean state )
	{
	    checkBoxMenuItem_.setEnabled( state );

	} // setEnabled

	//========================================================
	// Public methods to set and get the item's checked state
	//========================================================
	public void setState( boolean state )
	{
	    checkBoxMenuItem_.setState( state );

	} // setState

	public boolean getState()
	{
	    return checkBoxMenuItem_.getState();

	}

    } // PMenuToggleItem class

    private static class PTaskArea extends QTaskArea
    {
        JPanel jOuterPanel_ = new JPanel();

        private JPanel jCurrentRow_;
        private JToolBar jCurrentBar_;

        /**
         * Opening a row also opens its first tool bar, so jCurrentBar_ always exists before
         * buttons, labels or text edits are added.
         */
        PTaskArea()
        {
            jOuterPanel_.setLayout( new BoxLayout( jOuterPanel_, BoxLayout.Y_AXIS ) );
            addVerticalSeparator();
        }

        protected void addVerticalSeparator()
        {
	    //--- Create the new row of buttons ---
            jCurrentRow_ = new JPanel();
            jCurrentRow_.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

	    //=================================================================
            // Create a raised chunk for the row.  Put the row of buttons west
            // and fill the rest of the panel.
	    //=================================================================
            JPanel jRowWrapper = new JPanel();
            jRowWrapper.setBorder( new BevelBorder( BevelBorder.RAISED ) );
	    jRowWrapper.setBackground( SystemColor.control );

            JPanel west = new JPanel();
	    west.setBackground( SystemColor.control );
            west.setLayout( new BorderLayout() );

	    // Check user action blocking on mouse press
	    west.addMouseListener
	    (
		new MouseAdapter()
		{
		    public void mousePressed( MouseEvent event )
		    {
			SlideShow.isUserActionBlocked();
		    }
		}
	    );
            west.add( jRowWrapper, BorderLayout.CENTER );
            west.add( jCurrentRow_, BorderLayout.WEST );
            jOuterPanel_.add( west );

            // Each new row starts with a fresh tool bar. Later horizontal separators add further
            // tool bars to the same row.
            addHorizontalSeparator();

        } // addVerticalSeparator

        protected void addHorizontalSeparator()
        {
	    //==========================================================
            // Add a new tool bar for the buttons.  Put the tool bar in
            // a raised wrapper panel.  Add the wrapper panel to the
            // row.
	    //==========================================================
            jCurrentBar_ = new JToolBar();
            jCurrentBar_.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
            jCurrentBar_.setFloatable( false );
	    jCurrentBar_.setBackground( SystemColor.control );

	    // Check user action blocking on mouse press
	    jCurrentBar_.addMouseListener(
		new MouseAdapter()
		{
		    public void mousePressed( MouseEvent event )
		    {
			SlideShow.isUserActionBlocked();
		    }
		}
	    );

            JPanel wrapper = new JPanel();
            wrapper.setLayout(new BorderLayout() );
            wrapper.setBorder( new BevelBorder( BevelBorder.RAISED ) );
            wrapper.add( jCurrentBar_);

            jCurrentRow_.add( wrapper );

        } // addHorizontalSeparator

        protected QActionControl addButton( int action )
        {
            PTaskButton taskButton = new PTaskButton( action );
            jCurrentBar_.add( taskButton.jButton_ );
            return taskButton;

        } // addButton

        protected void addLabel( String labelName )
        {
            JLabel jLabel = new JLabel( labelName );
            jCurrentBar_.add( jLabel );
            jCurrentBar_.addSeparator();

        } // addLabel

        protected QTaskTextEdit addTextEdit( String command, int size )
        {
            PTaskTextEdit taskTextEdit = new PTaskTextEdit( command, size );
            jCurrentBar_.add( taskTextEdit.jTextField_ );
            jCurrentBar_.addSeparator();
            return taskTextEdit;

        } // addTextEdit

    } // PTaskArea class

    private static class PTaskButton extends QActionControl
    {
        JButton jButton_ = new JButton();

        PTaskButton( int action )
	{
            super( action );

	    //--- Set cosmetic properties ---
	    jButton_.setBackground( Color.white );
	    jButton_.setBorderPainted( false );
	    jButton_.setFocusPainted( false );
	    jButton_.setBackground( SystemColor.control );

	    //=====================================
	    // Add listener and get icon and label.
	    //=====================================
	    jButton_.addActionListener( new MyActionListener( action ) );
            ImageIcon image =
                new ImageIcon
                ( 
                    ImageLoader.getImage( EFrame.manager_.getImageName( action ) )
                );
	    jButton_.setIcon( image );
	    String prompt =
		StringUtils.removeAmpersand
		(
		    EFrame.manager_.getPrompt( action )
		);
            jButton_.setToolTipText( prompt );

	    //===============================================================
	    // Record references to cut, copy, paste, undo, and redo buttons.
	    //===============================================================
	    switch ( action )
	    {
	        case 0:

		    cutButton_ = jButton_;
		    break;

	        case 1:

		    copyButton_ = jButton_;
		    break;

	        case 2:

		    pasteButton_ = jButton_;
		    break;

	        case 3:

		    undoButton_ = jButton_;
		    break;
  
	        case 4:

		    redoButton_ = jButton_;
		    break;

	    } // switch

	} // constructor

	//--- Enable and disable button ---
	public void setEnabled( boolean state )
	{
	    jButton_.setEnabled( state );

	} // setEnabled

    } // PTaskButton class

    //--- Class for text field ---
    private static class PTaskTextEdit extends QTaskTextEdit
    {
	JTextField jTextField_;

	PTaskTextEdit( String initialContents, int width )
	{
	    //--- Create component ---
	    jTextField_ = new ETextField( initialContents, width );

	    //--- Set listeners ---
	    jTextField_.getDocument().addDocumentListener( new MyDocumentListener() );

	    jTextField_.addKeyListener
	    (
		new KeyAdapter()
		{
		    public void keyPressed( KeyEvent event )
		    {
			switch ( event.getKeyCode() )
			{
			    case KeyEvent.VK_TAB:
			    case KeyEvent.VK_ENTER:

                                // Give focus to editor
				MainWindowManager.getInstance().focusEditor();
				break;

			} // switch
		    }

		}
	    );

	    // Check user action blocking on mouse press
	    jTextField_.addMouseListener
	    (
		new MouseAdapter()
		{
		    public void mousePressed( MouseEvent event )
		    {
			SlideShow.isUserActionBlocked();
		    }
		}
	    );

	    jTextField_.addFocusListener
	    (
		new FocusAdapter()
		{
		    public void focusGained( FocusEvent event )
		    {
			// A blocked user cannot edit the name, so focus is pushed back to the viewport at
			// once.
			if ( SlideShow.isUserActionBlocked() )
			{
			    EFrame.getViewport().requestFocus();
			}
			else
			{
			    // While the name field has focus, clipboard actions apply to its text and
			    // undo/redo are unavailable. These references exist only if menu items and buttons
			    // for actions 0-4 were created.
			    cutMenuItem_.setEnabled( true );
			    copyMenuItem_.setEnabled( true );
			    pasteMenuItem_.setEnabled( true );
			    undoMenuItem_.setEnabled( false );
			    redoMenuItem_.setEnabled( false );

			    cutButton_.setEnabled( true );
			    copyButton_.setEnabled( true );
			    pasteButton_.setEnabled( true );
			    undoButton_.setEnabled( false );
			    redoButton_.setEnabled( false );
		    
			    // The application clipboard is pushed to the system clipboard when the field gains
			    // focus, so the field's own paste sees it. Leaving the field pulls it back before
			    // the menus update.
			    setSystemClipboardString();
			}
		    }

		    public void focusLost( FocusEvent event )
		    {
			getSystemClipboardString();
                        MainWindowManager.update();
		    }
		}
	    );

	    //--- Identify the level's name text edit --- 
	    problemNameTextField_ = jTextField_;

	} // constructor

	//--- Method for enabling and disabling the edit ---
	public void setEnabled( boolean state )
	{
	    jTextField_.setEnabled( state );
	}

	//--- Method for changing what the text edit says ---
	public void setText( String text )
	{
	    jTextField_.setText( text );

	}

	//--- Method for getting current contents of text edit ---
	public String getText()
	{
	    return jTextField_.getText();

	}

	//--- Method for providing public focus ---
	public void focus()
	{
	    jTextField_.requestFocusInWindow();
	    // Focusing the name field selects its whole text, so typing replaces it.
	    jTextField_.selectAll();
	}

    } // PTaskTextEdit class

    //--- Method for getting contents ---
    public static void getSystemClipboardString()
    {
        //=========================================================================
        // Copies the system clipboard string (or null if there is none) into the
        // application clipboard so that text from other applications can be
        // pasted.
        //=========================================================================
       try
       {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable transferable = clipboard.getContents( null );

            // An unavailable clipboard, null contents or an unreadable transfer ends in the catch
            // below, and the application clipboard is left unchanged. Any non-string content
            // clears it to null.
            if ( transferable.isDataFlavorSupported( DataFlavor.stringFlavor ) )
            {
                String text = (String) transferable.getTransferData( DataFlavor.stringFlavor );

		ApplicationClipboard.setSystemClipboardString( text );
	    }
	    else
	    {
		ApplicationClipboard.setSystemClipboardString( null );
	    }
        }

        catch ( Exception e )
        {

        }

    } // getSystemClipboardString

    public static void setSystemClipboardString()
    {
	// The system clipboard is written only when the application changed its own clipboard, and
	// never with null. This avoids overwriting text another program put there.
	if ( ApplicationClipboard.changedByApp() )
	{
	    try
	    {
		String text = ApplicationClipboard.getSystemClipboardString();

		if ( text != null )
		{
		    Toolkit.getDefaultToolkit().getSystemClipboard().setContents
		    ( 
			new StringSelection( text ), 
			null
		    );
		}
	    }
	    catch ( Exception e )
	    {

	    }
	}
    }

    //--- Get key binding for menu item ---
    private static KeyStroke getAccelerator( int action )
    {
	//========================================================================
        // The accelerator is a single letter in lowercase or uppercase form.
	//========================================================================
        String accelerator = manager_.getAccelerator( action );
	// A null prompt, a prompt longer or shorter than one character, or any character outside
	// a-z/A-Z yields null, and the item gets no accelerator.
	if ( accelerator == null )
	{
	    return null;
	}

	//--- Don't process if not single letter ---
	if ( accelerator.length() != 1 )
	{
	    return null;

	}

	//--- Map 'y' to shifted 'Z' ---
	char keyCharacter = accelerator.charAt( 0 );
	// The letter 'y' is turned into uppercase 'Z', so it falls into the shifted branch below. A
	// "y" accelerator therefore becomes menu-shortcut+Shift+Z, not menu-shortcut+Y.
	if ( keyCharacter == 'y' )
	{
            keyCharacter = 'Z';
	}

	//--- Create accelerator ---
	if ( ( keyCharacter >= 'a' ) && ( keyCharacter <= 'z' ) )
	{
	    // Lowercase letters map onto consecutive key codes from VK_A. For example, "c" gives VK_A
	    // + 2 = VK_C, bound to the platform menu shortcut key alone.
	    int keyCode = KeyEvent.VK_A + ( keyCharacter - 'a' );
	    return( KeyStroke.getKeyStroke
	    (
	        keyCode,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() 
	    ) );

	}
	else if ( ( keyCharacter >= 'A' ) && ( keyCharacter <= 'Z' ) )
	{
	    // Uppercase letters give the same key code as their lowercase form, with Shift added. For
	    // example, "Z" gives VK_Z with the shortcut mask plus SHIFT_MASK. The two masks are
	    // separate bits, so adding them equals OR-ing them.
	    int keyCode = KeyEvent.VK_A + ( keyCharacter - 'A' );
	    return( KeyStroke.getKeyStroke
	    (
	        keyCode,
		Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() + 
                KeyEvent.SHIFT_MASK
	    ) );
	}
	else
	{
	    return null;
	}

    } // getAccelerator

    //--- Private static data ---
    private static JTextField problemNameTextField_;

    private static JMenuItem cutMenuItem_;
    private static JMenuItem copyMenuItem_;
    private static JMenuItem pasteMenuItem_;
    private static JMenuItem undoMenuItem_;
    private static JMenuItem redoMenuItem_;

    private static JButton cutButton_;
    private static JButton copyButton_;
    private static JButton pasteButton_;
    private static JButton undoButton_;
    private static JButton redoButton_;

} // EFrame
