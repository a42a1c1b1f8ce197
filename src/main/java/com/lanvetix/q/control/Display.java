package com.lanvetix.q.control;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.lines.LineAccumulator;
import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.mathtext.CaretLocation;
import com.lanvetix.q.mathtext.QLabel;
import com.lanvetix.q.model.VariableList;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.IntList;
import com.lanvetix.q.util.IntUtils;

/**
 * The universe of QED displays.
 *
 */
public class Display extends QConstants
{


    /**
     * The display's initial content lines.
     * This value is null once the editor has been created.
     */
    private LineCollection contents_;

    /**
     * The display's style.
     */
    private Style style_;

    /**
     * The display's visible state.
     */
    private Editor editor_;
    
    /**
     * If we're now showing the editing caret, then its location, else null.
     */
    private CaretLocation caretLocation_;
    
    /**
     * The program state.
     */
    private int state_;
    /**
     * NORMAL passes mouse input to the editor; DND_PENDING follows a press on a draggable spot;
     * DND_DRAGGING starts once the pointer moves DND_TRIGGER away; DND_DROPPING holds while the
     * editor accepts a drop; TOOL_PENDING follows a press on an action tool.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DND_PENDING = 1;
    private static final int STATE_DND_DRAGGING = 2;
    private static final int STATE_DND_DROPPING = 3;
    private static final int STATE_TOOL_PENDING = 4;
    
    /**
     * The minimum distance a click can wander while it still might count as a click.
     * This is so that inadvertent pixel movements between a MouseDown and a MouseUp
     * aren't seen as activating a drag operation.
     */
    private static final int DND_TRIGGER = 5;
    
    /**
     * The view state.
     */
    private int viewportWidth_;
    /**
     * Zero until the first setViewportSize call; the width is the layout width passed to the
     * editor.
     */
    private int viewportHeight_;
    
    /**
     * The document height, extended to reach at least the bottom of the current view.
     */
    private int extendedDocHeight_;

    /**
     * The height of the document's contents layout.
     */
    private int docHeight_;

    /**
     * The editing and drawing state.
     */
    private boolean isActive_;
    private boolean showCaret_;

    /**
     * The tool state.
     */
    private boolean isActionTool_;
    private int toolIndex_;
    private int toolX_;
    private int toolY_;

    /**
     * Static, so every display shares the last fly-by position, and doFlyBy's repeat check
     * compares against the last call to any display.
     */
    private static int flyByX_;
    private static int flyByY_;
    private int dndX_;
    private int dndY_;
    /**
     * Saved at mouse down so that a pending drag released in place is replayed as a click with the
     * original modifiers.
     */
    private int mouseMask_;
    private boolean isMouseDown_;
    /**
     * Set only by load, so the lines are copied at most once even after the editor exists.
     */
    private boolean isLoaded_;
    
    /**
     * autoScroll_ is a signed pixel step applied per tick; zero means no autoscrolling.
     */
    private int scrollPos_;
    private int autoScroll_;

    /**
     * The number of ticks to wait before showing diagnostics.
     */
    private static final int DIAGNOSTICS_DELAY = 3;

    /**
     * The number of ticks left until diagnostics are shown, or zero if none are pending.
     */
    private int diagnosticsTickCount_;    
    
    /**
     * Each display owns its own list, and entry points that touch the editor first make it the
     * current list.
     */
    private VariableList variableList_;
    
    /**
     * The tips associated with our action tools.
     */
    private static final String TOOL_TABLE_TIP =
        "Click to generate variable definitions";
    private static final String TOOL_CALCULATOR_TIP =
        "Click to calculate this variable's value";
    private static final String TOOL_FLIP_TIP =
        "Click to reverse sides of this equation.";
    private static final String TOOL_WARNING_VAL_TIP =
        "Error:  The sides of this equation are not equal";
    private static final String TOOL_WARNING_SCALE_TIP =
        "Error:  This equation uses incompatible units";
    private static final String TOOL_ASSIGNMENT_REJECTED_TIP =
        "Error:  This variable already has a value";


    
    
