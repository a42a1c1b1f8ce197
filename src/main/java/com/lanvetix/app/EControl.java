/*
 * Turns key, mouse, focus and popup-menu events on this component into calls on the problem object
 * returned by EFrame.getProblem(), and paints by handing that object a PGraphics. Nearly every
 * call into the problem is made while holding the monitor of the EFrame instance, so input
 * handling and painting do not interleave there. The popup menu listener drives contextMenuState_,
 * and the mouse handlers use it to drop events while the context menu is up or has just been
 * cancelled. The focus, window and display flags are combined in updateControlActive, which tells
 * the problem whether it is active and starts or stops an ETimer to match. All of this state is
 * static, so every instance shares it.
 */
package com.lanvetix.app;

import com.lanvetix.platform.PGraphics;
import com.lanvetix.q.control.SlideShow;
import com.lanvetix.q.gui.MainWindowManager;

import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
  The main application drawing component.

 */
class EControl extends JComponent {
    /**
     * A release counts as a click only if it comes less than CLICK_TICKS ms after the press and
     * less than CLICK_WIDTH and CLICK_HEIGHT pixels away on each axis. For example, a press at
     * (10,10) and a release at (13,12) after 300 ms is a click, but a release at (14,10) is not,
     * because 4 is not less than 4.
     */
    public static long   CLICK_TICKS         = 500;
    public static int    CLICK_WIDTH         = 4;
    public static int    CLICK_HEIGHT        = 4;
    /**
     * CANCELLED lasts only until the next mouse release, which drops itself and resets the state
     * to INACTIVE.
     */
    public static int    CONTEXT_MENU_INACTIVE  = 0;
    public static int    CONTEXT_MENU_CANCELLED = 1;
    public static int    CONTEXT_MENU_ACTIVE    = 2;

    /**
     * These two are package-visible and set from outside this class. Together with
     * isControlActive_, they are the inputs to updateControlActive.
     */
    static boolean       isWindowActive_;
    static boolean       isDisplayAttached_;
    private static boolean       isControlActive_;
    /**
     * isDisplayActive_ holds the last state sent to the problem. timer_ is assigned only in
     * updateControlActive, together with isDisplayActive_, so it is non-null exactly while that
     * flag is true.
     */
    private static boolean       isDisplayActive_;
    private static ETimer        timer_;

    private static JPopupMenu    popupMenu_;
    private static int           contextMenuState_;
    /**
     * The press position and time are stored on every press, even while the menu is open, so
     * mouseUpIsClick always measures against the latest press.
     */
    private static int           mouseX_;
    private static int           mouseY_;
    private static long          mouseDownTime_;


