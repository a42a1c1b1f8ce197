/*
 * Routes editing commands, keystrokes, mouse events and drag-and-drop for a document held in
 * `catalog_` as a sequence of typed lines. Every location is an absolute position in that
 * sequence, and each line takes its text length plus one separator position; the `pos_ +
 * s_.length() + 1` arithmetic used throughout depends on this. Most handlers move
 * `selectionAnchorPos_`/`selectionReachPos_`, edit through `lineEditor_` and
 * `replaceLine`/`insertLine`/`removeLine`, then finish with `updateSelection()`, `updateView()`
 * and `mark()`. While `figureTile_` is non-null the editor is in figure edit mode: input goes to
 * that tile first, then `repaintFigure` and `updateCatalogFromFigure` write the tile's text and
 * edit state back. Bookmarks and similar helper objects are released with an explicit `destroy()`
 * once a handler is done with them.
 */
package com.lanvetix.q.control;

import com.lanvetix.q.cat.Bookmark;
import com.lanvetix.q.cat.Catalog;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.lines.LineAccumulator;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.mathtext.CaretLocation;
import com.lanvetix.q.mathtext.FigureTile;
import com.lanvetix.q.mathtext.SelectionArea;
import com.lanvetix.q.mathtext.SelectionRectangle;
import com.lanvetix.q.model.TipText;
import com.lanvetix.q.model.Tool;
import com.lanvetix.q.model.VariableList;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.StringUtils;

/**
 * Editor over the shared `EditorBase` state. Selection start/end, current line, line type and
 * `state_` are read here, but they are refreshed only through `updateSelection()`, so that call
 * must follow any change to anchor or reach before those derived fields are read.
 */
class Editor extends EditorBase {

	/**
	 * Remembered pixel column for vertical caret moves, or -1 for none. Commands 28, 29 and 46–51
	 * set it only when it is negative, so repeated up/down presses keep the first column. Every
	 * other command, and the mouse handlers, reset it.
	 */
	private int upDownX_;
	/**
	 * Start position of the line cached as the current drop target, or -1. `doDropOffer` reloads
	 * the cached line only when the pointer position falls outside this line.
	 */
	private int targetLinePos_;
	/**
	 * Length of the cached drop-target line. Together with a position of -1, the value -1 makes
	 * the range test in `doDropOffer` fail for every position: pos > -1 + -1 holds for any pos of
	 * 0 or more, so the first offer always loads a line.
	 */
	private int targetLineLength_ = -1;
	/**
	 * Top of the figure line being edited, in the same coordinates as mouse y. Figure events
	 * receive y minus this value.
	 */
	private int figureY_;
	/**
	 * Height of the figure line being edited. Used for hit tests and for the repaint band.
	 */
	private int figureHeight_;
	/**
	 * Text of the drop-target line. `doDrop` re-appends it at the end of the catalog when that
	 * line is not already the last one.
	 */
	private String targetLine_;
	/**
	 * Non-null exactly while a figure line is in edit mode. Nearly every entry point checks it
	 * first and hands the event to the tile.
	 */
	private FigureTile figureTile_;

	/**
	 * The -1 sentinels mean "no drop-target line cached" and "no remembered column".
	 */
	Editor(Display display, LineEnumerator catalog, Style style, int width) {
		super(display, catalog, style, width);
		targetLinePos_ = -1;
		upDownX_ = -1;
	}

	LineEnumerator getLineEnumerator() {
		return catalog_.getLineEnumerator();
	}

	/**
	 * Only command 57 has a toggle state. It mirrors `isCurrentLineBoxed_`, which case 57 of
	 * `doCommand` flips.
	 */
	boolean getCommandToggleState(int id) {
		switch (id) {

		case 57: return isCurrentLineBoxed_;

		default: return false;
		}
	}

	/**
	 * In figure edit mode the tile decides. Otherwise symbols are disabled only on line type 3,
	 * the type this class casts to `FigureTile`.
	 */
	boolean isSymbolEnabled() {
	    if (figureTile_ != null) return figureTile_.isSymbolEnabled();
		return currentLineType_ != 3;
	}

	/**
	 * In figure edit mode, ids 3 and 4 fall through to the general undo/redo checks, the listed
	 * navigation and line ids are refused, and the tile decides the rest. Otherwise each id has
	 * its own rule, and unknown ids count as enabled.
	 */
	boolean isCommandEnabled(int id) {

		if (figureTile_ != null) {
			switch (id) {
			case 3:
			case 4:
				break;

			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 19:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
				return false;

			default:
				return figureTile_.isCommandEnabled(id);
			}
		}

		switch (id) {

		case 0:
		case 1:
			// Needs a non-empty selection.
			return selectionStartPos_ < selectionEndPos_;

		case 2:
			return ApplicationClipboard.getExchange() != null;

		case 3:
			return canUndo(); // in EditorBase

		case 4:
			return canRedo(); // in EditorBase

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// The line editor's own verdict is consulted only after excluding `state_` 3, figure
			// lines, and a type 2 line whose whole text is selected.
			if (state_ == 3) return false;
			if (currentLineType_ == 3) return false;
			if (currentLineType_ == 2
            && selectionStartPos_ == currentLinePos_
            && selectionEndPos_ == currentLinePos_ + lineEditor_.getTextLength()) return false;
			if (!lineEditor_.isCommandEnabled(id)) return false;
			return true;

		case 12:
			return true;

		case 13:
			// Refused when the selection already ends at the document end. Otherwise it needs
			// either a selection that reaches back before the current line or some text after the
			// current line.
			if (selectionEndPos_ == catalog_.getLength()) {
				return false;
			} else if (selectionStartPos_ < currentLinePos_) {
				return true;
			} else if (currentLinePos_ + lineEditor_.getTextLength() < catalog_.getLength()) {
				return true;
			} else {
				return false;
			}

		case 17:
			// Allowed when something follows the selection start, or when the current line counts
			// as empty: type 1 with no text, or type 2 with exactly three positions, as case 17 of
			// `doCommand` also treats it.
			return selectionStartPos_ < catalog_.getLength()
				|| (currentLineType_ == 1 && lineEditor_.getTextLength() == 0)
				|| (currentLineType_ == 2 && lineEditor_.getTextLength() == 3);

		case 18:
			// Mirror of 17 for backward deletion: something must precede the selection end, or the
			// line must count as empty.
			return selectionEndPos_ > 0
				|| (currentLineType_ == 1 && lineEditor_.getTextLength() == 0)
				|| (currentLineType_ == 2 && lineEditor_.getTextLength() == 3);

		case 57:
			// Boxing is offered only outside `state_` 3 and only on lines of type 0 or 1.
			return state_ != 3
                && currentLineType_ != 2
                && currentLineType_ != 3;

		case 59:
		case 60:
			return !VariableList.isCurrentVariableListEmpty();

		default:
			return true;
		}
	}