    /**
     * Constructor.
     */
    public Display(LineCollection contents)
    {
        // The contents are held until the first setStyle builds the editor from them.
        variableList_ = new VariableList();
        contents_ = contents;
        state_ = STATE_NORMAL;
    }


    public void destroy()
    {
        // Make this display's list current before its editor and contents are torn down, as the
        // other entry points do before using the editor.
        VariableList.setCurrentVariableList(variableList_);
        if (contents_ != null)
        {
            contents_.destroy();
        }
        if (style_ != null)
        {
            style_.destroy();
        }
        if (editor_ != null)
        {
            editor_.destroy();
        }
        if (caretLocation_ != null)
        {
            caretLocation_.destroy();
        }
        // The list is destroyed last, after the editor that was built while it was current.
        variableList_.destroy();
        super.destroy();
    }


    /**
     * Pass-through.
     */
    public static void repaintAll()
    {    
        Workspace.getInstance().repaintAll();
    }


    /**
     * Pass-through.
     */
    public static void repaint(int x, int y, int width, int height)
    {    
        Workspace.getInstance().repaint(x, y, width, height);
    }


    /**
     * Pass-through.
     */
    public static void setCursor(int cursorType)
    {    
        Workspace.getInstance().setCursor(cursorType);
    }


    /**
     * Change document's style.
     */
    public void setStyle(Style style)
    {
        VariableList.setCurrentVariableList(variableList_);
        if (style_ != null)
        {
            style_.destroy();
        }
        style_ = style;         // must precede Editor constructor
        if (editor_ != null)
        {
            // The editor is built only once, on the first style set while contents exist; later
            // styles only redo the layout.
            editor_.doLayout(style_, getViewportWidth());    // could recreate editor ==
        }
        else if (contents_ != null)
        {
            // Lazy initialization.
            editor_ = new Editor(this, contents_.getLineEnumerator(), style_, getViewportWidth());
            // Once the editor has read the lines, contents_ becomes null, so later reads go
            // through the editor.
            contents_.destroy();
            contents_ = null;
        }
        repaintAll();
    }


    /**
     * Application hook.
     */
    public void setViewportSize(int width, int height)
    {
        // The size is recorded even before the editor exists, so that the first setStyle lays out
        // at the right width.
        viewportWidth_ = width;
        viewportHeight_ = height;
        if (editor_ == null)
        {
            return;     // load in progress
        }
        VariableList.setCurrentVariableList(variableList_);
        editor_.doLayout(style_, viewportWidth_);
    }


    /**
     * Application hook.
     */
    public void setScrollPos(int y)
    {
        scrollPos_ = y;
    }


    /**
     * Application hook.
     */
    public int getScrollPos()
    {
        return scrollPos_;
    }


    /**
     * Application hook.
     */
    public int getHeight()
    {
        return extendedDocHeight_;
    }


    /**
     * Application hook.
     */
    public int getViewportHeight()
    {
        return viewportHeight_;
    }


    /**
     * Application hook.
     */
    public int getViewportWidth()
    {
        return viewportWidth_;
    }


    /**
     * Set height of document.
     */
    public void setHeight(int height)
    {
        docHeight_ = height;
        // For example, docHeight 800, scrollPos 600 and viewport 400 give 1000, so a view past the
        // document end stays scrollable; Workspace still receives the raw height.
        extendedDocHeight_ = IntUtils.max(docHeight_, getScrollPos() + getViewportHeight());

        Workspace.getInstance().setHeight(height);
    }


    /**
     * Scroll to a new position.
     */
    public void scrollTo(int y)
    {
        scrollPos_ = y;
        // The same extension is applied, using the new position y.
        extendedDocHeight_ = IntUtils.max(docHeight_, y + getViewportHeight());
    
        Workspace.getInstance().scrollTo(y);
    }


    /**
     * Update saved state to match current state.
     */ 
    public void resetModified()
    {
        if (editor_ != null)
        {
            editor_.resetModified();
        }
    }


