/*
 * An in-place editor for a figure label: a LineEditor holds the text and selection, and a Tile
 * built from that text gives layout, caret positions and navigation. Keystrokes and commands edit
 * through the LineEditor, then updateView rebuilds the tile and clamps the box inside the figure.
 * A mouse press inside the text moves the caret or selection. On empty text or outside the text it
 * drags the whole box. The static snap flag is shared by all editors.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.QObject;
import com.lanvetix.q.control.ApplicationClipboard;
import com.lanvetix.q.control.LineEditor;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.mathtext.CaretLocation;
import com.lanvetix.q.mathtext.SelectionArea;
import com.lanvetix.q.mathtext.Tile;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.util.StringUtils;

class LabelEditor extends QObject {

	private static final int MARGIN = 5;

	/**
	 * Set true after a handled keystroke and false after a command; doKeystroke only turns on snap
	 * in the line editor while it is true.
	 */
	private static boolean isSnapEnabled_;

	private Figure figure_;
	private LineEditor lineEditor_;
	private Tile tile_;
	private int x_;
	private int y_;
	/**
	 * Fractional parts of the starting centre; clamping and dragging change only the integer
	 * parts, so these stay as they were.
	 */
	private float fx_;
	private float fy_;
	/**
	 * Last pointer position during a box drag, so that each drag step moves by the difference.
	 */
	private int x0_;
	private int y0_;
	private boolean isDragging_;
	/**
	 * Selection end that stays fixed while the mouse extends the selection.
	 */
	private int swipeAnchor_;
	/**
	 * True when the start is the moving end of the selection.
	 */
	private boolean selectLeftward_;
	/**
	 * Saved horizontal caret position; -1 when no vertical move is under way.
	 */
	private int upDownX_;

	LabelEditor(Figure parent,String text,float x,float y) {
		figure_ = parent;
		x_ = (int) x;
		y_ = (int) y;
		fx_ = x-x_;
		fy_ = y-y_;
		lineEditor_ = new LineEditor(text);
		updateView();
		upDownX_ = -1;
	}

	private void updateTile() {
		if (tile_ != null) tile_.destroy();
		// The tile is rebuilt on every change, the old one is destroyed, and the new one is
		// centred horizontally on x_.
		tile_ = Tile.createInstance(lineEditor_.getText(), figure_.getStyle(), 1, 0, 10*1000);
		tile_.setX0(x_-tile_.getWidth()/2);
	}

	// keeps the editor inside the figure, then rebuilds the tile at the new position
	private void updateView() {
		// The first build measures the current text so the clamp below can use its width; the
		// second places the tile at the clamped x_.
		updateTile();
		// Example: with indent 10, tile width 40 and MARGIN 5, a centre at or left of 35 sets x_
		// to 10+20+5 = 35, and fx_ is kept.
		if (getCenterX()-tile_.getWidth()/2-MARGIN <= figure_.getIndent())
			x_ = figure_.getIndent()+tile_.getWidth()/2+MARGIN;
		else
		if (getCenterX()+tile_.getWidth()/2+MARGIN >= figure_.getIndent()+figure_.getWidth())
			x_ = figure_.getIndent()+figure_.getWidth()-tile_.getWidth()/2-MARGIN;
		// The same vertical clamp applies against 0 and the figure height, with no indent.
		if (getCenterY()-tile_.getHeight()/2-MARGIN <= 0)
			y_ = tile_.getHeight()/2+MARGIN;
		else
		if (getCenterY()+tile_.getHeight()/2+MARGIN >= figure_.getHeight())
			y_ = figure_.getHeight()-tile_.getHeight()/2-MARGIN;
		updateTile();
	}

	boolean isInBounds() {
		// Uses the bare tile without MARGIN, so it is looser than the clamp in updateView.
		if (getCenterX()-tile_.getWidth()/2<=figure_.getIndent()) return false;
		if (getCenterX()+tile_.getWidth()/2>=figure_.getIndent()+figure_.getWidth()) return false;
		if (getCenterY()-tile_.getHeight()/2<=0) return false;
		if (getCenterY()+tile_.getHeight()/2>=figure_.getHeight()) return false;
		return true;
	}

	boolean contains(int x, int y) {
		// Includes the MARGIN ring around the text, while inEditArea covers only the tile; both
		// use the integer x_ and y_ without the fractional part.
		return x>=x_-tile_.getWidth()/2-MARGIN
			&& x<=x_+tile_.getWidth()/2+MARGIN
			&& y>=y_-tile_.getHeight()/2-MARGIN
			&& y<=y_+tile_.getHeight()/2+MARGIN;
	}

	boolean inEditArea(int x,int y) {
		return x>=x_-tile_.getWidth()/2
			&& x<=x_+tile_.getWidth()/2
			&& y>=y_-tile_.getHeight()/2
			&& y<=y_+tile_.getHeight()/2;
	}

	void reduce() {
		lineEditor_.setSelection(0, 0);
		lineEditor_.reduce();
	}

	String getString() {
		return lineEditor_.getText();
	}

	public float getCenterX() {return x_+fx_;}

	public float getCenterY() {return y_+fy_;}

	int getSelectionStart() {return lineEditor_.getSelectionStart();}

	int getSelectionEnd() {return lineEditor_.getSelectionEnd();}

	boolean getSelectLeftward() {return selectLeftward_;}

	void setSelection(int selectionStart, int selectionEnd, boolean selectLeftward) {
		lineEditor_.setSelection(selectionStart, selectionEnd);
		selectLeftward_ = selectLeftward;
	}

	public CaretLocation getLabelEditorCaretLocation() {
		if (isDragging_) return null;
		// No caret is reported during a box drag or while a range is selected.
		if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd()) return null;
		CaretLocation ret = tile_.getCaretLocation(lineEditor_.getSelectionStart());
		// Tile positions are measured from the text baseline, the same offset paint and xyToPos
		// use; adding the tile top and ascent gives figure coordinates without tileBottom.
		ret.y_ += y_-tile_.getHeight()/2+tile_.getAscent();
		return ret;
	}

	public boolean isCommandEnabled(int commandId) {
		switch(commandId) {
			case 0:
			case 1:
				// Commands 0 and 1 need a non-empty selection, and 2 needs text on the clipboard.
				return lineEditor_.getSelectionStart()<lineEditor_.getSelectionEnd();
			case 2:
				return ApplicationClipboard.getExchange()!=null &&
					   ApplicationClipboard.getExchange().getString()!=null;
			case 38:		// shift-left
			case 42:		// shift-ctrl-left
			case 46:		// shift-up
				// A leftward extend is allowed with an empty selection or one already growing
				// leftward, so it never shrinks a rightward selection.
				return selectLeftward_ || lineEditor_.getSelectionStart()==lineEditor_.getSelectionEnd();
			case 39:		// shift-right
			case 43:		// shift-ctrl-right
			case 47:		// shift-down
				return !selectLeftward_ || lineEditor_.getSelectionStart()==lineEditor_.getSelectionEnd();
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
				// These commands are decided by the line editor.
				return lineEditor_.isCommandEnabled(commandId);
			default:
				return true;
		}
	}

	void paint(Graphics gc,int tileBottom) {
		int x = x_-tile_.getWidth()/2;
		int y = tileBottom+y_-tile_.getHeight()/2;
		// Three layers: fill 6 covering the margin, fill 0 one pixel beyond the tile, then outline
		// 1 around it.
		gc.fillFigureRectangle(6,x-MARGIN,y-MARGIN,tile_.getWidth()+2*MARGIN,tile_.getHeight()+2*MARGIN);
		gc.fillFigureRectangle(0,x-1,y-1,tile_.getWidth()+2,tile_.getHeight()+2);
		gc.drawFigureRectangle(1,x-2,y-2,tile_.getWidth()+3,tile_.getHeight()+3);
		gc.showDiagnostics_=false;
		// The tile and the selection overlay are drawn from this baseline, and the overlay is
		// destroyed right after use.
		int baseline=y+tile_.getAscent();
		tile_.doPaint(gc,baseline);
		if(lineEditor_.getSelectionStart()!=lineEditor_.getSelectionEnd()) {
			SelectionArea selArea = tile_.getSelectionArea(baseline,lineEditor_.getSelectionStart(),lineEditor_.getSelectionEnd());
			selArea.doPaint(gc,2);
			selArea.destroy();
		}
	}

	void doKeystroke(int ch) {
		switch (ch) {
		// These keys enable snap only when the last action was also a handled keystroke, then fall
		// through to normal typing.
		case ' ':
		case '+':
		case '-':
		case '=':
			if(isSnapEnabled_) lineEditor_.enableSnap();
			break;
		// Ignored keys return before editing, so the view and the snap flag stay as they were.
		case 8594:							// right arrow symbol
		case '&':
		case ';':
		case '{':
		case '}':
		case '_':
		case '`':
		case '~':
			return;
		case '/':
			// '/' and '^' become commands 9 and 7 instead of typed characters.
			doCommand(9);
			return;
		case '^':
			doCommand(7);
			return;
		}
		lineEditor_.doKeystroke(ch);
		// Reducing and rebuilding the view after each edit lets the tile width and clamping follow
		// the new text.
		lineEditor_.reduce();
		updateView();
		isSnapEnabled_ = true;
	}

	private int getXFromPos(int pos) {
		// The caret location object is destroyed once its x is read.
		CaretLocation loc=tile_.getCaretLocation(pos);
		int ret=loc.x_;
		loc.destroy();
		return ret;
	}

	void doCommand(int commandId) {
		// remember the caret column across consecutive up/down moves
		switch(commandId) {
		// Up moves measure from the selection start and down moves from its end; any other command
		// clears the saved column, so the next up or down starts from the current caret.
		case 28:
		case 46:
			if(upDownX_<0)
				upDownX_=getXFromPos(lineEditor_.getSelectionStart());
			break;
		case 29:
		case 47:
			if(upDownX_<0)
				upDownX_=getXFromPos(lineEditor_.getSelectionEnd());
			break;
		default:
			upDownX_=-1;
		}
		switch (commandId) {
		// With a selection, 28 only collapses it to its start; otherwise goUp searches above the
		// caret line at the saved column, and a negative result leaves the caret unmoved.
		case 28:
		{
			int pos;
			if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd())
				pos = lineEditor_.getSelectionStart();
			else {
				CaretLocation loc=tile_.getCaretLocation(lineEditor_.getSelectionStart());
				pos = tile_.goUp(upDownX_,loc.y_);
				loc.destroy();
			}
			if(pos>=0)
				lineEditor_.setSelection(pos, pos);
			break;
		}
		case 29:
		{
			int pos;
			if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd())
				pos = lineEditor_.getSelectionEnd();
			else {
				CaretLocation loc=tile_.getCaretLocation(lineEditor_.getSelectionStart());
				// Down searches from the caret line's bottom edge, its y plus its height.
				pos = tile_.goDown(upDownX_,loc.y_+loc.height_);
				loc.destroy();
			}
			if(pos>=0)
				lineEditor_.setSelection(pos, pos);
			break;
		}
		case 1:
		{
			// Copies the selected range to the application clipboard; case 0 does the same and
			// then passes command 17 to the line editor.
			String text = StringUtils.substr(
				lineEditor_.getText(),
				lineEditor_.getSelectionStart(),
				lineEditor_.getSelectionEnd());
			ApplicationClipboard.setExchange(new Exchange(text));
			break;
		}
		case 0:
		{
			String text = StringUtils.substr( 
				lineEditor_.getText(),
				lineEditor_.getSelectionStart(),
				lineEditor_.getSelectionEnd());
			ApplicationClipboard.setExchange(new Exchange(text));
			lineEditor_.doCommand(17);
			break;
		}
		case 2:
		{
			// Paste rebuilds the line editor from prefix + clipboard + suffix and puts the caret
			// after the inserted text.
			StringBuffer buf =
				new StringBuffer(
					StringUtils.substr(lineEditor_.getText(), 0, lineEditor_.getSelectionStart()));
			String ex=ApplicationClipboard.getExchange().getString();
			buf.append(ex);
			String rest = StringUtils.substr(
				lineEditor_.getText(),
				lineEditor_.getSelectionEnd(),
				lineEditor_.getTextLength());
			buf.append(rest);
			// Example: text abcd, selection 1..3, clipboard XY gives prefix a, rest d, buffer
			// aXYd, and pos 4-1 = 3, just after XY.
			int pos = buf.length() - rest.length();
			lineEditor_.destroy();
			lineEditor_ = new LineEditor(buf.toString());
			lineEditor_.setSelection(pos, pos);
			selectLeftward_ = false;
			break;
		}
		case 20:
		{
			// With a selection, left collapses to its start without moving; otherwise the caret
			// steps one place left through the tile, unless it is already at 0.
			if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd())
				lineEditor_.setSelection(lineEditor_.getSelectionStart(), lineEditor_.getSelectionStart());
			else
			if (lineEditor_.getSelectionStart() > 0) {
				int pos = tile_.goLeft(getSelectionStart());
				lineEditor_.setSelection(pos, pos);
			}
			break;
		}
		case 21:
		{
			if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd())
				lineEditor_.setSelection(lineEditor_.getSelectionEnd(), lineEditor_.getSelectionEnd());
			else
			if (lineEditor_.getSelectionEnd() < lineEditor_.getTextLength()) {
				int pos = tile_.goRight(getSelectionEnd());
				lineEditor_.setSelection(pos, pos);
			}
			break;
		}
		case 22:
		{
			if (lineEditor_.getSelectionStart() > 0) {
				int pos = tile_.goFarLeft(getSelectionStart());
				lineEditor_.setSelection(pos, pos);
			}
			break;
		}
		case 23:
		{
			if (lineEditor_.getSelectionEnd() < lineEditor_.getTextLength()) {
				int pos = tile_.goFarRight(getSelectionEnd());
				// Far and word moves to the right are capped at the text length in case the tile
				// returns a larger position.
				if(pos>lineEditor_.getTextLength())
					pos=lineEditor_.getTextLength();
				lineEditor_.setSelection(pos, pos);
			}
			break;
		}
		case 24:
		{
			if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd())
				lineEditor_.setSelection(lineEditor_.getSelectionStart(), lineEditor_.getSelectionStart());
			else
			if (lineEditor_.getSelectionStart() > 0) {
				int pos = tile_.goWordLeft(getSelectionStart());
				lineEditor_.setSelection(pos, pos);
			}
			break;
		}
		case 25:
		{
			if (lineEditor_.getSelectionStart() != lineEditor_.getSelectionEnd())
				lineEditor_.setSelection(lineEditor_.getSelectionEnd(), lineEditor_.getSelectionEnd());
			else
			if (lineEditor_.getSelectionEnd() < lineEditor_.getTextLength()) {
				int pos = tile_.goWordRight(getSelectionEnd());
				if(pos>lineEditor_.getTextLength())
					pos=lineEditor_.getTextLength();
				lineEditor_.setSelection(pos, pos);
			}
			break;
		}
		case 40:
		{
			// Extend commands move one end only: leftward ones move the start and keep the end,
			// rightward ones do the reverse, and each records its direction in selectLeftward_.
			if (lineEditor_.getSelectionStart() > 0) {
				selectLeftward_ = true;
				int pos = tile_.goFarLeft(getSelectionStart());
				lineEditor_.setSelection(pos, lineEditor_.getSelectionEnd());
			}
			break;
		}
		case 41:
		{
			if (lineEditor_.getSelectionEnd() < lineEditor_.getTextLength()) {
				selectLeftward_ = false;
				int pos = tile_.goFarRight(getSelectionEnd());
				if(pos>lineEditor_.getTextLength())
					pos=lineEditor_.getTextLength();
				lineEditor_.setSelection(lineEditor_.getSelectionStart(),
										 pos);
			}
			break;
		}
		case 42:
		{
			if (lineEditor_.getSelectionStart() > 0) {
				selectLeftward_ = true;
				int pos = tile_.goWordLeft(getSelectionStart());
				lineEditor_.setSelection(pos, lineEditor_.getSelectionEnd());
			}
			break;
		}
		case 43:
		{
			if (lineEditor_.getSelectionEnd() < lineEditor_.getTextLength()) {
				selectLeftward_ = false;
				int pos = tile_.goWordRight(getSelectionEnd());
				if(pos>lineEditor_.getTextLength())
					pos=lineEditor_.getTextLength();
				lineEditor_.setSelection(lineEditor_.getSelectionStart(),
										 pos);
			}
			break;
		}
		case 38:
		{
			if (lineEditor_.getSelectionStart() > 0) {
				selectLeftward_ = true;
				// A single-step extend uses plain index arithmetic, not tile navigation.
				lineEditor_.setSelection(lineEditor_.getSelectionStart()-1,
										 lineEditor_.getSelectionEnd());
			}
			break;
		}
		case 39:
		{
			if (lineEditor_.getSelectionEnd() < lineEditor_.getTextLength()) {
				selectLeftward_ = false;
				lineEditor_.setSelection(lineEditor_.getSelectionStart(),
										 lineEditor_.getSelectionEnd()+1);
			}
			break;
		}
		case 46:
		{
			// Extends the start upward using the column saved from the selection start.
			CaretLocation loc=tile_.getCaretLocation(lineEditor_.getSelectionStart());
			int pos = tile_.goUp(upDownX_,loc.y_);
			loc.destroy();
			if (pos >= 0) {
				lineEditor_.setSelection(pos, lineEditor_.getSelectionEnd());
				selectLeftward_ = true;
			}
			break;
		}
		case 47:
		{
			CaretLocation loc=tile_.getCaretLocation(lineEditor_.getSelectionEnd());
			int pos = tile_.goDown(upDownX_,loc.y_+loc.height_);
			loc.destroy();
			if (pos >= 0) {
				lineEditor_.setSelection(lineEditor_.getSelectionStart(),pos);
				selectLeftward_ = false;
			}
			break;
		}
		case 55:
			selectLeftward_ = false;
			lineEditor_.setSelection(0, lineEditor_.getTextLength());
			break;
		case 17:
			// 17 is skipped when the selection starts at the text end and 18 when it ends at 0;
			// both return early, which skips reduce, updateView and the snap reset.
			if (lineEditor_.getSelectionStart() == lineEditor_.getTextLength())
				return;
			lineEditor_.doCommand(commandId);
			break;
		case 18:
			if (lineEditor_.getSelectionEnd() == 0)
				return;
			lineEditor_.doCommand(commandId);
			break;
		default:
			lineEditor_.doCommand(commandId);
		}
		// Each handled command reduces the text, rebuilds the view with clamping and turns snap
		// off.
		lineEditor_.reduce();
		updateView();
		isSnapEnabled_ = false;
	}

	void doMouseDown(int x, int y, boolean shift) {
		// Empty text, or a press outside the bare tile including the margin ring, starts moving
		// the whole box.
		if (lineEditor_.getTextLength() == 0 || !inEditArea(x, y)) {
			x0_ = x;
			y0_ = y;
			isDragging_ = true;
		}
		else {
			// y is made relative to the text baseline before the hit test.
			swipeAnchor_ = tile_.xyToPos(x,y-(y_-tile_.getHeight()/2+tile_.getAscent()),0);
			if (!shift) {
				selectLeftward_ = false;
				lineEditor_.setSelection(swipeAnchor_, swipeAnchor_);
			}
			else {
				// Shift-click anchors the end opposite the last extension and then extends through
				// doMouseDrag; for example, a leftward selection 2..6 anchors 6, so a click at 4
				// gives 4..6.
				if (selectLeftward_)
					swipeAnchor_ = lineEditor_.getSelectionEnd();
				else
					swipeAnchor_ = lineEditor_.getSelectionStart();
				doMouseDrag(x, y);
			}
		}
	}

	void doMouseDrag(int x, int y) {
		if (isDragging_) {
			// Moves by the pointer difference and repositions the tile only horizontally; no
			// clamping happens until the next updateView.
			x_ += x-x0_;
			y_ += y-y0_;
			x0_ = x;
			y0_ = y;
			tile_.setX0(x_-tile_.getWidth()/2);
		}
		else {
			int pos=tile_.xyToPos(x,y-(y_-tile_.getHeight()/2+tile_.getAscent()),0);
			// The anchor stays fixed and the other end follows the pointer; the direction flag
			// flips when the pointer crosses the anchor.
			if (pos >= swipeAnchor_){
				lineEditor_.setSelection(swipeAnchor_,pos);
				selectLeftward_ = false;
			}
			else{
				lineEditor_.setSelection(pos,swipeAnchor_);
				selectLeftward_ = true;
			}
		}
	}

	void doMouseUp() {
		isDragging_ = false;
		// Ends a box drag and reduces the text; the view is not rebuilt here.
		lineEditor_.reduce();
	}

	public int getCursor(int x, int y) {
		// 0 inside the tile and 1 elsewhere, including the margin.
		return inEditArea(x,y) ? 0 : 1;
	}

	public void destroy() {
		tile_.destroy();
		lineEditor_.destroy();
		super.destroy();
	}
}
