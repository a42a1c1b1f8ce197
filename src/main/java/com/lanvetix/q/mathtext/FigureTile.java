/*
 * Wraps a Figure so it can sit in the math text layout as a tile, passing size queries, painting,
 * commands, mouse and key input through to it. The tile has just two caret positions, 0 before the
 * figure and 1 after it, and the navigation methods map onto that pair. An editing flag is set by
 * enterEditMode or setEditState and cleared by leaveEditMode. While it is set, doPaint also draws
 * the figure's frame. The tile owns its figure: it replaces it in setEditState and destroys it in
 * destroy.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.figure.Figure;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;

public class FigureTile extends Tile {


    /**
     * The figure is built from the state string and the same style that getCaretLocation later
     * reads.
     */
    FigureTile(
            String state,
            Style style,
            int xStyleOffset) {
        super();

        style_ = style;
        figure_ = new com.lanvetix.q.figure.Figure(state, style);
    }

    /**
     * @see com.lanvetix.q.mathtext.Node#getIndent()
     */
    public int getIndent() {
        return this.figure_.getIndent();
    }

    /**
     * @see com.lanvetix.q.mathtext.Node#getWidth()
     */
    public int getWidth() {
         return this.figure_.getWidth();
    }

    /* (non-Javadoc)
     * @see com.lanvetix.q.mathtext.Tile#getAscent()
     */
    public int getAscent() {
        // Zero ascent puts the whole figure below the baseline, so its full height is reported as
        // descent.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.lanvetix.q.mathtext.Tile#getDescent()
     */
    public int getDescent() {
         return this.figure_.getHeight();
    }

    /**
     * @see com.lanvetix.q.mathtext.Tile#isSymbolEnabled()
     */
    public boolean isSymbolEnabled() {
        return this.figure_.isSymbolEnabled();
    }

    public boolean isCommandEnabled(int command) {
        return this.figure_.isCommandEnabled(command);
    }

    /**
     * @see com.lanvetix.q.mathtext.Node#doPaint(Graphics, int)
     */
    public void doPaint(
            Graphics g,
            int yBaseline) {
        // The frame is painted first, so the figure is drawn on top of it.
        if(this.isEditing_) {
            this.figure_.paintFrame(g, yBaseline);
        }

        this.figure_.paint(g, yBaseline);
    }

    /**
     * @see com.lanvetix.q.mathtext.Node#getCaretLocation(int)
     */
    public CaretLocation getCaretLocation(int offset) {
        CaretLocation result = new CaretLocation();
        // x starts at style parameter 0, and any positive offset adds the figure's indent plus
        // width. For example, parameter 2, indent 3 and width 40 give x 2 at offset 0 and x 45 at
        // offset 1. y_ keeps its default.
        result.x_ = style_.getStyleParam(0);

        if(offset > 0) {
            result.x_ += this.figure_.getIndent()+ this.figure_.getWidth();
		}

		result.height_ = this.figure_.getHeight();

        return result;
    }

	public CaretLocation getLabelEditorCaretLocation() {
		return this.figure_.getLabelEditorCaretLocation();
	}

    /**
     * @see com.lanvetix.q.mathtext.Node#getSelectionArea(int, int, int)
     */
    public SelectionArea getSelectionArea(int offset, int x, int y) {
        // The area is merged at the figure's left edge and then at its right edge, both with the
        // figure height, so it spans the whole figure.
        SelectionArea temp = new SelectionArea(this, offset);
        int indent = this.figure_.getIndent();
        int height = this.figure_.getHeight();

        temp.merge(indent, offset, height);

        temp.merge(indent + this.figure_.getWidth(), offset, height);
        return temp;
    }

    /**
     * @see com.lanvetix.q.mathtext.Node#updateDiagnostics()
     */
    public int updateDiagnostics() {
        return -1;
    }

    /**
     * @see com.lanvetix.q.mathtext.Tile#xyToPos(int, int, int)
     */
    public int xyToPos(
            int x,
            int y,
            int startOffset) {
        // Clicks left of the figure's horizontal midpoint go to position 0, and all others to 1.
        // For example, indent 10 and width 40 split at x 30.
        if(x < (this.figure_.getIndent() + this.figure_.getWidth() / 2))
            return 0;
        return 1;
    }

    /**
     * Positions are not clamped: from 0 this returns -1, and from 1 the matching goRight returns
     * 2.
     */
    public int goLeft(int pos) {
        return pos - 1;
    }


    public int goRight(int pos) {
        return pos + 1;
    }

    public int goFarLeft(int pos) {
        return 0;
    }

    public int goFarRight(int pos) {
        return 1;
    }

    /**
     * Returns -1 when x is below the descent, which is the figure height. Otherwise pos is
     * compared with the figure's midpoint, as in xyToPos, to choose 0 or 1.
     */
    public int goUp(int pos, int x) {
        if(x < this.getDescent())
            return -1;
        if(pos < this.getIndent() + this.getWidth() / 2)
            return 0;
        return 1;
    }

    public int goDown(int pos, int x) {
        // Ascent is always 0 here, so any positive x gives -1.
        if(x > -this.getAscent())
            return -1;
        if(pos < this.getIndent() + this.getWidth() / 2)
            return 0;
        return 1;
    }

    public int goWordLeft(int pos) {
        return pos - 1;
    }


    public int goWordRight(int pos) {
        return pos + 1;
    }

    /**
     * Within the same cell, word moves jump straight to the figure's two ends.
     */
    public int goWordLeftSameCell(int pos) {
        return 0;
    }

    public int goWordRightSameCell(int pos) {
        return 1;
    }


	/**
	 * @see com.lanvetix.q.mathtext.Tile#getText()
	 */
	public String getText() {
		return this.figure_.getString();
	}

    public String getEditState() {
		return this.figure_.getState();
	}

	public void setEditState(String editState) {
		// The old figure is destroyed before its replacement is built from editState. Setting
		// isEditing_ afterwards makes the new figure paint with its frame.
		this.figure_.destroy();

		this.figure_ = new com.lanvetix.q.figure.Figure(editState, style_);

		this.isEditing_ = true;
	}

	public void enterEditMode() {
		this.isEditing_ = true;
	}

	public String leaveEditMode() {
		this.isEditing_ = false;
		// The selection is cleared before the string is read.
		this.figure_.deselectAll();
		String stripped = this.figure_.getString();

        // A figure string of at most two characters is treated as empty
        // and reported as null.
        if(stripped.length() <= 2) {
            stripped = null;
        }

        return stripped;
	}

    /**
     * @see com.lanvetix.q.QObject#destroy()
     */
    public void destroy() {
        // The figure is destroyed before the base class teardown runs.
        this.figure_.destroy();
        super.destroy();
    }

    public void doMouseDown(
            int x,
            int y,
            int modifiers) {
        this.figure_.doMouseDown(x, y, modifiers);
    }

    public void doMouseDrag(
            int x,
            int y) {
        this.figure_.doMouseDrag(x, y);
    }

    public void doMouseUp() {
        this.figure_.doMouseUp();
    }

    public boolean doMouseClick(
            int x,
            int y,
            int modifiers) {
        return this.figure_.doMouseClick(x, y, modifiers);
    }

    public void doMouseDoubleClick(
            int x,
            int y) {
        this.figure_.doMouseDoubleClick(x, y);
    }

    public int getCursor(int x, int y) {
        return this.figure_.getCursor(x, y);
    }

    public void doCommand(int command) {
        this.figure_.doCommand(command);
    }

    public void doKeystroke(int ch) {
        this.figure_.doKeystroke(ch);
    }



    /**
     * Owned by this tile and replaced whenever setEditState runs.
     */
    private Figure figure_;
	/**
	 * Controls whether doPaint draws the figure frame.
	 */
	private boolean isEditing_;


}