    /**
     * Is the document modified?
     */ 
    public boolean isModified()
    {
        // With no editor there is nothing to save, so the document is never modified.
        return (editor_ != null) ? editor_.isModified() : false;
    }


    /**
     * Activate the caret and other focus stuff if we (this document) are onscreen and in
     * front, as opposed to non-focus stuff, such as the tool.
     */
    public void setActive(boolean state)
    {
        if (state)
        {
            VariableList.setCurrentVariableList(variableList_);
        }
        else
        {
            // Cancel tips relative to the display.
            if (TipManager.getInstance() != null)
            {
                TipManager.getInstance().disarm();
            }
        }
        isActive_ = state;
        // The caret shows only when this display is active and a caret location exists; doTick
        // then toggles it.
        showCaret_ = isActive_ && (caretLocation_ != null);
        if (editor_ != null)
        {
            repaintAll();
        }
    }


    /**
     * Give clients read-only access.
     */ 
    public LineEnumerator getLineEnumerator()
    {
        // If contents have not yet been set, then assume this call is intended to
        // retrieve them.
        return (editor_ != null) ? editor_.getLineEnumerator()
                                 : contents_.getLineEnumerator();
    }


    /**
     * Paint document into canvas.
     */
    public void doPaint(Graphics g)
    {
        if (editor_ == null)
        {
            return;
        }

        // Only allow document to show focus-only graphics if actually in focus.
        g.isActive_ = isActive_;

        editor_.doPaint(g);

        // Let slideshow overlay the edits.
        SlideShow.doPaint(g);
    
        if (showCaret_ && !SlideShow.isAppDisabled())
        {
            g.drawCaret(caretLocation_.x_, caretLocation_.y_, caretLocation_.height_);
        }
    }


    /**
     * Application hook.
     */
    public void doKeystroke(int key)
    {
        if (editor_ == null)
        {
            return;     // load in progress
        }
    
        // Cancel tips relative to the document.
        if (TipManager.getInstance() != null)
        {
            TipManager.getInstance().disarm();
        }

        editor_.doKeystroke(key);
    }


    /**
     * Application hook.
     */
    public void doCommand(int command)
    {
        if (editor_ == null)
        {
            return;     // load in progress
        }

        // Cancel tips relative to the document.
        if (TipManager.getInstance() != null)
        {
            TipManager.getInstance().disarm();
        }

        editor_.doCommand(command);
    }
    

    /**
     * Application hook.
     */
    public boolean isSymbolEnabled()
    {
        return (editor_ != null) && editor_.isSymbolEnabled();
    }
    
    
    /**
     * Application hook.
     */
    public boolean isCommandEnabled(int command)
    {
        return (editor_ != null) && editor_.isCommandEnabled(command);
    }


    /**
     * Application hook.
     */
    public boolean getCommandToggleState(int command)
    {
        return (editor_ != null) && editor_.getCommandToggleState(command);
    }


    /**
     * Update after mouse movement that might be associated with a tool.
     */
    public void doFlyBy(int x, int y)
    {
        if ((x == flyByX_) && (y == flyByY_))
        {
            return;
        }
        
        flyByX_ = x;
        flyByY_ = y;

        if (isActive_ && (TipManager.getInstance() != null))
        {
            // A negative x means the pointer is gone, so the tip is disarmed rather than armed.
            if (x >= 0)
            {
                TipManager.getInstance().arm(x, y);
            }
            else
            {
                TipManager.getInstance().disarm();
            }
        }
        
        updateMouseCursor();
    }