	/**
	 * Runs one command id. Disabled ids are ignored. Most branches change anchor/reach or the
	 * catalog and break to the shared tail that refreshes the selection, view and mark. Branches
	 * that return early skip that tail, either because they changed nothing or because a nested
	 * `doCommand` call already ran it.
	 */
	public void doCommand(int id) {

		// Figure edit mode: these ids are handled by the tile. Ids 3 and 4 break out to the
		// general path, so undo and redo work on the catalog.
		if (figureTile_ != null) {
			switch (id) {
			case 3:
			case 4:
				break;

			case 38:
			case 39:
			case 42:
			case 43:
			case 46:
			case 47:
				// A disabled id among these is rewritten to 3. It then continues down the general
				// path, where `isCommandEnabled(3)` checks `canUndo()` and case 3 undoes, instead
				// of leaving figure mode.
				if (!isCommandEnabled(id)) {
					id = 3;
					break;
				}
				figureTile_.doCommand(id);
				repaintFigure();
				updateCatalogFromFigure();
				display_.updateMouseCursor();
				return;

			default:
				// Commands the tile cannot handle close figure mode. The caret goes to
				// `currentLinePos_ + 1`: a figure line occupies one position (see `doInsertX`), so
				// this is just past the figure.
				if (figureTile_.isCommandEnabled(id)) {
					figureTile_.doCommand(id);
					repaintFigure();
					updateCatalogFromFigure();
					display_.updateMouseCursor();
				}
				else {
					leaveFigureEditMode();
					selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ + 1;
					updateSelection();
					updateView();
					display_.updateMouseCursor();
					mark();
				}
				return;
			}
		}

		if (isCommandEnabled(id) == false) return;

		// After an alphabetic keystroke, these commands first let the line editor expand an
		// abbreviation. A non-zero result means the text changed, so the caret and catalog line
		// are re-synced before the command itself runs.
		if (isKeystrokeAlphabeticalEvent_) switch (id) {

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29: {
			if (lineEditor_.doAbbreviation() != 0) {
				selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ + lineEditor_.getSelectionStart();
				replaceLine(currentLinePos_,lineEditor_.getText());
				updateSelection();
			}
			break;
		}

		default:
			break;
		}

		// Marks this as keyboard input and consumes the alphabetic flag, so an abbreviation is
		// tried at most once per keystroke.
		isKeystrokeEvent_ = true;
		isKeystrokeAlphabeticalEvent_ = false;

		// Captures the starting column for vertical moves. Up uses the selection start, down uses
		// the end, and the extend variants use the reach. Any other command forgets the column.
		switch (id) {
		case 28:
			if (upDownX_ < 0) upDownX_ = getXFromPos(selectionStartPos_);
			break;

		case 29:
			if (upDownX_ < 0) upDownX_ = getXFromPos(selectionEndPos_);
			break;

		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
			if (upDownX_ < 0) upDownX_ = getXFromPos(selectionReachPos_);
			break;

		default:
			upDownX_ = -1;
			break;
		}

		switch (id) {

		case 0: {
			// Cut: copy through command 1, then delete through command 17. The nested 17 runs the
			// full tail, so this branch returns.
			doCommand(1);
			doCommand(17);
			return;
		}

		case 1: {
			// Copies the selection into the application clipboard. Nothing in the document
			// changes, so the refresh tail is skipped.
			ApplicationClipboard.setExchange(catalog_.copy(selectionStartPos_, selectionEndPos_));
			return;
		}

		case 2: {
			doInsertX(ApplicationClipboard.getExchange());
			break;
		}

		case 3: {
			// Undo and redo return directly and skip the tail.
			undo(); // in EditorBase
			return;
		}

		case 4: {
			redo(); // in EditorBase
			return;
		}

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11: {
			// Commands 5–11 are applied by the line editor. Its text is written back as the whole
			// line, and the caret lands at the line editor's selection start.
			lineEditor_.doCommand(id);
			selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ + lineEditor_.getSelectionStart();
			replaceLine(currentLinePos_,lineEditor_.getText());
			state_ = 0;
			break;
		}

		case 12: {
			// Duplicates the current line, or in `state_` 3 the current selection, as a new line
			// after the end of the document. Only line type 1 keeps its type; everything else
			// becomes type 0.
			int lineType = currentLineType_ == 1 ? 1 : 0;
			if (state_ == 3) lineType = 0;
			else {
				selectionStartPos_ = currentLinePos_;
				selectionEndPos_ = currentLinePos_ + lineEditor_.getTextLength();
			}

			Exchange exchange = catalog_.copy(selectionStartPos_, selectionEndPos_);
			// Trailing empty lines are dropped first so the copy lands directly after the last
			// real line. Inserting at `getLength() + 1` places it past the final separator: with a
			// single line "ab" (length 2) the new line starts at 3, and the caret is set to 3.
			prepareToAppend();
			insertLine(catalog_.getLength() + 1, lineType, "");
			selectionAnchorPos_ = selectionReachPos_ = catalog_.getLength();
			updateSelection();
			doInsertX(exchange);
			// The exchange was created here, so it is destroyed here once `doInsertX` has consumed
			// it.
			exchange.destroy();
			break;
		}

		case 13: {
			// Like 12, but moves instead of copies. The source line or selection is removed before
			// the copy is appended at the end.
			int lineType = currentLineType_ == 1 ? 1 : 0;
			if (state_ == 3)
				lineType = 0;
			else {
				selectionStartPos_ = currentLinePos_;
				selectionEndPos_ = currentLinePos_ + lineEditor_.getTextLength();
			}

			Exchange exchange = catalog_.copy(selectionStartPos_, selectionEndPos_);
			if (state_ == 3) {
				deleteSelection(false);
			} else {
				removeLine(currentLinePos_);
			}

			prepareToAppend();

			if (lineType != 3) insertLine(catalog_.getLength() + 1, lineType, "");

			selectionAnchorPos_ = selectionReachPos_ = catalog_.getLength();
			updateSelection();
			doInsertX(exchange);
			exchange.destroy();
			break;
		}

		case 14: {
			// Replaces the selection, then starts a new line of type 1 at the caret.
			deleteSelection(true);
			updateSelection();
			createLine(1);
			break;
		}

		case 15: {
			// Builds three type 2 lines from `createEmptyRow()` and inserts them as one multi-line
			// exchange. The caret is then moved back a fixed 11 positions from where `doInsertX`
			// left it.
			LineAccumulator linesAcc = new LineAccumulator();
			for (int i = 0; i < 3; i++) {
				linesAcc.addLine(2, createEmptyRow());
			}

			Exchange exchange = new Exchange(linesAcc.getLineCollection(), true);
			doInsertX(exchange);
			selectionAnchorPos_ = selectionReachPos_ = selectionAnchorPos_ - 11;

			exchange.destroy();
			linesAcc.destroy();
			break;
		}

		case 16: {
			LineAccumulator linesAcc = new LineAccumulator();
			// Inserts a type 3 line "{}" and opens it straight in figure edit mode.
			linesAcc.addLine(3, "{}");

			Exchange exchange = new Exchange(linesAcc.getLineCollection(), true);
			doInsertX(exchange);
			// Sets `currentLinePos_` directly so the figure lookup and the undo record below refer
			// to the inserted line.
			currentLinePos_ = selectionReachPos_ = selectionAnchorPos_;

			exchange.destroy();
			linesAcc.destroy();
			updateSelection();
			updateView();

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionAnchorPos_);
			figureTile_ = (FigureTile) bookmark.tile_;
			figureY_ = bookmark.y_;
			figureHeight_ = bookmark.height_;
			repaintLineByInfo(bookmark);
			bookmark.destroy();
			figureTile_.enterEditMode();
			display_.clearCaret();
			display_.updateMouseCursor();

			// Seeds the undo stack with the figure's initial edit state. Returns, so the normal
			// tail does not run while in figure mode.
			UndoFigureRec rec = new UndoFigureRec();
			rec.figureEditState_ = "{}";
			rec.figureLinePos_ = currentLinePos_;
			undoStack_.push(rec);
			return;
		}

		case 17: {
			// Forward delete, in priority order: remove a whole selected non-text line, delete a
			// selection, remove an empty line, join with the next line at line end, step over a
			// code-11 character in type 2 lines, otherwise delegate to the line editor.
			if (currentLineType_ != 0
       			&& selectionStartPos_ == currentLinePos_
				&& selectionEndPos_ == currentLinePos_ + lineEditor_.getTextLength()
			) {

				// whole line selected: remove it

				removeLine(currentLinePos_);
				// A length below zero means the catalog has no lines left, so an empty type 0 line
				// is recreated to keep one line present.
				if (catalog_.getLength() < 0) insertLine(0, 0, "");
				// Clamped so the caret stays valid when the removed line was the last.
				selectionAnchorPos_ = selectionReachPos_ = IntUtils.min(currentLinePos_, catalog_.getLength());
				state_ = 0;
			}

			else if (selectionStartPos_ != selectionEndPos_) {

				// Remove selection

				selectionAnchorPos_ = selectionStartPos_;
				selectionReachPos_ = selectionEndPos_;
				updateSelection();
				deleteSelection(false);
			}

			else if (lineEditor_.getTextLength() == 0
				|| (
					currentLineType_ == 2
					&& lineEditor_.getTextLength() == 3
					&& selectionStartPos_ == currentLinePos_ + 3)
			) { 					// ... when the current line is empty

				removeLine(currentLinePos_);

				if (catalog_.getLength() < 0) {
					createLine(0);
				}

				selectionAnchorPos_ = selectionReachPos_ = IntUtils.min(currentLinePos_, catalog_.getLength());
			}

			else if (selectionStartPos_ == currentLinePos_ + lineEditor_.getTextLength()) {
				// Caret at line end: release the line editor and step one position past the
				// separator to the next line's start. If that next line is empty it is removed,
				// which joins the two.
				Bookmark bookmark = catalog_.createBookmark();
				lineEditor_.destroy();
				lineEditor_ = null;
				selectionAnchorPos_ = selectionReachPos_ = selectionStartPos_ + 1;
				state_ = 0;

				bookmark.gotoPos(selectionAnchorPos_);
				if (bookmark.s_.length() == 0) removeLine(selectionAnchorPos_);
				bookmark.destroy();
				break;
			}

			else if (currentLineType_ == 2
				&& selectionStartPos_ < currentLinePos_ + lineEditor_.getTextLength()
				&& StringUtils.getChar(lineEditor_.getText(), selectionStartPos_ - currentLinePos_) == 11) {
				// A type 2 character with code 11 is not deleted; the caret just steps over it.
				selectionEndPos_++;
				selectionAnchorPos_ = selectionReachPos_ = selectionEndPos_;
			}

			else {
				lineEditor_.doCommand(id);
				selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ + lineEditor_.getSelectionStart();
				replaceLine(currentLinePos_,lineEditor_.getText());
			}

			break;
		}

		case 18: {
			// Backward delete, mirroring command 17. Here the type 2 "empty" case needs the caret
			// at the line start, joining goes to the previous line, and the code-11 check looks at
			// the character before the caret.
			if (currentLineType_ != 0
       			&& selectionStartPos_ == currentLinePos_
				&& selectionEndPos_ == currentLinePos_ + lineEditor_.getTextLength()) {

				// whole line selected: remove it

				removeLine(currentLinePos_);
				if (catalog_.getLength() < 0) insertLine(0, 0, "");
				selectionAnchorPos_ = selectionReachPos_ = IntUtils.min(currentLinePos_, catalog_.getLength());
				state_ = 0;
			}

			else if (selectionStartPos_ != selectionEndPos_) {

				// Remove selection

				selectionAnchorPos_ = selectionStartPos_;
				selectionReachPos_ = selectionEndPos_;
				updateSelection();
				deleteSelection(false);
			}

			else if (lineEditor_.getTextLength() == 0
				|| (
					currentLineType_ == 2
					&& lineEditor_.getTextLength() == 3
					&& selectionStartPos_ == currentLinePos_)
			) { 					// ... when the current line is empty

				removeLine(currentLinePos_);

				if (catalog_.getLength() < 0) {
					createLine(0);
				}

				selectionAnchorPos_ = selectionReachPos_ = IntUtils.min(currentLinePos_, catalog_.getLength());
			}

			else if (selectionStartPos_ == currentLinePos_) {
				Bookmark bookmark = catalog_.createBookmark();
				lineEditor_.destroy();
				lineEditor_ = null;
				// At line start the caret moves to `currentLinePos_ - 1`, the end of the previous
				// line. That line is removed if empty.
				selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ - 1;
				state_ = 0;

				bookmark.gotoPos(currentLinePos_ - 1);
				if (bookmark.s_.length() == 0) removeLine(bookmark.pos_);
				bookmark.destroy();
				break;
			}

			else if (currentLineType_ == 2
				&& selectionStartPos_ > currentLinePos_
				&& StringUtils.getChar(lineEditor_.getText(), selectionStartPos_ - currentLinePos_ - 1) == 11) {
				selectionEndPos_--;
				selectionAnchorPos_ = selectionReachPos_ = selectionEndPos_;
			}

			else {
				lineEditor_.doCommand(id);
				selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ + lineEditor_.getSelectionStart();
				replaceLine(currentLinePos_,lineEditor_.getText());
			}

			break;
		}

		case 19: {
			// With a selection, it is deleted first. If that leaves an empty type 0 line, that
			// line is reused and no new line is created.
			if (selectionAnchorPos_ != selectionReachPos_) {
				deleteSelection(true);
				updateSelection();
				if (currentLineType_ == 0
					&& lineEditor_.getTextLength() == 0) break;
				// ... when the current line is left empty
			}

			createLine(0);
			break;
		}

		case 20: {
			// Left: collapse a selection to its start. Inside the line, ask the tile for the
			// previous position using line-relative offsets and clamp negatives to the line start.
			// At a line start, step to the end of the previous line. At position 0 return with no
			// refresh.
			if (selectionStartPos_ != selectionEndPos_) {
				selectionAnchorPos_ = selectionReachPos_ = selectionStartPos_;
			}

			else if (selectionStartPos_ > currentLinePos_) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionStartPos_);
				// Worked case: line at 10, caret at 14 → `goLeft(4)`. A result of 3 gives a new
				// caret at 13.
				int pos = bookmark.tile_.goLeft(selectionStartPos_ - bookmark.pos_);
				if (pos < 0) pos = 0;
				pos += bookmark.pos_;
				bookmark.destroy();
				selectionAnchorPos_ = selectionReachPos_ = pos;
			}