  /**
    Constructor
   */
  public EControl(JPopupMenu popupMenu) {
    // The menu is stored in a static field, so constructing a second instance replaces it for all
    // instances.
    popupMenu_ = popupMenu;

    // This does not call updateControlActive. The timer starts only when something later calls it,
    // for example focusGained, and only once isDisplayAttached_ is also true.
    isControlActive_ = true;
    isWindowActive_ = true;

    // Track focus to start and stop the timer
    addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        isControlActive_ = true;
        updateControlActive();
      }
      // Focus can leave this component while the popup menu is showing. Ignoring that loss keeps
      // the problem active and the timer running until the menu closes.
      public void focusLost(FocusEvent e) {
        // If the context menu is displayed, do nothing.
        if (contextMenuState_ == CONTEXT_MENU_ACTIVE) {
          return;
        }

        isControlActive_ = false;
        updateControlActive();
      }
    });

    // Map keys to problem commands.
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // While SlideShow blocks user action, every key press is ignored.
        if (!SlideShow.isUserActionBlocked()) {
          int code = e.getKeyCode();

          // Modifier-only presses return here, before any command mapping or keystroke is sent.
          switch (code) {
            // Don't send modifier-only keys.
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_CAPS_LOCK:
            case KeyEvent.VK_NUM_LOCK:
            case KeyEvent.VK_SCROLL_LOCK:
            case KeyEvent.VK_META:
              return;
          }

          // Command-Enter. ASCII 10 == enter
          if (e.isMetaDown() && (code == 10)) {
            synchronized (EFrame.getInstance()) {
              EFrame.getProblem().doCommand(56);
            }
            return;
          }


          // Alt with the left or right arrow maps to 42 and 43 with Shift, or to 24 and 25 without
          // it. Any other Alt key falls through and does nothing, because the next block requires
          // Alt to be up.
          if (e.isAltDown()) {
            if (e.isShiftDown()) {
              switch (code) {
              case KeyEvent.VK_RIGHT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(43);
                }
                return;
              case KeyEvent.VK_LEFT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(42);
                }
                return;
              }
            } else {
              switch (code) {
              case KeyEvent.VK_RIGHT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(25);
                }
                return;
              case KeyEvent.VK_LEFT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(24);
                }
                return;
              }
            }
          }

          // The order of these tests matters. Shift+Ctrl is checked first, so Shift+Ctrl+Right
          // gives 41 rather than 39 or 23. Shift+Ctrl+Down has no entry in that switch, so it
          // falls through to the Shift switch and gives 47.
          if (!e.isMetaDown() && !e.isAltDown()) {
            if (e.isShiftDown() && e.isControlDown()) {
              switch (code) {
              case KeyEvent.VK_RIGHT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(41);
                }
                return;
              case KeyEvent.VK_LEFT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(40);
                }
                return;
              }
            }

            if (e.isShiftDown()) {
              switch (code) {
              case KeyEvent.VK_TAB:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(26);
                }
                // consume() marks the Tab press as used once its command has been sent.
                e.consume();
                return;

              case KeyEvent.VK_DOWN:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(47);
                }
                return;
              case KeyEvent.VK_UP:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(46);
                }
                return;
              case KeyEvent.VK_RIGHT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(39);
                }
                return;
              case KeyEvent.VK_LEFT:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(38);
                }
                return;
              case KeyEvent.VK_END:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(53);
                }
                return;
              case KeyEvent.VK_HOME:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(52);
                }
                return;
              case KeyEvent.VK_PAGE_DOWN:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(49);
                }
                return;
              case KeyEvent.VK_PAGE_UP:
                synchronized (EFrame.getInstance()) {
                  EFrame.getProblem().doCommand(48);
                }
                return;
              }
            }

            // The else branch covers every press without Ctrl, with or without Shift. So
            // Shift+Delete, which is not in the Shift switch, still reaches the Delete case and
            // sends 17.
            if (e.isControlDown()) {
              switch (code) {
                case KeyEvent.VK_DOWN:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(31);
                  }
                  return;
                case KeyEvent.VK_UP:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(30);
                  }
                  return;
                case KeyEvent.VK_RIGHT:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(23);
                  }
                  return;
                case KeyEvent.VK_LEFT:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(22);
                  }
                  return;

                case KeyEvent.VK_ENTER:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(56);
                  }
                  return;

              }
            }
            else {
              switch (code) {
                case KeyEvent.VK_DOWN:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(29);
                  }
                  return;
                case KeyEvent.VK_UP:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(28);
                  }
                  return;
                case KeyEvent.VK_RIGHT:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(21);
                  }
                  return;
                case KeyEvent.VK_LEFT:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(20);
                  }
                  return;

                case KeyEvent.VK_DELETE:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(17);
                  }
                  return;

                case KeyEvent.VK_TAB:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(27);
                  }
                  e.consume();
                  return;

                case KeyEvent.VK_PAGE_DOWN:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(33);
                  }
                  return;
                case KeyEvent.VK_PAGE_UP:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(32);
                  }
                  return;
                case KeyEvent.VK_HOME:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(36);
                  }
                  return;
                case KeyEvent.VK_END:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(37);
                  }
                  return;
              }
            }


            // Control characters by key char
            switch (e.getKeyChar()) {
              case 127:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(17);
                  }
                  break;
              case 8:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(18);
                  }
                  break;
              case 27:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(58);
                  }
                  break;
              case 10:
                  synchronized (EFrame.getInstance()) {
                    EFrame.getProblem().doCommand(19);
                  }
                  break;
              default:
                  // printable characters go to the problem as keystrokes
                  if (e.getKeyChar() >= 32 && e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                    synchronized (EFrame.getInstance()) {
                      EFrame.getProblem().doKeystroke(e.getKeyChar());
                    }
                  }
            }

          }
        }
      }
    });

    // Set the focus, and send events to the problem.
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent event) {
        mouseDownTime_ = System.currentTimeMillis();
        mouseX_ = event.getX();
        mouseY_ = event.getY();

        // If the context menu is displayed, do nothing.
        if (contextMenuState_ == CONTEXT_MENU_ACTIVE) {
          return;
        }

        boolean isShift = event.isShiftDown();
        // Ctrl is read from the extended modifiers. A Ctrl press with any button is treated like
        // button 3 and opens the menu.
        boolean isCtrl = (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;

        // Context menu click is handled on mouse press
        if (event.getButton() == MouseEvent.BUTTON3 || isCtrl) {
          // Let the problem prepare the context menu
          synchronized (EFrame.getInstance()) {
            // The problem prepares the context menu and the window is updated under the lock. The
            // menu is then shown outside it.
            EFrame.getProblem().doMacContext(event.getX(), event.getY());

            MainWindowManager.update();
          }

          popupMenu_.show(event.getComponent(), event.getX(), event.getY());

        } else {

          // Taking focus on a plain press routes later key events here, and focusGained can then
          // reactivate the control.
          requestFocusInWindow();
          int flags;
          flags = 0;
          // Shift sets the flag value 3. No other modifier adds flags to a mouse-down.
          if (isShift) flags |= 3;

          synchronized (EFrame.getInstance()) {
            EFrame.getProblem().doMouseDown(event.getX(), event.getY(), flags);
          }
        }
        return;
      }

      public void mouseClicked(MouseEvent event) {
      }

      public void mouseExited(MouseEvent event) {
      }

      // These two fly-by calls run on every release, including those dropped later for a cancelled
      // menu, and they are made without the EFrame lock.
      public void mouseReleased(MouseEvent event) {
        // clear fly-points
        EFrame.getProblem().doFlyBy(-1, -1);

        // Restore flybys
        EFrame.getProblem().doFlyBy(event.getX(), event.getY());

        // A slow or moved release is treated as the end of a drag. It hides a menu that is still
        // active, is dropped if the menu was cancelled, and otherwise sends only doMouseUp, never
        // a click.
        if (!mouseUpIsClick(event)) {
          if (contextMenuState_ == CONTEXT_MENU_ACTIVE) {
            // hide the context menu if it is still displayed
            popupMenu_.setVisible(false);
          }

          if (contextMenuState_ == CONTEXT_MENU_CANCELLED) {
            // Menu was cancelled; drop this mouse-up and reset the state
            contextMenuState_ = CONTEXT_MENU_INACTIVE;
            return;
          }

          synchronized (EFrame.getInstance()) {
            EFrame.getProblem().doMouseUp(event.getX(), event.getY());
          }

          return;
        }

        // On the click path, a cancelled menu again swallows the release. Otherwise doMouseUp is
        // always sent, and doMouseClick follows unless the button was 3 or Ctrl was down.
        if (contextMenuState_ == CONTEXT_MENU_CANCELLED) {
          // Menu was cancelled; drop this mouse-up and reset the state
           contextMenuState_ = CONTEXT_MENU_INACTIVE;
           return;
        }

        // Shift is read here from the extended modifiers, while mousePressed uses isShiftDown().
        boolean isShift = (event.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) ==
                           InputEvent.SHIFT_DOWN_MASK;
        boolean isCtrl = (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;

        synchronized (EFrame.getInstance()) {
          EFrame.getProblem().doMouseUp(event.getX(), event.getY());
        }

        // No action for context menu click on mouse release
        if (event.getButton() == MouseEvent.BUTTON3 || isCtrl) {


        } else {

          // mouse click
          int flags = 0;
          if (isShift) flags |= 3;

          synchronized (EFrame.getInstance()) {
            // getClickCount passes the multi-click count that AWT computes, so a double click
            // arrives with a count of 2.
            EFrame.getProblem().doMouseClick(event.getX(), event.getY(), event.getClickCount(), flags);
          }
        }

        return;
      }

      // a release is a click if it is quick and close to the press
      private boolean mouseUpIsClick(MouseEvent event) {
        return
          ((System.currentTimeMillis() - mouseDownTime_) < CLICK_TICKS)
          && (Math.abs(event.getX() - mouseX_) < CLICK_WIDTH)
          && (Math.abs(event.getY() - mouseY_) < CLICK_HEIGHT);
      }
    });

    // track the mouse, for updating fly-by
    addMouseMotionListener(new MouseMotionAdapter() {
      // Fly-by updates pause while the menu is active. mouseDragged has no such check.
      public void mouseMoved(MouseEvent e) {

        // If the context menu is displayed, do nothing.
        if (contextMenuState_ == CONTEXT_MENU_ACTIVE) {
          return;
        }

        synchronized (EFrame.getInstance()) {
          EFrame.getProblem().doFlyBy(e.getX(), e.getY());
        }
      }
      public void mouseDragged(MouseEvent e) {
        synchronized (EFrame.getInstance()) {
          EFrame.getProblem().doMouseDrag(e.getX(), e.getY());
        }
      }
    });

    // Track the context menu state.
    popupMenu_.addPopupMenuListener(new PopupMenuListener() {
      // Showing the menu sets ACTIVE, which the focus, press, release and move handlers test.
      public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
        contextMenuState_ = CONTEXT_MENU_ACTIVE;
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
        // Only an ACTIVE state is reset here, so a CANCELLED state is left for the next mouse
        // release to clear.
        if (contextMenuState_ == CONTEXT_MENU_ACTIVE) {
          contextMenuState_ = CONTEXT_MENU_INACTIVE;
        }
      }

      // Record that the next mouse-up is to be dropped.
      public void popupMenuCanceled(PopupMenuEvent event) {
        // A cancelled menu sets CANCELLED, which makes the next mouse release drop itself and
        // reset the state.
        contextMenuState_ = CONTEXT_MENU_CANCELLED;
      }
    });
  }


  // stop and restart the timer
  void updateControlActive() {
    // The control is active only when all three flags are true. For example, losing focus with the
    // window active and the display attached gives false. Since that differs from isDisplayActive_
    // (true), the problem is told it is inactive and the timer is stopped and cleared. A second
    // call with the same inputs returns at the next check.
    boolean isActive = isControlActive_ && isWindowActive_ && isDisplayAttached_;
    if (isActive == isDisplayActive_) {
      return;
    }


    // The problem is notified first, under the lock, and then the timer is created or stopped.
    synchronized (EFrame.getInstance()) {
      EFrame.getProblem().setActive(isActive);
    }
    if (isActive) {
      timer_ = new ETimer();
    } else {
      timer_.stopNicely();
      timer_ = null;
    }
    isDisplayActive_ = isActive;
  }


  /**
    Redraw the problem image.
   */
  public void paint(Graphics g) {
    // The whole paint runs under the lock and draws nothing while there is no problem. The
    // PGraphics wraps this component and g, carries the current active flag, and is destroyed
    // after doPaint.
    synchronized (EFrame.getInstance()) {
      if (EFrame.getProblem() == null) return;

      PGraphics pGraphics = new PGraphics(this, g);
      pGraphics.isActive_ = isDisplayActive_;
      EFrame.getProblem().doPaint(pGraphics);
      pGraphics.destroy();
    }
  }
}