    /**
     * Helper for doFlyBy.
     */
    public void updateMouseCursor()
    {   
        // Priority: slideshow link, then action tool, then draggable selection, then the figure
        // editor's cursor. The tool box spans toolX_..toolX_+32 inclusive.
        int cursor;

        // Track document links.
        if (SlideShow.isClickable(flyByX_, flyByY_))
        {
            cursor = 4;     // hand
        }
        
        // Track tools.
        else if (isActionTool_ 
              && (flyByX_ >= toolX_)
              && (flyByX_ <= toolX_ + 32)
              && (flyByY_ >= toolY_)
              && (flyByY_ <= toolY_ + 32))
        {
            cursor = 4;     // hand
        }
        
        else if ((editor_ != null) && editor_.doDragOffer(flyByX_, flyByY_))
        {
            cursor = 1;     // drag
        }
        
        else
        {
            cursor = editor_ != null ? editor_.getFigureEditorCursor(flyByX_, flyByY_)
                                     : 0;
        }

        Display.setCursor(cursor);
    }


    /**
     * Application hook.
     */
    public void doMouseDown(int x, int y, int modifierMask)
    {
        // Presses on clickable slideshow areas are handled only by doMouseClick.
        if ((editor_ == null) || SlideShow.isClickable(x, y)
            || SlideShow.isUserActionBlocked())
        {
            return;
        }
    
        // Cancel tips relative to the document.
        if (TipManager.getInstance() != null)
        {
            TipManager.getInstance().disarm();
        }
        
        isMouseDown_ = true;

        this.mouseMask_ = modifierMask;

        // The tool test comes before the drag offer, so a press on a tool never starts a drag.
        if (isActionTool_ 
         && (x >= toolX_) && (x <= toolX_ + 32)
         && (y >= toolY_) && (y <= toolY_ + 32))
        {
            // Use a special state for the tool action, because the assumption that it will
            // lead into a drag gesture if it continues is unfounded.
            state_ = STATE_TOOL_PENDING;
            return;
        }

        // Determine whether subsequent activity should consist of editing or dragging.
        if (editor_.doDragOffer(x, y))
        {
            // The editor is not told of this press; doMouseUp replays it as a click if no drag
            // starts.
            state_ = STATE_DND_PENDING;
            dndX_ = x;
            dndY_ = y;
            return;
        }

        state_ = STATE_NORMAL;
        editor_.doMouseDown(x, y, mouseMask_);
    }


    /**
     * Application hook.
     */
    public void doMouseDrag(int x, int y)
    {
        if (!isMouseDown_ 
            || (editor_ == null)
            || SlideShow.isClickable(x, y)
            || SlideShow.isUserActionBlocked())
        {
            return;
        }

        // While a tool press is pending, nothing is edited; only the cursor shows whether
        // releasing here will fire the tool.
        if (state_ == STATE_TOOL_PENDING)
        {
            if (isActionTool_ 
             && (x >= toolX_) && (x <= toolX_ + 32)
             && (y >= toolY_) && (y <= toolY_ + 32))
            {
                // Maintain the hand cursor.
                Display.setCursor(4);
            }
            else
            {
                // Weak man's cancelation notice.
                Display.setCursor(3);
            }
            return;
        }

        // Edit the selection, but don't reveal any autoscrolling.
        if ((x >= 0) && (y >= getScrollPos()) 
         && (x < getViewportWidth()) && (y < getScrollPos() + getViewportHeight()))
        {
            // When disarmTip stays true, the tip is disarmed after the switch; an accepted drop
            // offer keeps the tip armed at the pointer.
            boolean disarmTip = true;
            autoScroll_ = 0;
            switch (state_)
            {
             case STATE_NORMAL:
                editor_.doMouseDrag(x, y);
                return;

             case STATE_DND_PENDING:
                // Wait 'til pointer is sufficiently far from original position.
                if ((IntUtils.abs(dndX_ - x) + IntUtils.abs(dndY_ - y)) < DND_TRIGGER)
                {
                    return;
                }
                state_ = STATE_DND_DRAGGING;
                setCursor(2);
                editor_.startDrag();
                return;

             case STATE_DND_DRAGGING:
                setCursor(2);
                if (editor_.doDropOffer(x, y))
                {
                    state_ = STATE_DND_DROPPING;
                    if (TipManager.getInstance() != null)
                        TipManager.getInstance().arm(x, y);
                    disarmTip = false;
                }
                break;

             case STATE_DND_DROPPING:
                if (editor_.doDropOffer(x, y))
                {
                    if (TipManager.getInstance() != null)
                        TipManager.getInstance().arm(x, y);
                    disarmTip = false;
                }
                else
                {
                    state_ = STATE_DND_DRAGGING;
                }
                break;
            }

            if (disarmTip && (TipManager.getInstance() != null))
            {
                TipManager.getInstance().disarm();
            }
    
            return;
        }

        // Show that nothing can happen if we let go here.
        Display.setCursor(3);

        // Track that the drag was going too far up or down for us to handle.
        if (y < getScrollPos())
        {
            // A third of the viewport per tick: a 600-pixel viewport scrolls 200 pixels per tick,
            // upward here.
            autoScroll_ = -getViewportHeight() / 3;
        }
        if (y >= getScrollPos() + getViewportHeight())
        {
            autoScroll_ = getViewportHeight() / 3;
        }

        // Only a plain selection is extended; the clip keeps y one pixel inside the visible band.
        if (state_ == STATE_NORMAL)
        {
            // Extend the selection as far as the visible edge of the view.
            editor_.doMouseDrag(x, IntUtils.clip(getScrollPos() + 1, y, getScrollPos() + getViewportHeight() - 1));
        }
    }