			else if (selectionStartPos_ > 0) {
				selectionAnchorPos_ = selectionReachPos_ = selectionStartPos_ - 1;
			}

			else {
				return;
			}

			state_ = 0;
			break;
		}

		case 21: {
			// Right, mirroring command 20. At the line end the caret steps over the separator to
			// the next line's start; at the document end nothing happens.
			if (selectionStartPos_ != selectionEndPos_) {
				selectionAnchorPos_ = selectionReachPos_ = selectionEndPos_;
			}

			else if (selectionEndPos_ < currentLinePos_ + lineEditor_.getTextLength()) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionStartPos_);
				int pos = bookmark.tile_.goRight(selectionStartPos_ - bookmark.pos_);
				if (pos < 0) pos = 0;
				pos += bookmark.pos_;
				bookmark.destroy();
				selectionAnchorPos_ = selectionReachPos_ = pos;
			}

			else if (selectionEndPos_ < catalog_.getLength()) {
				selectionAnchorPos_ = selectionReachPos_ = selectionEndPos_ + 1;
			}

			else {
				return;
			}

			state_ = 0;
			break;
		}

		case 22: {
			// Home within the line; does nothing if already at the line start.
			if (selectionAnchorPos_ == currentLinePos_
			&& selectionReachPos_ == currentLinePos_) return;

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionStartPos_);
			int pos = bookmark.tile_.goFarLeft(selectionStartPos_ - bookmark.pos_);
			if (pos < 0) pos = 0;
			pos += bookmark.pos_;
			bookmark.destroy();
			selectionAnchorPos_ = selectionReachPos_ = pos;
			break;
		}

		case 23: {
			// End within the line. When the tile returns a negative value, the line editor's text
			// length is used as the offset.
			if (selectionAnchorPos_ == currentLinePos_ + lineEditor_.getTextLength()
			&& selectionReachPos_ == currentLinePos_ + lineEditor_.getTextLength()) return;

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionEndPos_);
			int pos = bookmark.tile_.goFarRight(selectionEndPos_ - bookmark.pos_);

			if (pos < 0) pos = lineEditor_.getTextLength();

			pos += bookmark.pos_;
			bookmark.destroy();
			selectionAnchorPos_ = selectionReachPos_ = pos;
			break;
		}

		case 24: {
			// Word left. The bookmark is placed one position back, so at a line start the search
			// runs in the previous line.
			if (selectionEndPos_ == 0) return;

			if (selectionStartPos_ == 0) {
				selectionAnchorPos_ = selectionReachPos_ = 0;
			}

			else {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionStartPos_ - 1);
				selectionAnchorPos_ = selectionReachPos_ = bookmark.pos_
				+ bookmark.tile_.goWordLeft(selectionStartPos_ - bookmark.pos_);
				bookmark.destroy();
			}

			break;
		}

		case 25: {
			// Word right, clamped to the document length. The command is dropped if the caret
			// would not move.
			if (selectionStartPos_ == catalog_.getLength()) return;

			if (selectionEndPos_ == catalog_.getLength()) {
				selectionAnchorPos_ = selectionReachPos_ = catalog_.getLength();
			}

			else {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionEndPos_);

				int pos = bookmark.pos_
				+ bookmark.tile_.goWordRight(selectionEndPos_ - bookmark.pos_);

				pos = IntUtils.min(pos, catalog_.getLength());
				bookmark.destroy();

				if (pos != selectionStartPos_) {
					selectionAnchorPos_ = selectionReachPos_ = pos;
				} else return;
			}

			break;
		}

		case 26: {
			// On type 2 lines the line editor moves first if it can. On other lines not at their
			// start, the caret goes to the line start. Otherwise the previous line is loaded into
			// a fresh line editor and the caret lands in it.
			if (selectionEndPos_ == 0) return;

			if (currentLineType_ == 2) {
				if (lineEditor_.doCommand(id)) {
					selectionAnchorPos_ = selectionReachPos_ = currentLinePos_
					+ lineEditor_.getSelectionStart();
					break;
				}
			}

			else if (selectionStartPos_ > currentLinePos_) {
				selectionAnchorPos_ = selectionReachPos_ = currentLinePos_;
				break;
			}

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(currentLinePos_ - 1);
			currentLineType_ = bookmark.lineType_;
			lineEditor_.destroy();
			lineEditor_ = new LineEditor(bookmark.s_);

			if (bookmark.lineType_ == 2) {
				// For a type 2 previous line, the selection is put past its end and the command
				// replayed, so the line editor chooses the landing spot within that line.
				lineEditor_.setSelection(
					lineEditor_.getTextLength() + 1,
					lineEditor_.getTextLength() + 1);
				lineEditor_.doCommand(id);
			}

			selectionAnchorPos_ = selectionReachPos_ = bookmark.pos_
			+ lineEditor_.getSelectionStart();

			bookmark.destroy();
			break;
		}

		case 27: {
			// Forward counterpart of 26. On the last line it jumps to the document end through
			// command 37.
			if (currentLineType_ == 2) {
				if (lineEditor_.doCommand(id)) {
					selectionAnchorPos_ = selectionReachPos_ = currentLinePos_
					+ lineEditor_.getSelectionStart();
					break;
				}
			}

			if (currentLinePos_ + lineEditor_.getTextLength() >= catalog_.getLength()) {
				doCommand(37);
				return;
			}

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(currentLinePos_ + lineEditor_.getTextLength() + 1);
			currentLineType_ = bookmark.lineType_;
			selectionAnchorPos_ = selectionReachPos_ = bookmark.pos_;
			bookmark.destroy();
			break;
		}

		case 28: {
			// Up: collapse a selection to its start. Otherwise ask the tile for a row above at the
			// remembered column, starting from the caret's row top.
			if (selectionStartPos_ != selectionEndPos_) {
				selectionAnchorPos_ = selectionReachPos_ = selectionStartPos_;
				break;
			}

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionStartPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionStartPos_ - bookmark.pos_);
			int pos = bookmark.tile_.goUp(upDownX_, loc.y_);
			loc.destroy();

			// continue in the previous line
			if (pos < 0 && bookmark.pos_ > 0) {
				bookmark.gotoPos(bookmark.pos_ - 1);
				pos = bookmark.tile_.goUp(upDownX_, bookmark.height_);
			}

			if (pos >= 0) {
				pos += bookmark.pos_;
				selectionAnchorPos_ = selectionReachPos_ = pos;
			}

			bookmark.destroy();
			if (pos < 0) return;
			break;
		}

		case 29: {
			// Down, mirroring 28. The search starts from the bottom of the caret's row.
			if (selectionStartPos_ != selectionEndPos_) {
				selectionAnchorPos_ = selectionReachPos_ = selectionEndPos_;
				break;
			}

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionEndPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionEndPos_ - bookmark.pos_);
			int pos = bookmark.tile_.goDown(upDownX_, loc.y_ + loc.height_);
			loc.destroy();

			// continue in the next line
			if (pos < 0 && bookmark.pos_ + bookmark.s_.length() + 1 <= catalog_.getLength()) {
				bookmark.gotoPos(bookmark.pos_ + bookmark.s_.length() + 1);
				pos = bookmark.tile_.goDown(upDownX_, -bookmark.height_);
			}

			if (pos >= 0) {
				pos += bookmark.pos_;
				selectionAnchorPos_ = selectionReachPos_ = pos;
			}

			bookmark.destroy();
			if (pos < 0) return;
			break;
		}

		case 30: {
			// Line start. If the caret already sits at a line start with no selection, it moves to
			// the previous line's start. Guarded at position 0.
			if (selectionEndPos_ == 0) return;

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionStartPos_);

			if (selectionStartPos_ == bookmark.pos_ && selectionEndPos_ == selectionStartPos_) {
				bookmark.gotoPos(bookmark.pos_ - 1);
			}

			selectionAnchorPos_ = selectionReachPos_ = bookmark.pos_;
			bookmark.destroy();
			break;
		}

		case 31: {
			// Start of the next line, clamped to the document length, so on the last line it goes
			// to the document end.
			if (selectionStartPos_ == catalog_.getLength()) return;

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionEndPos_);
			int pos = bookmark.pos_ + bookmark.s_.length() + 1;
			bookmark.destroy();
			pos = IntUtils.min(pos, catalog_.getLength());
			selectionAnchorPos_ = selectionReachPos_ = pos;
			break;
		}

		case 32: {
			// Page up keeps the caret at the same screen point. Record the caret x and its y
			// relative to the scroll offset, scroll one viewport up, then map the point back. E.g.
			// scroll 900, viewport 400 → scroll to 500, and caret screen y 120 maps to document y
			// 620.
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
			int x = loc.x_;
			int y = loc.y_ + bookmark.y_ - display_.getScrollPos();
			loc.destroy();
			bookmark.destroy();

			int scrollTo = display_.getScrollPos() - display_.getViewportHeight();
			// A target at or above the top becomes a jump to the document start through command
			// 36.
			if (scrollTo <= 0) {
				doCommand(36);
				return;
			}

			display_.scrollTo(scrollTo);
			selectionAnchorPos_ = selectionReachPos_ =
			xyToPos(x, display_.getScrollPos() + y);
			break;
		}

		case 33: {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
			int x = loc.x_;
			int y = loc.y_ + bookmark.y_ - display_.getScrollPos();
			loc.destroy();
			bookmark.destroy();

			int scrollTo = display_.getScrollPos() + display_.getViewportHeight();
			// Page down mirrors 32 and falls back to the document end (37) when the next page
			// would reach the last viewport.
			if (scrollTo >= catalog_.getHeight()	-
			display_.getViewportHeight()) {
				doCommand(37);
				return;
			}

			display_.scrollTo(scrollTo);
			selectionAnchorPos_ = selectionReachPos_ =
			xyToPos(x, display_.getScrollPos() + y);
			break;
		}

		case 34: {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
			int x = loc.x_;
			loc.destroy();

			// Top visible line at the caret's column. The line at the top margin is skipped when
			// it starts above it, so the caret lands on the first line fully inside.
			bookmark.gotoY(display_.getScrollPos() + margin_);
			if (bookmark.y_ < display_.getScrollPos() + margin_) {
				bookmark.gotoPos(bookmark.pos_ + bookmark.s_.length() + 1);
			}

			int pos = xyToPos(x, bookmark.y_);
			bookmark.destroy();
			if (selectionStartPos_ == pos
		   	&& selectionEndPos_ == pos) return;
			selectionAnchorPos_ = selectionReachPos_ = pos;
			break;
		}

		case 35: {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
			int x = loc.x_;
			loc.destroy();

			// Bottom visible line at the caret's column. The line at the bottom margin is replaced
			// by the previous one when it reaches past the margin.
			bookmark.gotoY(display_.getScrollPos() +
			display_.getViewportHeight() - margin_);
			if (bookmark.y_ + bookmark.height_ >= display_.getScrollPos() +
			display_.getViewportHeight() - margin_) {
				bookmark.gotoPos(bookmark.pos_ - 1);
			}

			int pos = xyToPos(x, bookmark.y_);
			bookmark.destroy();
			if (selectionStartPos_ == pos
		   	&& selectionEndPos_ == pos) return;
			selectionAnchorPos_ = selectionReachPos_ = pos;
			break;
		}

		case 36: {
			selectionAnchorPos_ = selectionReachPos_ = 0;
			break;
		}

		case 37: {
			selectionAnchorPos_ = selectionReachPos_ = catalog_.getLength();
			break;
		}

		case 38: {
			// Extends one position left and offers the range to the transformer. It keeps stepping
			// while `updateSelection()` reproduces the start and end seen before the step, so each
			// press visibly changes the selection; it stops at 0.
			if (selectionReachPos_ == 0) return;
			selectionReachPos_--;
			tryForGold(false);
			int xselectionStartPos_ = this.selectionStartPos_;
			int xselectionEndPos_ = this.selectionEndPos_;

			while (selectionReachPos_ > 0) {
				updateSelection();
				if (this.selectionStartPos_ == xselectionStartPos_
			   	&& this.selectionEndPos_ == xselectionEndPos_) selectionReachPos_--;
				else break;
			}

			break;
		}

		case 39: {
			// Right-hand twin of 38, stopping at the document length.
			if (selectionReachPos_ == catalog_.getLength()) return;
			selectionReachPos_++;
			tryForGold(false);
			int xselectionStartPos_ = this.selectionStartPos_;
			int xselectionEndPos_ = this.selectionEndPos_;

			while (selectionReachPos_ < catalog_.getLength()) {
				updateSelection();
				if (this.selectionStartPos_ == xselectionStartPos_
			   	&& this.selectionEndPos_ == xselectionEndPos_) selectionReachPos_++;
				else break;
			}

			break;
		}

		case 40: {
			// Extends the reach to the line start. Ignored when the caret is already collapsed
			// there.
			if (selectionAnchorPos_ == currentLinePos_
   			&& selectionReachPos_ == currentLinePos_) return;
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionStartPos_);
			int  pos = bookmark.tile_.goFarLeft(selectionStartPos_ - bookmark.pos_);
			if (pos < 0) pos = 0; pos += bookmark.pos_;
			bookmark.destroy();
			selectionReachPos_ = pos;
			break;
		}

		case 41: {
			// Extends the reach to the line end. A negative tile result falls back to the bookmark
			// line's length.
			if (selectionAnchorPos_ == currentLinePos_ + lineEditor_.getTextLength()
			&& selectionReachPos_ == currentLinePos_ + lineEditor_.getTextLength()) return;
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionEndPos_);
			int  pos = bookmark.tile_.goFarRight(selectionEndPos_ - bookmark.pos_);
			if (pos < 0) pos = bookmark.s_.length(); pos += bookmark.pos_;
			bookmark.destroy();
			selectionReachPos_ = pos;
			break;
		}

		case 42: {
			// Extends a word left within the same cell. Refused in `state_` 3, at the line start,
			// and when a whole type 2 line is selected.
			if (state_ == 3) return;
			if (selectionReachPos_ == currentLinePos_) return;
			if (currentLineType_ == 2
       			&& selectionStartPos_ == currentLinePos_
				&& selectionEndPos_ == currentLinePos_ + lineEditor_.getTextLength()) return;

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_ - 1);
			selectionReachPos_ = bookmark.pos_
			+ bookmark.tile_.goWordLeftSameCell(selectionReachPos_ - bookmark.pos_);
			bookmark.destroy();
			break;
		}

		case 43: {
			if (state_ == 3) return;
			if (selectionReachPos_ == currentLinePos_ + lineEditor_.getTextLength()) return;
			if (currentLineType_ == 2
       			&& selectionStartPos_ == currentLinePos_
				&& selectionEndPos_ == currentLinePos_ + lineEditor_.getTextLength()) return;

			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionEndPos_);
			// Result clamped to the current line's end; the command is dropped when the reach
			// would not move.
			int pos = bookmark.pos_
			+ bookmark.tile_.goWordRightSameCell(selectionReachPos_ - bookmark.pos_);
			pos = IntUtils.min(pos, currentLinePos_ + lineEditor_.getTextLength());
			bookmark.destroy();

			if (pos != selectionReachPos_) {
				selectionReachPos_ = pos;
			} else return;
			break;
		}

		case 44: {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);

			// Extends the reach to a line start. If the reach is already at its line start, or the
			// anchor lies outside the reach's line, it goes to the previous line's start instead.
			if (selectionReachPos_ <= bookmark.pos_
			|| selectionAnchorPos_ < bookmark.pos_
			|| selectionAnchorPos_ > bookmark.pos_ + bookmark.s_.length()) {
				bookmark.gotoPos(bookmark.pos_ - 1);
			}

			selectionReachPos_ = bookmark.pos_;
			bookmark.destroy();
			break;
		}

		case 45: {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);

			int pos = bookmark.pos_ + bookmark.s_.length();
			// Extends to a line end. If already there, or the anchor lies outside this line, it
			// goes to the next line's end, provided a next line exists. Returns without refresh
			// when nothing moves.
			if (pos < catalog_.getLength() && (
			selectionReachPos_ >= pos			||
			selectionAnchorPos_ < bookmark.pos_	||
			selectionAnchorPos_ > pos				)) {
				bookmark.gotoPos(pos + 1);
				pos = bookmark.pos_ + bookmark.s_.length();
			}

			bookmark.destroy();
			if (selectionReachPos_ == pos) return;
			selectionReachPos_ = pos;
			break;
		}

		case 46: {
			// When the selection already covers the whole current line, extends by whole lines,
			// reach to the previous line's start, and stops at the first line.
			if (selectionStartPos_ <= currentLinePos_
			&& selectionEndPos_ >= currentLinePos_ +
			lineEditor_.getTextLength()) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionReachPos_);
				int pos = bookmark.pos_ - 1;
				if (pos < 0) {
					bookmark.destroy();
					return;
				}
				bookmark.gotoPos(pos);
				selectionReachPos_ = bookmark.pos_;
				bookmark.destroy();
			}

			else {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionReachPos_);
				CaretLocation loc = bookmark.tile_.getCaretLocation(
								selectionReachPos_ - bookmark.pos_);
				int pos = bookmark.tile_.goUp(upDownX_, loc.y_);
				loc.destroy();

				// Otherwise tries a row above in the tile. With none left, it selects the whole
				// current line with the anchor at the end and the reach at the start.
				if (pos >= 0) {
					selectionReachPos_ = bookmark.pos_ + pos;
				} else {
					selectionReachPos_ = currentLinePos_;
					selectionAnchorPos_ = currentLinePos_ + lineEditor_.getTextLength();
				}

				bookmark.destroy();
			}

			break;
		}

		case 47: {
			// Downward twin of 46: whole-line steps once the line is covered, otherwise rows down,
			// then the whole line with the reach at its end.
			if (selectionStartPos_ <= currentLinePos_
			&& selectionEndPos_ >= currentLinePos_ + lineEditor_.getTextLength()) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionReachPos_);
				int pos = bookmark.pos_ + bookmark.s_.length() + 1;
				if (pos > catalog_.getLength()) {
					bookmark.destroy();
					return;
				}
				bookmark.gotoPos(pos);
				selectionReachPos_ = bookmark.pos_;
				bookmark.destroy();
			}

			else {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionReachPos_);
				CaretLocation loc = bookmark.tile_.getCaretLocation( selectionReachPos_ - bookmark.pos_);
				int pos = bookmark.tile_.goDown(upDownX_, loc.y_ + loc.height_);
				loc.destroy();

				if (pos >= 0) {
					selectionReachPos_ = bookmark.pos_ + pos;
				} else {
					selectionAnchorPos_ = currentLinePos_;
					selectionReachPos_ = currentLinePos_ + lineEditor_.getTextLength();
				}

				bookmark.destroy();
			}

			break;
		}

		case 48: {
			// Page-extend up and down, like 32/33 but moving only the reach. They fall back to 52
			// and 53 at the document edges.
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
			int x = loc.x_;
			int y = loc.y_ + bookmark.y_ - display_.getScrollPos();
			loc.destroy();
			bookmark.destroy();

			int scrollTo = display_.getScrollPos() - display_.getViewportHeight();
			if (scrollTo <= 0) {
				doCommand(52);
				return;
			}

			display_.scrollTo(scrollTo);
			selectionReachPos_ = xyToPos(x, display_.getScrollPos() + y);
			break;
		}

		case 49: {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);
			CaretLocation loc = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
			int x = loc.x_;
			int y = loc.y_ + bookmark.y_ - display_.getScrollPos();
			loc.destroy();
			bookmark.destroy();

			int scrollTo = display_.getScrollPos() + display_.getViewportHeight();
			if (scrollTo >= catalog_.getHeight()	-
			display_.getViewportHeight()) {
				doCommand(53);
				return;
			}

			display_.scrollTo(scrollTo);
			selectionReachPos_ = xyToPos(x, display_.getScrollPos() + y);
			break;
		}

		case 50: {
			// Extends the reach to the start of the first line fully below the top margin,
			// skipping a line cut off at the top unless it is the last.
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoY(display_.getScrollPos() + margin_);
			int pos = bookmark.pos_;

			if (bookmark.y_ < display_.getScrollPos() + margin_
			&& bookmark.pos_ + bookmark.s_.length() < catalog_.getLength()) {
				pos = bookmark.pos_ + bookmark.s_.length() + 1;
			}

			bookmark.destroy();
			if (selectionStartPos_ == pos
		   	&& selectionEndPos_ == pos) return;
			selectionReachPos_ = pos;
			break;
		}

		case 51: {
			// Extends the reach to the end of the last line fully above the bottom margin. If that
			// line is cut off, `pos_ - 1` gives the end of the previous line.
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoY(display_.getScrollPos() +
			display_.getViewportHeight() - margin_);

			int pos = bookmark.pos_ + bookmark.s_.length();
			if (bookmark.y_ + bookmark.height_ > display_.getScrollPos() +
			display_.getViewportHeight() - margin_ && bookmark.pos_ > 0) {
				pos = bookmark.pos_ - 1;
			}

			bookmark.destroy();
			if (selectionReachPos_ == pos) return;
			selectionReachPos_ = pos;
			break;
		}

		case 52: {
			selectionReachPos_ = 0;
			break;
		}

		case 53: {
			selectionReachPos_ = catalog_.getLength();
			break;
		}

		case 54: {
			selectionAnchorPos_ = currentLinePos_;
			selectionReachPos_ = currentLinePos_ + lineEditor_.getTextLength();
			break;
		}

		case 55: {
			selectionAnchorPos_ = 0;
			selectionReachPos_ = catalog_.getLength();
			break;
		}

		case 56: {
			// Runs a tool chosen by the anchor line's tool index. No index (negative) and indexes
			// 2, 4 and 5 do nothing.
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionAnchorPos_);
			int toolId = bookmark.toolIndex_;

			if (toolId < 0      ||
			toolId == 4 		||
			toolId == 5 		||
			toolId == 2			) {
				bookmark.destroy();
				return;
			}

			Tool tool = Tool.createInstance(toolId, bookmark.tile_.getRoot());
			int pos = currentLinePos_;

			// Tools that do not insert before the current line append their output at the document
			// end. If the current line is not the last, its text is first copied to the end, so
			// the output follows a copy of its source.
			if (!tool.insertBeforeCurrentLine()) {
				if (currentLinePos_ + lineEditor_.getTextLength()
				< catalog_.getLength()) {
					prepareToAppend();
					insertLine(catalog_.getLength() + 1, 0, bookmark.text_);
				}

				pos = catalog_.getLength() + 1;
			}

			// Each tool line is inserted at `pos`, which then advances by the line's length plus
			// its separator. The view scrolls to every inserted line.
			while (tool.hasMoreLines()) {
				tool.gotoNextLine();
				String line = tool.getLineText();
				int len = line.length() + 1;
				insertLine(pos, tool.getLineType(), line);

				Bookmark bookmark2 = catalog_.createBookmark();
				bookmark2.gotoPos(pos);
				scrollTo(bookmark2.y_, bookmark2.height_);

				// When appending, the bookmark follows the last non-empty inserted line, so the
				// caret ends after the output. Otherwise it stays on the source line.
				if (!tool.insertBeforeCurrentLine() && line.length() > 0) {
					bookmark.destroy();
					bookmark = bookmark2;
				}

				else bookmark2.destroy();
				pos += len;
			}

			// The catalog changed under the bookmark, so it is refreshed before its position and
			// text are read.
			bookmark.refresh();

			selectionAnchorPos_ = selectionReachPos_ =
				bookmark.pos_ + bookmark.s_.length();

			state_ = 0;
			scrollTo(bookmark.y_, bookmark.height_);
			updateDiagnosticsBookmark(bookmark);

			bookmark.destroy();
			tool.destroy();
			break;
		}

		case 57: {
			// Toggles the box flag by removing the line and reinserting it with its text
			// re-encoded through `Catalog.encodeBox`. The field mirrors the new state for
			// `getCommandToggleState`.
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(currentLinePos_);
			isCurrentLineBoxed_ = !bookmark.isBoxed_;
			removeLineXX(currentLinePos_);
			insertLineX(currentLinePos_, bookmark.lineType_,
			Catalog.encodeBox(bookmark.s_, isCurrentLineBoxed_));
			repaintLineByInfo(bookmark);

			if (currentLineType_ == 0) {
				display_.armDiagnostics();
			}

			bookmark.destroy();
			break;
		}

		case 59:
		case 60: {
			TableMover mover = new TableMover(this);
			mover.doCommand(id);
			mover.destroy();
			break;
		}

		default:
			break;
		}

		// Shared tail: derive the selection, refresh the view, then `mark()`.
		updateSelection();
		updateView();

		mark();
	}

	/**
	 * Typed character. In figure mode it goes to the tile. On a figure line a new line is created
	 * first through command 19. Some characters are swallowed, '/' and '^' become commands 9 and
	 * 7, and the rest replace the selection through the line editor.
	 */
	void doKeystroke(int ch) {

		if (figureTile_ != null) {
			figureTile_.doKeystroke(ch);
			repaintFigure();
			updateCatalogFromFigure();
			display_.updateMouseCursor();
			return;
		}

		if (currentLineType_ == 3) {
			doCommand(19);
		}

		isKeystrokeEvent_ = true;
		// Remembered so the next `doCommand` can try an abbreviation before running navigation or
		// line commands.
		isKeystrokeAlphabeticalEvent_ =
		(ch >= 'A' && ch <= 'Z')  ||  (ch >= 'a' && ch <= 'z');

		switch (ch) {
		case '&': return;
		case '~': return;
		case '_': return;
		case '`': return;

		case '\u2192': return; // right arrow

		case '/': {
			doCommand(9);
			return;
		}

		case '^': {
			doCommand(7);
			return;
		}

		default: {
			deleteSelection(true);
			updateSelection();

			// The line editor works in line-relative offsets, so the catalog selection is
			// translated before typing.
			lineEditor_.setSelection(
				selectionStartPos_ - currentLinePos_,
				selectionEndPos_   - currentLinePos_);

			lineEditor_.doKeystroke(ch);

			selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ + lineEditor_.getSelectionStart();
			replaceLine(currentLinePos_, lineEditor_.getText());
			updateSelection();
			updateView();
			mark();
		}
		}
	}

	/**
	 * Click handling. Bit 1 of `modifiers` extends the selection instead of moving it. In figure
	 * mode, a click the tile does not take closes the figure and puts the caret at its line start.
	 */
	void doMouseClick(int x, int y, int modifiers) {

		if (figureTile_ != null) {
			if (figureTile_.doMouseClick(x, y - figureY_, modifiers)) {
				repaintFigure();
				updateCatalogFromFigure();
			}

			else {
				leaveFigureEditMode();
				selectionAnchorPos_ = selectionReachPos_ = currentLinePos_;
				updateSelection();
				updateView();
				mark();
				upDownX_ = -1;
			}
			return;
		}

		isKeystrokeEvent_ = false;

		// Click above the top margin: caret (or reach) to position 0. Without the extend bit, a
		// new line is created there through command 19 unless the line at y is an empty type 0
		// line.
		if (y < margin_) {
			boolean changed;

			if ((modifiers & 1) != 0) {
				changed = (selectionReachPos_ > 0);
			} else {
				changed = (selectionEndPos_ > 0);
			}

			if (changed) {
				selectionReachPos_ = 0;
				if ((modifiers & 1) == 0) selectionAnchorPos_ = selectionReachPos_;
				updateSelection();
			}

			if ((modifiers & 1) == 0) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoY(y);
				boolean isEmptyLine = bookmark.lineType_ == 0
       			&&  bookmark.s_.length() == 0;
				bookmark.destroy();
				if (isEmptyLine) return;
     			doCommand(19);
			}

			else if (changed) {
				updateView();
				mark();
			}
			return;
		}

		// Click below the content's bottom margin: the same handling as above, but at the document
		// end.
		if (y >= catalog_.getHeight() - margin_) {
			boolean changed;

			if ((modifiers & 1) != 0) {
				changed = (selectionReachPos_ < catalog_.getLength());
			} else {
				changed = (selectionStartPos_ < catalog_.getLength());
			}

			if (changed) {
				selectionReachPos_ = catalog_.getLength();
				if ((modifiers & 1) == 0) selectionAnchorPos_ = selectionReachPos_;
				updateSelection();
			}

			if ((modifiers & 1) == 0) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoY(y);
				boolean isEmptyLine = bookmark.lineType_ == 0 && bookmark.s_.length() == 0;
				bookmark.destroy();
				if (isEmptyLine) return;
      			doCommand(19);
			}

			else if (changed) {
				updateView();
				mark();
			}

			return;
		}

		// Plain click in the left margin selects the whole line under the pointer.
		if ((modifiers & 1) == 0 && x < margin_) {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoY(y);
			selectionAnchorPos_ = bookmark.pos_;
			selectionReachPos_ = bookmark.pos_ + bookmark.s_.length();
			bookmark.destroy();
		}

		else {
			// In `state_` 2, a click collapses the selection at the pointer. Other plain clicks
			// need no work here, since `doMouseDown` places the caret.
			if (state_ == 2) {
				selectionAnchorPos_ = selectionReachPos_ = xyToPos(x, y);
			}

			else if (currentLineType_ == 3
       			&& selectionStartPos_ == selectionEndPos_
			) {
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionAnchorPos_);
				figureTile_ =  (FigureTile) bookmark.tile_;

				if (x < figureTile_.getIndent()
				|| x > figureTile_.getIndent() + figureTile_.getWidth()) {
					bookmark.destroy();
					figureTile_ = null;
					return;
				}

				figureY_ = bookmark.y_;
				figureHeight_ = bookmark.height_;
				repaintLineByInfo(bookmark);
				bookmark.destroy();
				figureTile_.enterEditMode();
				display_.clearCaret();
				display_.updateMouseCursor();
				return;
			}

			else return;
		}

		updateSelection();
		updateView();
		mark();
		upDownX_ = -1;
	}

	/**
	 * Selects the word under the pointer: `xyToPosDir` with -1 and +1 gives its two ends. The
	 * range is then forced through the transformer.
	 */
	void doMouseDoubleClick(int x, int y) {

		if (figureTile_ != null) {
			figureTile_.doMouseDoubleClick(x, y - figureY_);
			repaintFigure();
			updateCatalogFromFigure();
			return;
		}

		isKeystrokeEvent_ = false;

		selectionReachPos_ = xyToPosDir(x, y, -1);
		selectionAnchorPos_ = xyToPosDir(x, y, +1);

		if (selectionAnchorPos_ == selectionReachPos_) {
			state_ = 0;
		}

		else {
			state_ = 1;
		}

		tryForGold(true);
		updateSelection();
		updateView();
		mark();
		upDownX_ = -1;
	}

	/**
	 * Context click outside the current selection selects the word there and sets
	 * `isMacContextActive_`. A click inside keeps the selection.
	 */
	void doMacContext(int x, int y) {
		int pos = xyToPos(x, y);
		 if  (pos < selectionStartPos_ || pos > selectionEndPos_) {
		 	selectionReachPos_ = pos;
		 	selectionAnchorPos_ = pos;
			updateSelection();
     		doMouseDoubleClick(x, y);
     		isMacContextActive_ = true;
		}
	}

	/**
	 * Context click outside the selection only moves the caret; a click inside keeps the
	 * selection.
	 */
	void doWindowsContext(int x, int y) {
		int pos = xyToPos(x, y);
		 if  (pos < selectionStartPos_ || pos > selectionEndPos_) {
		 	selectionReachPos_ = pos;
		 	selectionAnchorPos_ = pos;
			updateSelection();
			updateView();
   		mark();
		}
	}

	/**
	 * Ends figure edit mode. A non-null text from the tile replaces the line and gives true. A
	 * null text removes the figure line, re-creating an empty line if none remain, and gives
	 * false.
	 */
	private boolean leaveFigureEditMode() {
		String s = figureTile_.leaveEditMode();
		repaintFigure();
		figureTile_ = null;

		if (s != null) {
			replaceLine(currentLinePos_, s);
			return true;
		}

		removeLine(currentLinePos_);
		if (catalog_.getLength() < 0) {
			catalog_.insertLine(0, 0, "");
		}

		return false;
	}

	void doMouseDown(int x, int y, int modifiers) {

		// Computed before figure mode may remove a line, so it may need shifting below.
		int pos = xyToPos(x, y);

		if (figureTile_ != null) {
			// Presses inside the figure band and its horizontal range go to the tile.
			if (y >= figureY_
			&&  y <  figureY_ + figureHeight_
			&&  x >= margin_
			&&  x <= figureTile_.getIndent() + figureTile_.getWidth()) {
				figureTile_.doMouseDown(x, y - figureY_, modifiers);
				repaintFigure();
				return;
			}

			// The figure line was removed, and its one position plus separator are gone. Positions
			// after it shift back by 2, not below `currentLinePos_`: e.g. a figure at 20 and a
			// press at 25 gives 23.
			if (leaveFigureEditMode() == false && pos > currentLinePos_) {
				pos = IntUtils.max(currentLinePos_, pos - 2);
			}
		}

		isKeystrokeEvent_ = false;
		isKeystrokeAlphabeticalEvent_ = false;

		selectionReachPos_ = pos;

		// Without the extend bit the press collapses the selection and resets `state_`.
		if ((modifiers & 1) == 0) {
			selectionAnchorPos_ = selectionReachPos_;
			state_ = 0;
		}

		updateSelection();
		updateView();
	}

	void doMouseDrag(int x, int y) {

		if (figureTile_ != null) {
			figureTile_.doMouseDrag(x, y - figureY_);
			repaintFigure();
			display_.updateMouseCursor();
			return;
		}

		int pos = xyToPos(x, y);

		// Ignores moves that stay on the same position. While `state_` is 1 no transformer match
		// is tried.
		if (selectionReachPos_ == pos) return;
		selectionReachPos_ = pos;
		if (state_ != 1) tryForGold(false);
		updateSelection();
		updateView();
	}

	void doMouseUp() {

		if (figureTile_ != null) {
			figureTile_.doMouseUp();
			repaintFigure();
			updateCatalogFromFigure();
			return;
		}

		mark();
		upDownX_ = -1;
	}

	/**
	 * Tooltip text. While a drop target is shown it is the transformer's drop result. Otherwise it
	 * covers the selection when hovering over it in `state_` 2, or the word under the pointer, but
	 * only on type 0 lines.
	 */
	String getTipText(int x, int y) {
		if (y > catalog_.getHeight())	 {
			return null;
		}

		if (targetArea_ != null) {
			return transformer_.doDrop();
		}

		int start;
		int end;

		if (state_ == 2 && doDragOffer(x, y)) {
			// Hovering over a transformable selection shows nothing when the transformer reports
			// `isSelectionUOP`.
			if (transformer_.isSelectionUOP()) {
				return null;
			}

				start = selectionStartPos_;
				end = selectionEndPos_;
		}

		else {
			start = xyToPosDir(x, y, -1);
			end = xyToPosDir(x, y, +1);

			// A word that touches a non-empty selection gets no tooltip.
			if (selectionStartPos_ < selectionEndPos_
			&& start <= selectionEndPos_
			&& end   >= selectionStartPos_) {
				return null;
			}
		}

		if (start >= end) return null;

		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoY(y);
		boolean isText = (bookmark.lineType_ == 0);
		// Offsets are made relative to the line found at y before cutting the text out.
		String expressionText = StringUtils.substr(bookmark.s_,
												start - bookmark.pos_,
												end - bookmark.pos_);

		bookmark.destroy();

		if (!isText) return null;

		TipText tipText = new TipText(expressionText);
		String rv = tipText.getTipText();
		tipText.destroy();
		return rv;
	}

	/**
	 * Hit test against the first rectangle of the first selection area, and only in `state_` 2.
	 */
	boolean doDragOffer(int x, int y) {
		if (state_ != 2) return false;
		if (selectionList_ == null) return false;
		SelectionArea selectionArea = (SelectionArea) selectionList_.getElement(0);
		SelectionRectangle rectangle = selectionArea.getRectangle(0);

		return  x >= rectangle.getX()
		&&  y >= rectangle.getY()
		&&  x <= rectangle.getX() + rectangle.getWidth()
		&&  y <= rectangle.getY() + rectangle.getHeight();
	}

	void startDrag() {
		transformer_.startDrag();
		dragState_ = 1;
		updateView();
	}

	/**
	 * Updates the drop target as the pointer moves. A pointer still inside the current target
	 * rectangle keeps it. Otherwise the old target is dropped, the line under the pointer is
	 * examined, and a new target area is kept in `targetArea_` only if the pointer lies within it.
	 */
	boolean doDropOffer(int x, int y) {
		if (targetArea_ != null) {
			SelectionRectangle rectangle = targetArea_.getRectangle(0);

			if (rectangle.getX() <= x
			&& rectangle.getY() <= y
			&& x <= rectangle.getX() + rectangle.getWidth()
			&& y <= rectangle.getY() + rectangle.getHeight()) {
				return true; // stay where you are
			}
		}

		// get rid of old target

		doDropOfferWithdrawn();

		// find new target

		int pos = xyToPos(x, y);

		// The target line is reloaded only when the position leaves the cached line. The
		// transformer is told whether it is the source line, another type 0 line, or a line it
		// cannot drop into.
		if (targetLinePos_ > pos
		||  pos > targetLinePos_ + targetLineLength_) {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(pos);

			targetLinePos_ = bookmark.pos_;
			targetLine_ = bookmark.s_;
			targetLineLength_ = bookmark.s_.length();
			// Bottom line height minus ascent and descent. Pointer positions above this y are
			// rejected below.
			targetLineY_ = bookmark.y_ + bookmark.height_ -
			bookmark.tile_.getAscent() - bookmark.tile_.getDescent();


			if (bookmark.pos_ == currentLinePos_) {
				transformer_.dragToSourceExpression();
			} else if (bookmark.lineType_ == 0) {
				transformer_.dragToOtherExpression(bookmark.tile_.getRoot());
			} else {
				transformer_.dragToNoExpression();
			}

			bookmark.destroy();
		}

		if (y < targetLineY_)  return false;

		pos -= targetLinePos_;
		// The transformer takes the position relative to the target line and fixes the target
		// range.
		if (transformer_.dropOffer(pos) == false) return false;

		int start = transformer_.getTargetStart();
		int end = transformer_.getTargetEnd();

		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(targetLinePos_);

		SelectionArea selectionArea =
		bookmark.tile_.getSelectionArea( bookmark.y_ + bookmark.tile_.getAscent(), start, end);

		bookmark.destroy();

		if (transformer_.getTargetIsUnder()) selectionArea.resetUnder();
		SelectionRectangle rectangle = selectionArea.getRectangle(0);

		// Two pixels of horizontal slack around the target rectangle. An accepted area is owned by
		// `targetArea_` until withdrawn; a rejected one is destroyed here.
		if (rectangle.getX() - 2 <= x
		&&  rectangle.getY()     <= y
		&&  x <= rectangle.getX() + rectangle.getWidth() + 2
		&&  y <= rectangle.getY() + rectangle.getHeight()) {
			targetArea_ = selectionArea;
			repaintLineByPos(targetLinePos_);
			return true; // target found
		}

		selectionArea.destroy();
		return false; // x, y not in target rectangle
	}

	/**
	 * Releases the target area and repaints its line, so the highlight disappears.
	 */
	void doDropOfferWithdrawn() {
		if (targetArea_ != null) {
			targetArea_.destroy();
			targetArea_ = null;
			repaintLineByPos(targetLinePos_);
		}
	}

	void doDrop() {
		// When the target line is not the last line, its text is first copied to the document end.
		// The transformer's result is then appended as a new type 0 line with the caret at its
		// end.
		if (targetLinePos_ + targetLineLength_ + 1 < catalog_.getLength()) {
			prepareToAppend();
			insertLine(catalog_.getLength() + 1,
			0, targetLine_);
		}

		insertLine(catalog_.getLength() + 1, 0, transformer_.doDrop());
		selectionAnchorPos_ = selectionReachPos_ = catalog_.getLength();

		doDropOfferWithdrawn();
		state_ = 0;
		isKeystrokeEvent_ = true;
		isKeystrokeAlphabeticalEvent_ = false;

		updateSelection();
		updateView();
		mark();
	}

	void doDragEnd() {
		// Resets the cache sentinels so the next drag always reloads its target line.
		if (transformer_ != null) {
			transformer_.endDrag();
			transformer_.destroy();
			transformer_ = null;
			targetLinePos_ = -1;
			targetLineLength_ = -1;
			targetLine_ = null;
		}

		doDropOfferWithdrawn();
		dragState_ = 0;
		updateView();
	}