    /**
     * Application hook.
     */
    public void doMouseUp(int x, int y)
    {
        if ((editor_ == null) || SlideShow.isClickable(x, y)
            || SlideShow.isUserActionBlocked())
        {
            return;
        }

        // Let people move the pointer around the document without having to click, and
        // have the tips work.
        if (TipManager.getInstance() != null)
        {
            TipManager.getInstance().arm(x, y);
        }

        isMouseDown_ = false;

        autoScroll_ = 0;

        // Defend against no document being attached
        if (editor_ == null)
        {
            return;
        }

        switch (state_)
        {
         case STATE_NORMAL:
            editor_.doMouseUp();
            return;

         case STATE_DND_PENDING:
            // The pointer never moved far enough, so the press is treated as a click at the
            // original point with the original modifiers.
            editor_.doMouseClick(dndX_, dndY_, mouseMask_);
            return;

         case STATE_DND_DRAGGING:
            editor_.doDragEnd();
            break;

         case STATE_DND_DROPPING:
            editor_.doDrop();
            editor_.doDragEnd();
            break;

         // The tool command fires only if the release is still inside the tool box; dragging out
         // cancels it.
         case STATE_TOOL_PENDING:
            if (isActionTool_ 
             && (x >= toolX_) && (x <= toolX_ + 32)
             && (y >= toolY_) && (y <= toolY_ + 32))
            {
                editor_.doCommand(56);    // action tool command
            }
            return;
        }

        // Force the cursor and tip to refresh for the current pointer position.
        doFlyBy(-1, -1);
        doFlyBy(x, y);
    }


    /**
     * Application hook.
     */
    public void doMouseClick(int x, int y, int count, int mask)
    {
        // Slideshow clicks take priority over the document, and only single clicks trigger them.
        if (SlideShow.isClickable(x, y))
        {
            // Ignore multiple clicks
            if (count == 1)
            {
                SlideShow.doMouseClick();
            }
            return;
        }

        if ((editor_ == null) || SlideShow.isUserActionBlocked())
        {
            return;     // don't respond to event if no document open
        }

        if (count == 1)
        {
            editor_.doMouseClick(x, y, mask);
        }
        else if ((count == 2) && (mask != 1))
        {
            editor_.doMouseDoubleClick(x, y);
        }
    }


    /**
     * Application hook.
     */
    public void doMacContext(int x, int y)
    {
        if (editor_ == null)
        {
            return;
        }
    
        editor_.doMacContext(x, y);
    }


    /**
     * Application hook.
     */
    public void doWindowsContext(int x, int y)
    {
        if (editor_ == null)
        {
            return;
        }
    
        editor_.doWindowsContext(x, y);
    }


    /**
     * Application hook.
     * Scroll a preset amount per wheel step.
     */
    public void doScrollWheel(int count)
    {
        // count is signed. With increment 40 and count -3, shift is -120; from scrollPos 50, delta
        // is max(-50, -120) = -50, landing at 0.
        int delta;

        // Wheel up/down moves a preset number of pixels
        int shift = style_.getScrollIncrement() * count;
        
        // Clip scroll position to valid range
        if (count < 0)
        {
            // Wheel up
            if (getScrollPos() > 0)
            {
                delta = IntUtils.max(-getScrollPos(), shift);
            }
            else
            {
                delta = 0;
            }
        }
        else
        {
            // Wheel down
            int maxScrollPos = 0;
            // When the viewport is taller than the document, maxScrollPos stays 0 and wheel-down
            // does nothing.
            if (getViewportHeight() <= getHeight())
            {
                maxScrollPos = getHeight() - getViewportHeight();
            }
            if (getScrollPos() < maxScrollPos)
            {
                delta = IntUtils.min(shift, maxScrollPos - getScrollPos());
            }
            else
            {
                delta = 0;
            }
        }
        if (delta != 0)
        {
            scrollTo(getScrollPos() + delta);
        }
    }


    /**
     * Activate the caret and other stuff that's drawn on the timer edge at regular
     * intervals (e.g. the diagnostics people).
     */
    public void doTick()
    {
        if (editor_ == null)
        {
            return;     // load in progress
        }

        // Once the delay has run out, show the pending diagnostics.
        if (diagnosticsTickCount_ > 0)
        {
            --diagnosticsTickCount_;
        
            if (diagnosticsTickCount_ == 0)
            {
                editor_.showDiagnostics();
            }
        }

        if (autoScroll_ != 0)
        {
            // The upper bound uses docHeight_, not the extended height. Autoscroll stops by itself
            // once the clip pins the position.
            int tempScrollPos = IntUtils.clip(0, getScrollPos() + autoScroll_,
                                              docHeight_ - getViewportHeight());
            if (getScrollPos() == tempScrollPos)
            {
                autoScroll_ = 0;
            }
            else
            {
                scrollTo(tempScrollPos);
            }
        }

        if (caretLocation_ == null)
        {
            return;
        }

        // Only blink the caret in the active display.
        if (!isActive_)
        {
            return;
        }
        
        // Blinking works by toggling visibility once per tick and repainting only the caret strip.
        showCaret_ = !showCaret_;
        repaintCaret();
    }


    /**
     * Call this to indicate that we must eventually show new diagnostic tools.
     * This is only called from inside Editor, which is why this method is package-protected.
     */
    void armDiagnostics()
    {
        // Pending diagnostics make the current tool stale, so it is removed right away.
        diagnosticsTickCount_ = DIAGNOSTICS_DELAY;
        clearTool();
    }


    /**
     * Editor tells us that the caret has moved.
     * This might only be called from inside Editor, which is why this method is
     * package-protected.
     */
    void setCaret(CaretLocation caretLocation)
    {
        // The old caret is erased and destroyed before the new location is taken.
        clearCaret();

        caretLocation_ = caretLocation;
        showCaret_ = isActive_;
    
        if (isActive_)
        {
            repaintCaret();
        }
    }
    
    
    /**
     * Call this to destroy our caret information object.
     * This might only be called from inside Editor, which is why this method is package-protected.
     */
    void clearCaret()
    {
        if (caretLocation_ == null)
        {
            return;
        }

        // Destroy previous caret image.
        showCaret_ = false;
        // Repaint before destroying, because repaintCaret reads the location being cleared.
        repaintCaret();

        caretLocation_.destroy();

        caretLocation_ = null;
    }
    
    
    /**
     * Helper function.
     */
    private void repaintCaret()
    {
        // A 2-pixel-wide strip starting one pixel left of the caret x covers the drawn caret.
        repaint(caretLocation_.x_ - 1, caretLocation_.y_,
                2, caretLocation_.height_);
    }