// private:

	private int xyToPos(int x, int y) {
		return xyToPosDir(x, y, 0);
	}

	/**
	 * Maps a point to a position. The tile receives y relative to its baseline: the line top, plus
	 * any table header, plus the ascent. `dir` is passed through to the tile, and the double-click
	 * handler uses -1 and +1 to find word ends.
	 */
	private int xyToPosDir(int x, int y, int dir) {
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoY(y);
		int baseY = bookmark.y_;
		if (bookmark.hasTableHeader_) baseY += bookmark.tile_.getTableHeaderHeight();
		baseY += bookmark.tile_.getAscent();
		int pos = bookmark.pos_ + bookmark.tile_.xyToPos(x, y - baseY, dir);
		bookmark.destroy();
		return pos;
	}

	/**
	 * Offers the anchor/reach range to the line's transformer, only on type 0 lines and in
	 * `state_` 0 or 1. Without `force`, an empty range is not offered.
	 */
	private void tryForGold(boolean force) {
		
		if (currentLineType_ != 0) return;
		
		if (state_ != 0 
		&&  state_ != 1) return;

		if (!force && selectionAnchorPos_ == selectionReachPos_) return;

		// The transformer is fetched lazily from the anchor's tile and kept for later calls. If
		// the tile has none, nothing changes.
		if (transformer_ == null) {
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionAnchorPos_);
			transformer_ = bookmark.tile_.getTransformer();
			bookmark.destroy();
			if (transformer_ == null) return;
		}

		// The transformer takes line-relative offsets. When it accepts, its adjusted range is
		// copied into the line editor and `state_` becomes 2; otherwise `state_` is 1 or 0
		// depending on whether the range is empty.
		if (transformer_.setSelection(selectionAnchorPos_ - currentLinePos_,
								  selectionReachPos_ - currentLinePos_)) {
			lineEditor_.setSelection(transformer_.getSelectionStart(),
								 transformer_.getSelectionEnd());
			state_ = 2;
		}

		else {
			if (selectionAnchorPos_ == selectionReachPos_) {
				state_ = 0;
			} else {
				state_ = 1;
			}
		}
	}

	/**
	 * Pixel x of the caret at `pos`, used to seed the remembered up/down column.
	 */
	private int getXFromPos(int pos) {
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos);
		CaretLocation loc = bookmark.tile_.getCaretLocation(pos - bookmark.pos_);
		int x = loc.x_;
		loc.destroy();
		bookmark.destroy();
		return x;
	}

	/**
	 * Public insert. In figure mode only a single-string exchange is used, fed to the tile one
	 * character at a time; a multi-line exchange has no string and inserts nothing there.
	 */
	public void doInsert(Exchange exchange) {

		if (figureTile_ != null) {
			String string = exchange.getString();
			for (int i = 0; string != null && i < string.length(); i++) {
				figureTile_.doKeystroke(StringUtils.getChar(string, i));
				}
				repaintFigure();
				updateCatalogFromFigure();
				display_.updateMouseCursor();
				return;
		}

    	doInsertX(exchange);
    	isKeystrokeEvent_ = true;
    	updateSelection();
    	updateView();
    	mark();
	}

	/**
	 * Core insert used by paste, duplicate, move and table commands. The selection is replaced
	 * first, and the line editor is released because the current line will change.
	 */
	private void doInsertX(Exchange exchange) {

		deleteSelection(true);
		updateSelection();

		// leave a figure line before inserting

		if (currentLineType_ == 3) {
		doCommand(19);
		}

		// prepare the editor for a new line

		lineEditor_.destroy();
		lineEditor_ = null;

		// do the work

		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(selectionStartPos_);

		String xs = exchange.getString();

		// Single string: splice it into the caret's line. E.g. line "abcd" at 10, caret 12, "XY" →
		// "abXYcd", caret 14.
		if (xs != null) {
			String s = StringUtils.substr(bookmark.s_, 0,
			selectionStartPos_ - bookmark.pos_) +
			xs + StringUtils.substrToEnd(bookmark.s_,
			selectionStartPos_ - bookmark.pos_);

			replaceLine(selectionStartPos_,s);
			selectionAnchorPos_ = selectionReachPos_ = selectionStartPos_ + xs.length();
		}

		else {
			// Multi-line: with the caret past the line start, the lines go after the current line,
			// starting past its separator. An empty line at the insert point is removed and
			// replaced.
			if (selectionStartPos_ > currentLinePos_) {

			// If the paste is multi-line, insert always behind current line

			selectionStartPos_ = bookmark.pos_ + bookmark.s_.length() + 1;
			}

			if (bookmark.s_.length() == 0) removeLine(selectionStartPos_);
			LineEnumerator catalog = exchange.getLineEnumerator();

			while (catalog.hasMoreLines()) {
				catalog.gotoNextLine();
				// Figure lines advance the insert point by one position, other lines by their text
				// length, each plus one for the separator.
				int n = 	(catalog.getLineType() == 3)?
						1:catalog.getLineText().length();

				insertLine(selectionStartPos_, catalog.getLineType(), catalog.getLineText());
				selectionStartPos_ += n + 1;
			}

			// The loop leaves the insert point one past the last separator, so minus one is the
			// end of the last inserted line.
			selectionAnchorPos_ = selectionReachPos_ = selectionStartPos_ - 1;
			catalog.destroy();
		}

		bookmark.destroy();
	}

	/**
	 * Places the caret for the figure's label editor, offset by the figure's top, or clears it.
	 * Then repaints the figure's full-width band.
	 */
	private void repaintFigure() {
		CaretLocation loc = figureTile_.getLabelEditorCaretLocation();
		if (loc != null) {
			loc.y_ += figureY_;
			display_.setCaret(loc);
		} else {
			display_.clearCaret();
		}

		Display.repaint(0, figureY_, display_.getViewportWidth(), figureHeight_);
	}

	/**
	 * Writes the figure's text back to the catalog and pushes an undo record of its edit state.
	 */
	private void updateCatalogFromFigure() {
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(currentLinePos_);
		UndoFigureRec rec;

		// update Catalog if text changed

		String newText = figureTile_.getText();
		// The edit state is read before `replaceLine`, because replacing the line yields a new
		// tile. The tile is re-fetched and the saved state applied to it.
		String figureTileEditState = figureTile_.getEditState();
		if (!StringUtils.compare(bookmark.text_, newText)) {
			replaceLine(currentLinePos_, newText);
			bookmark.gotoPos(currentLinePos_);
			figureTile_ = (FigureTile) bookmark.tile_;
		}

		// record the edit state for undo

		figureTile_.setEditState(figureTileEditState);
		rec = new UndoFigureRec();
		rec.figureEditState_ = figureTileEditState;
		rec.figureLinePos_ = currentLinePos_;
		// A record is pushed after every figure event that calls this, even when the text did not
		// change.
		undoStack_.push(rec);

		isMacContextActive_ = false;
		bookmark.destroy();
	}

	/**
	 * Mouse cursor id from the figure tile when the pointer is within the figure band, otherwise
	 * 0.
	 */
	int getFigureEditorCursor(int x, int y) {
		if (figureTile_ != null) {
			if (y >= figureY_
			&&  y < figureY_ + figureHeight_) {
				return figureTile_.getCursor(x, y - figureY_);
			}
		}

		return 0;
	}

	/**
	 * Moves the caret to the figure line at `pos`, re-enters figure mode on it and applies a saved
	 * edit state, such as the one an `UndoFigureRec` holds.
	 */
	void restoreFigureEditState(int pos, String rasterString) {

		// move the caret to the figure line

		selectionAnchorPos_ = pos;
		selectionReachPos_ = pos;
		currentLinePos_ = pos;
		updateSelection();
		updateView();

		// go into figure editor mode

		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos);
		figureTile_ =  (FigureTile) bookmark.tile_;
		figureY_ = bookmark.y_;
		figureHeight_ = bookmark.height_;

		bookmark.destroy();
		figureTile_.setEditState(rasterString);
		repaintFigure();
	}

	void clearFigureEditState() {
		figureTile_ = null;
	}


	/**
	 * Removes empty lines from the end so an append follows the last non-empty line. The loop
	 * stops at length 0, so a lone empty first line is kept.
	 */
	private void prepareToAppend() {

		// remove trailing empty lines

		Bookmark bookmark = catalog_.createBookmark();
		while (catalog_.getLength() > 0) {
			bookmark.gotoPos(catalog_.getLength());
			if (bookmark.text_.length() > 0) break;
			removeLineXX(bookmark.pos_);
		}

		bookmark.destroy();
	}
}