    /**
     * Call this to update our record of a fresh active editing tool.
     * This is only called from inside Editor, which is why this method is package-protected.
     */
    void setTool(int tool, int x, int y)
    {
        toolIndex_ = tool;
        toolX_ = x;
        // Align icons with bottom of line
        toolY_ = y - 20;
        
        // Only tools 0, 1 and 6 respond to clicks; the others only show tips in getTip.
        switch (tool)
        {
         case 0:    // table
         case 1:    // calculator
         case 6:    // flip
                isActionTool_ = true;
                break;
            default:
                isActionTool_ = false;
        }
        updateMouseCursor();
    }


    /**
     * Command a diagnostic tools to disappear (perhaps because it is out of date).
     * This is only called from inside Editor, which is why this method is package-protected.
     */
    void clearTool()
    {
        isActionTool_ = false;
        // -1 means no tool, and getTip checks for toolIndex_ >= 0.
        toolIndex_ = -1;
    
        updateMouseCursor();
    }


    /**
     * Application hook.
     */
    public IntList paginate(int firstPageBottom, int avgBottom)
    {
        return editor_.paginate(firstPageBottom, avgBottom);
    }


    /**
     * Application hook.
     */
    public void doInsert(Exchange s)
    {
        if (editor_ == null)
        {
            return;
        }
    
        editor_.doInsert(s);
    }
    
    
    /**
     * Called to retrieve tip info whenever mouse is at rest.
     */
    public QLabel getTip(int x, int y)
    {
        if (editor_ == null)
        {
            return null;    // load in progress
        }
        
        String tipText;
        
        // The tool test uses the last fly-by position, not x and y, while the editor tip below
        // uses x and y.
        if ((toolIndex_ >= 0)
         && (flyByX_ >= toolX_)
         && (flyByX_ <= toolX_ + 32)
         && (flyByY_ >= toolY_)
         && (flyByY_ <= toolY_ + 32))
        {
            switch (toolIndex_)
            {
             case 0:
                    tipText = TOOL_TABLE_TIP;
                    break;
    
             case 1:
                    tipText = TOOL_CALCULATOR_TIP;
                    break;
    
             case 6:
                    tipText = TOOL_FLIP_TIP;
                    break;
    
             case 3:
                    tipText = TOOL_ASSIGNMENT_REJECTED_TIP;
                    break;
    
             case 4:
                    tipText = TOOL_WARNING_VAL_TIP;
                    break;
    
             case 5:
                    tipText = TOOL_WARNING_SCALE_TIP;
                    break;
    
             default:
                    tipText = null;
                    break;
            }
        }
        else
        {
            tipText = editor_.getTipText(x, y);
        }
        if (tipText != null)
        {
            return new QLabel(StyleManager.getInstance().getDefaultStyle(), tipText, 1);
        }
        // else there isn't any tip-worthy stuff around the tool, and we haven't wandered
        // near something with helpful tip text.
        return null;
    }


    /**
     * Copy the initial content lines into a fresh line collection, once.
     * Does nothing if the editor already exists.
     */
    public void load()
    {
        // Defend against double loading.
        if (editor_ != null)
        {
            // Once the editor exists, it owns the lines and contents_ is null.
            return;
        }
        
        // Defend against reloading, which would convert the lines repeatedly.
        if (isLoaded_)
        {
            return;
        }

        // The lines are rebuilt into a fresh collection, and the original collection is destroyed
        // and replaced.
        LineAccumulator a = new LineAccumulator();
        LineEnumerator lenum = contents_.getLineEnumerator();
        while (lenum.hasMoreLines())
        {
            lenum.gotoNextLine();
            a.addLine(lenum.getLineType(), lenum.getLineText());
        }
        contents_.destroy();
        contents_ = a.getLineCollection();

        lenum.destroy();
        a.destroy();
        
        isLoaded_ = true;
    }

}
