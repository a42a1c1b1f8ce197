/*
 * Keeps a document as a catalog of typed lines and tracks a caret or selection over it as absolute
 * positions, where each line takes its text length plus one position before the next line starts.
 * Edits go through insertLineX and removeLineXX, which push undo records before changing the
 * catalog; mark pushes a marker record, and undo and redo replay records until they reach a
 * marker. Only the current line is held in a LineEditor: updateSelection moves the editor when the
 * anchor leaves that line and switches to multiline state when the reach leaves it. Line
 * insertions and removals also rebuild evaluation blocks, which are a base line such as "x ="
 * followed by lines starting with '=', the last of which gets a VariableAssignment. Painting,
 * caret placement and repainting read line geometry through short-lived bookmarks that are
 * destroyed after use.
 */
package com.lanvetix.q.control;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.cat.Bookmark;
import com.lanvetix.q.cat.Catalog;
import com.lanvetix.q.cat.ToolChangeList;
import com.lanvetix.q.dnd.Transformer;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.mathtext.CaretLocation;
import com.lanvetix.q.mathtext.Char;
import com.lanvetix.q.mathtext.SelectionArea;
import com.lanvetix.q.mathtext.SelectionRectangle;
import com.lanvetix.q.mathtext.Tile;
import com.lanvetix.q.model.VariableAssignment;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.IntList;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;

/**
 * Subclasses supply the two figure-edit hooks, which undo and layout call to save and clear figure
 * editing.
 */
abstract class EditorBase extends QConstants
{

	/**
	 * Caret and selection states work inside the current line; transform lets the tile's
	 * Transformer choose the selected range; multiline means the range spans lines and the
	 * LineEditor holds only the anchor's line.
	 */
	static final int STATE_CARET = 0;
	static final int STATE_SELECTION = 1;
	static final int STATE_TRANSFORM = 2;
	static final int STATE_MULTILINE = 3;

	/**
	 * The drag state only changes the paint mode of the selection while in transform state.
	 */
	static final int DRAGSTATE_INACTIVE = 0;
	static final int DRAGSTATE_ACTIVE = 1;


	/**
	 * Cached so updateView calls display_.setHeight only when the catalog height actually changed.
	 */
	private int height_;
	/**
	 * Taken from style parameter 0 and used as extra space above and below a line when scrolling.
	 */
	int margin_;

	int state_;
	int dragState_;
	/**
	 * Anchor is where the selection began and reach is its moving end, so they may be in either
	 * order; start and end are the ordered range that updateSelection derives from them.
	 */
	int selectionAnchorPos_;
	int selectionReachPos_;
	int selectionStartPos_;
	int selectionEndPos_;
	int currentLineType_;
	/**
	 * Absolute position of the first character of the line held by lineEditor_.
	 */
	int currentLinePos_;
	int targetLineY_;
	/**
	 * When set, updateView scrolls the caret's line into view.
	 */
	boolean isKeystrokeEvent_;
	boolean isKeystrokeAlphabeticalEvent_;
	boolean isCurrentLineBoxed_;
	/**
	 * Cleared by every mark; while set, undo first undoes one extra group.
	 */
	boolean isMacContextActive_;
	Display display_;
	Catalog catalog_;
	UndoStack undoStack_;
	/**
	 * Null whenever no selection is painted; updateView repaints and discards it before building a
	 * new one.
	 */
	List selectionList_;
	SelectionArea targetArea_;
	LineEditor lineEditor_;
	Transformer transformer_;


	/**
	 * New lines of type 2 start with this row, and replaceLine gives type 2 to any line holding
	 * character 11.
	 */
	static String createEmptyRow()
		{
		// three table cell separators
		String s = StringUtils.charToString(11);
		return s + s + s;
		}


	/**
	 * Loaded lines go straight into the catalog, so they are not undoable. The undo stack must
	 * exist before updateSelection, because that call can rewrite a line through the
	 * undo-recording path. mark then pushes the first marker, and resetModified clears the flag
	 * that loading set.
	 */
	EditorBase(Display display, LineEnumerator lineEnumerator, Style originStyle, int currentTimeStamp)
		{
		display_ = display;
		margin_ = originStyle.getStyleParam(0);
		catalog_ = new Catalog(originStyle, currentTimeStamp);
		// Each line is appended past the current end, and its evaluation block is updated at once.
		while( lineEnumerator.hasMoreLines() )
			{
			lineEnumerator.gotoNextLine();
			catalog_.insertLine(catalog_.getLength() + 1, lineEnumerator.getLineType(), lineEnumerator.getLineText());
			updateEvaluation(catalog_.getLength(), true);
			}
		lineEnumerator.destroy();

		undoStack_ = new UndoStack();

		updateSelection();
		updateView();
		mark();
		resetModified();

		height_ = catalog_.getHeight();
		display_.setHeight(height_);
		}


	public void destroy()
		{
		// The editor is null after a line removal that has not yet been followed by
		// updateSelection.
		if( lineEditor_ != null )
			{
			lineEditor_.destroy();
			}
		undoStack_.destroy();
		catalog_.destroy();
		super.destroy();
		}


	public void resetModified()
		{
		catalog_.resetModified();
		}


	public boolean isModified()
		{
		return(catalog_.isModified());
		}


	/**
	 * Called after a style change; figure edit state is dropped first because the layout it refers
	 * to is rebuilt.
	 */
	void doLayout(Style originStyle, int currentTimeStamp)
		{
		clearFigureEditState();

		margin_ = originStyle.getStyleParam(0);
		catalog_.doLayout(originStyle, currentTimeStamp);

		height_ = catalog_.getHeight();
		display_.setHeight(height_);

		updateView();
		showDiagnostics();
		}


	/**
	 * Paints only the lines that meet the clip, by seeking again to the first y not yet painted.
	 * For example, with a clip from y 100 to y 150 and a line at y 90 with height 20, that line is
	 * painted and the search moves on to y 110. The loop stops at a line starting at or below the
	 * clip bottom, or at one that does not reach down to the search y, which happens past the last
	 * line.
	 */
	void doPaint(Graphics g)
		{
		Bookmark bookmark = catalog_.createBookmark();
		int clipMinY = g.getRepaintClipY();
		int clipMaxY = g.getRepaintClipY() + g.getRepaintClipHeight();
		while( true )
			{
			bookmark.gotoY(clipMinY);
			if( bookmark.y_ >= clipMaxY || bookmark.y_ + bookmark.height_ <= clipMinY )
				{
				break;
				}

			// Diagnostics are drawn only on the current line, never in multiline state, and not on
			// lines of type 1.
			g.showDiagnostics_ = (state_ != STATE_MULTILINE && bookmark.pos_ == currentLinePos_ && bookmark.lineType_ != 1);
			Tile tile = bookmark.tile_;
			clipMinY = bookmark.y_ + bookmark.height_;
			// Tiles paint relative to their baseline, which is the line's bottom minus the tile
			// descent.
			int baselineY = clipMinY - tile.getDescent();
			if( bookmark.hasTableHeader_ )
				{
				tile.doPaintTableHeader(g, baselineY);
				}
			tile.doPaint(g, baselineY);
			if( bookmark.isBoxed_ )
				{
				tile.doPaintBox(g, baselineY);
				}
			if( bookmark.toolIndex_ != -1 )
				{
				int toolIndex = bookmark.toolIndex_;
				// Any index below -1 that is not -1 itself is drawn as tool 3.
				if( toolIndex < 0 )
					{
					toolIndex = 3;
					}
				g.drawTool(toolIndex, bookmark.tile_.getToolX(), baselineY);
				}
			}

		// draw selection
		if( selectionList_ != null )
			{
			// Mode 2 is used for ordinary selections; transform state uses 5 while dragging and 4
			// otherwise.
			int paintMode = 2;
			if( state_ == STATE_TRANSFORM )
				{
				if( dragState_ == DRAGSTATE_ACTIVE )
					{
					paintMode = 5;
					}
				else
					{
					paintMode = 4;
					}
				}
			for( int i=0; i<selectionList_.size(); i++ )
				{
				((SelectionArea) selectionList_.getElement(i)).doPaint(g, paintMode);
				}
			}

		if( targetArea_ != null )
			{
			targetArea_.doPaint(g, 3);
			}
		bookmark.destroy();
		}


	/**
	 * Does nothing on an empty range. Afterwards anchor and reach collapse to the start, clipped
	 * to the catalog length, in caret state.
	 */
	void deleteSelection(boolean multiline)
		{
		if( selectionStartPos_ == selectionEndPos_ )
			{
			return;
			}

		// Removes whole lines backwards: each pass seeks the line containing the end and moves the
		// end to just before that line, so every line overlapping the range is removed.
		if( state_ == STATE_MULTILINE || currentLineType_ == 3 )
			{
			Bookmark bookmark = catalog_.createBookmark();
			while( selectionEndPos_ >= selectionStartPos_ )
				{
				bookmark.gotoPos(selectionEndPos_);
				selectionEndPos_ = bookmark.pos_ - 1;
				removeLine(bookmark.pos_);
				}
			// An empty line is put back when the caller asks for it or when no line is left at the
			// start position, so the caret always has a line to sit in.
			if( multiline || selectionStartPos_ > catalog_.getLength() )
				{
				insertLine(selectionStartPos_, 0, "");
				}
			bookmark.gotoPos(selectionStartPos_);
			currentLinePos_ = bookmark.pos_;
			lineEditor_ = new LineEditor(bookmark.s_);
			currentLineType_ = bookmark.lineType_;
			isCurrentLineBoxed_ = bookmark.isBoxed_;
			updateDiagnosticsBookmark(bookmark);
			bookmark.destroy();
			}
		else
			{
			// Inside one line the LineEditor deletes the range with command 17, and the caret goes
			// to the editor's resulting selection end.
			lineEditor_.setSelection(selectionStartPos_ - currentLinePos_, selectionEndPos_ - currentLinePos_);
			lineEditor_.doCommand(17);
			selectionStartPos_ = lineEditor_.getSelectionEnd() + currentLinePos_;
			// A line emptied by the delete is removed, unless it is the last line or the caller
			// wants it kept.
			if( lineEditor_.getTextLength() > 0 || selectionEndPos_ >= catalog_.getLength() || multiline )
				{
				replaceLine(selectionStartPos_, lineEditor_.getText());
				}
			else
				{
				removeLine(currentLinePos_);
				}
			}

		selectionAnchorPos_ = selectionReachPos_ = IntUtils.min(selectionStartPos_, catalog_.getLength());
		state_ = STATE_CARET;
		transformer_ = null;
		}


	/**
	 * Tool indexes -3 and -2 map to 3 and index 2 stays 2. Any other index is recomputed by the
	 * tile, and results above -2 are written back to the bookmark.
	 */
	void updateDiagnosticsBookmark(Bookmark bookmark)
		{
		int toolIndex;
		switch( bookmark.toolIndex_ )
			{
			case -3:
			case -2:
				toolIndex = 3;
				break;
			case 2:
				toolIndex = 2;
				break;
			default:
				toolIndex = bookmark.tile_.updateDiagnostics();
				if( toolIndex > -2 )
					{
					bookmark.toolIndex_ = toolIndex;
					bookmark.setToolIndex(toolIndex);
					}
			}

		// Only -1 clears the tool. Otherwise the index worked out above is shown.
		if( toolIndex == -1 )
			{
			display_.clearTool();
			}
		else
			{
			display_.setTool(toolIndex, bookmark.tile_.getToolX(), bookmark.y_ + bookmark.height_ - bookmark.tile_.getDescent());
			}
		repaintLineByInfo(bookmark);
		}


	void showDiagnostics()
		{
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(currentLinePos_);
		updateDiagnosticsBookmark(bookmark);
		bookmark.destroy();
		}


	/**
	 * Works in steps. It first repaints the current line when either end leaves it. Next, if the
	 * anchor left the line, it reduces and saves the old line and reopens the editor on the
	 * anchor's line. If the reach lies outside that line, it switches to multiline and returns.
	 * Otherwise it lets a Transformer pick the range in transform state, or reduces and orders an
	 * in-line selection.
	 */
	void updateSelection()
		{
		// repaint the current line when the selection leaves it
		if( lineEditor_ == null || currentLinePos_ > selectionAnchorPos_ || selectionAnchorPos_ > currentLinePos_ + lineEditor_.getTextLength()
				|| currentLinePos_ > selectionReachPos_ || selectionReachPos_ > currentLinePos_ + lineEditor_.getTextLength() )
			{
			repaintLineByPos(currentLinePos_);
			}

		if( lineEditor_ == null || currentLinePos_ > selectionAnchorPos_ || selectionAnchorPos_ > currentLinePos_ + lineEditor_.getTextLength() )
			{
			if( lineEditor_ != null )
				{
				int oldLen = lineEditor_.getTextLength();
				lineEditor_.setSelection(0, 0);
				// If reducing changed the old line's text, ends at or after that line's old end
				// shift by the length change. For example, a line at 10 of length 5 that reduces
				// to length 3 moves a reach of 20 to 18.
				if( lineEditor_.reduce() )
					{
					replaceLine(currentLinePos_, lineEditor_.getText());
					if( selectionAnchorPos_ >= currentLinePos_ + oldLen )
						{
						selectionAnchorPos_ += lineEditor_.getTextLength() - oldLen;
						}
					if( selectionReachPos_ >= currentLinePos_ + oldLen )
						{
						selectionReachPos_ += lineEditor_.getTextLength() - oldLen;
						}
					}
				repaintLineByPos(currentLinePos_);
				lineEditor_.destroy();
				}
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionAnchorPos_);
			currentLinePos_ = bookmark.pos_;
			currentLineType_ = bookmark.lineType_;
			isCurrentLineBoxed_ = bookmark.isBoxed_;
			updateDiagnosticsBookmark(bookmark);
			lineEditor_ = new LineEditor(bookmark.s_);
			transformer_ = null;
			bookmark.destroy();
			}
		if( currentLinePos_ > selectionReachPos_ || selectionReachPos_ > currentLinePos_ + lineEditor_.getTextLength() )
			{
			Bookmark bookmark = catalog_.createBookmark();
			bookmark.gotoPos(selectionReachPos_);

			// A multiline range covers whole lines, from the start of the earlier line to the end
			// of the later one.
			if( bookmark.pos_ > currentLinePos_ )
				{
				selectionStartPos_ = currentLinePos_;
				selectionEndPos_ = bookmark.pos_ + bookmark.s_.length();
				}
			else
				{
				selectionStartPos_ = bookmark.pos_;
				selectionEndPos_ = currentLinePos_ + lineEditor_.getTextLength();
				}
			bookmark.destroy();
			state_ = STATE_MULTILINE;
			display_.clearTool();
			return;
			}

		if( state_ == STATE_TRANSFORM )
			{
			if( selectionAnchorPos_ == selectionReachPos_ )
				{
				state_ = STATE_CARET;
				}
			else
				{
				int start = IntUtils.min(selectionAnchorPos_ - currentLinePos_, selectionReachPos_ - currentLinePos_);
				int end = IntUtils.max(selectionAnchorPos_ - currentLinePos_, selectionReachPos_ - currentLinePos_);
				Bookmark bookmark = catalog_.createBookmark();
				bookmark.gotoPos(selectionAnchorPos_);
				transformer_ = bookmark.tile_.getTransformer();
				bookmark.destroy();
				// If the transformer rejects the range, execution falls through, and the state
				// becomes selection or caret below.
				if( transformer_.setSelection(start, end) )
					{
					selectionStartPos_ = transformer_.getSelectionStart() + currentLinePos_;
					selectionEndPos_ = transformer_.getSelectionEnd() + currentLinePos_;
					lineEditor_.setSelection(transformer_.getSelectionStart(), transformer_.getSelectionEnd());
					return;
					}
				}
			}

		boolean textChanged;
		if( selectionAnchorPos_ <= selectionReachPos_ )
			{
			lineEditor_.setSelection(selectionAnchorPos_ - currentLinePos_, selectionReachPos_ - currentLinePos_);
			}
		else
			{
			lineEditor_.setSelection(selectionReachPos_ - currentLinePos_, selectionAnchorPos_ - currentLinePos_);
			}
		textChanged = lineEditor_.reduce();
		selectionStartPos_ = lineEditor_.getSelectionStart() + currentLinePos_;
		selectionEndPos_ = lineEditor_.getSelectionEnd() + currentLinePos_;
		// After a reduce, anchor and reach are remapped to the new range but keep their direction,
		// so a backward selection stays backward.
		if( textChanged )
			{
			if( selectionAnchorPos_ <= selectionReachPos_ )
				{
				selectionAnchorPos_ = selectionStartPos_;
				selectionReachPos_ = selectionEndPos_;
				}
			else
				{
				selectionAnchorPos_ = selectionEndPos_;
				selectionReachPos_ = selectionStartPos_;
				}
			replaceLine(currentLinePos_, lineEditor_.getText());

			lineEditor_.setSelection(selectionStartPos_ - currentLinePos_, selectionEndPos_ - currentLinePos_);
			}

		// Transform and multiline states are resolved here into selection or caret, depending on
		// whether the range is empty.
		if( state_ != STATE_CARET && state_ != STATE_SELECTION )
			{
			if( selectionStartPos_ < selectionEndPos_ )
				{
				state_ = STATE_SELECTION;
				}
			else
				{
				state_ = STATE_CARET;
				}
			}
		}


	/**
	 * The new line goes after the current line when there is a selection, when the caret is past
	 * the line start, or when the line is empty. Otherwise it goes at the current line's position,
	 * pushing that line down; for example, a caret at 10 on a line "abc" that starts at 10 opens
	 * the new line above "abc". An empty current line is removed and replaced unless both line
	 * types are 0.
	 */
	void createLine(int lineType)
		{
		int lineStart = currentLinePos_;
		if( lineEditor_ != null )
			{
			if( (currentLineType_ == 0 && lineType == 0) || lineEditor_.getTextLength() != 0 )
				{
				if( selectionStartPos_ != selectionEndPos_ || selectionStartPos_ > currentLinePos_ || lineEditor_.getTextLength() == 0 )
					{
					lineStart = currentLinePos_ + lineEditor_.getTextLength() + 1;
					state_ = STATE_CARET;
					}
				}
			else
				{
				removeLine(currentLinePos_);
				}
			}
		String lineContents;
		if( lineType == 2 )
			{
			lineContents = createEmptyRow();
			}
		else
			{
			lineContents = "";
			}
		// The catalog, the positions and a fresh editor are updated together, so the new line
		// becomes the current line with its caret at the start.
		insertLine(lineStart, lineType, lineContents);

		selectionAnchorPos_ = selectionReachPos_ = currentLinePos_ = lineStart;

		if( lineEditor_ != null )
			{
			lineEditor_.destroy();
			}
		lineEditor_ = new LineEditor(lineContents);

		currentLineType_ = lineType;
		isCurrentLineBoxed_ = false;
		transformer_ = null;
		}


	/**
	 * Everything below the inserted line moves, so the whole view is repainted.
	 */
	void insertLine(int pos, int lineType, String s)
		{
		insertLineX(pos, lineType, s);
		Display.repaintAll();
		}


	/**
	 * The line is rewritten as a removal plus an insertion so that both steps land on the undo
	 * stack. The line type follows the content: a cell separator makes it type 2, and a type 2
	 * line without one falls back to 0. encodeBox keeps the box flag, and pos is normalised to the
	 * line start.
	 */
	void replaceLine(int pos, String newContent)
		{
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos);
		int oldHeight = bookmark.height_;
		int lineType = bookmark.lineType_;
		String s = Catalog.encodeBox(newContent, bookmark.isBoxed_);
		if( StringUtils.firstIndexOfChar(s, 11) >= 0 )
			{
			lineType = 2;
			}
		else if( lineType == 2 )
			{
			lineType = 0;
			}

		pos = bookmark.pos_;
		removeLineXX(pos);
		insertLineX(pos, lineType, s);
		bookmark.gotoPos(pos);

		// Only the line itself is repainted when its height is unchanged; otherwise everything
		// from its top down is repainted.
		if( oldHeight == bookmark.height_ )
			{
			repaintLineByInfo(bookmark);
			}
		else
			{
			repaintFromY(bookmark.y_);
			}

		currentLineType_ = lineType;
		transformer_ = null;
		isCurrentLineBoxed_ = bookmark.isBoxed_;
		// Type 0 lines only arm the diagnostics, while type 2 lines show them at once.
		switch( currentLineType_ )
			{
			case 0:
				display_.armDiagnostics();
				break;
			case 2:
				showDiagnostics();
				break;
			default:
				break;
			}
		bookmark.destroy();
		}


	/**
	 * Closes an undo group by recording state, anchor and reach, which a later undo of this group
	 * restores.
	 */
	void mark()
		{
		UndoMarkerRec undoMarkerRec = new UndoMarkerRec();
		undoMarkerRec.state_ = state_;
		undoMarkerRec.selectionAnchorPos_ = selectionAnchorPos_;
		undoMarkerRec.selectionReachPos_ = selectionReachPos_;
		undoStack_.push(undoMarkerRec);
		isMacContextActive_ = false;
		}


	boolean canUndo()
		{
		return(undoStack_.canUndo());
		}


	boolean canRedo()
		{
		return(undoStack_.canRedo());
		}


	void undo()
		{
		// The recursive call undoes one extra group; if nothing is left to undo after it, the call
		// stops there.
		if( isMacContextActive_ )
			{
			isMacContextActive_ = false;
			undo();
			if( !canUndo() )
				{
				return;
				}
			}

		// Replays records until a marker; the marker record restores the selection and view.
		while( true )
			{
			UndoRec undoRec = undoStack_.undo();
			applyUndoRec(undoRec, true);
			if( undoRec.isMarker() )
				{
				break;
				}
			}
		}


	void redo()
		{
		while( true )
			{
			UndoRec undoRec = undoStack_.redo();
			applyUndoRec(undoRec, false);
			if( undoRec.isMarker() )
				{
				break;
				}
			}
		}


	/**
	 * Syncs the height, repaints and discards the old selection, and places the caret at the
	 * reach. When the anchor and reach differ, it builds one selection area per line from start to
	 * end instead of placing the caret.
	 */
	void updateView()
		{
		if( catalog_.getHeight() != height_ )
			{
			height_ = catalog_.getHeight();
			display_.setHeight(height_);
			}

		display_.clearCaret();

		// discard selection
		if( selectionList_ != null )
			{
			for( int i=0; i<selectionList_.size(); i++ )
				{
				SelectionArea area = (SelectionArea) selectionList_.getElement(i);
				for( int j=0; j<area.getRectangleCount(); j++ )
					{
					SelectionRectangle rect = area.getRectangle(j);
					Display.repaint(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
					}
				}
			selectionList_.destroyAllElements();
			selectionList_.destroy();
			selectionList_ = null;
			}

		// update caret
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(selectionReachPos_);
		CaretLocation caretLocation = bookmark.tile_.getCaretLocation(selectionReachPos_ - bookmark.pos_);
		caretLocation.y_ += bookmark.y_ + bookmark.height_ - bookmark.tile_.getDescent();

		// The three scrolls run in order (caret, tile, then line with margins), and each later one
		// adjusts the position left by the earlier one.
		if( isKeystrokeEvent_ )
			{
			scrollTo(caretLocation.y_, caretLocation.height_);
			scrollTo(bookmark.y_, bookmark.tile_.getAscent() + bookmark.tile_.getDescent());
			scrollTo(bookmark.y_ - margin_, bookmark.height_ + 2 * margin_);
			}

		if( selectionAnchorPos_ == selectionReachPos_ )
			{
			display_.setCaret(caretLocation);
			}
		else
			{
			// remove caret
			caretLocation.destroy();

			// create new selection
			selectionList_ = new List();
			int pos = selectionStartPos_;
			while( pos <= selectionEndPos_ )
				{
				bookmark.gotoPos(pos);
				repaintLineByInfo(bookmark);
				int row1 = pos - bookmark.pos_;
				// The selected length on a line is capped at the selection end. For example, a
				// line at 20 of length 8 with the end at 25 gives a length of 5.
				int selectionLen = IntUtils.min(bookmark.s_.length(), selectionEndPos_ - bookmark.pos_);
				SelectionArea area = bookmark.tile_.getSelectionArea(bookmark.y_ + bookmark.height_ - bookmark.tile_.getDescent(), row1, selectionLen);
				selectionList_.push(area);

				// After the first line, pos is a line start, so the row offset for every later
				// line is 0.
				pos = bookmark.pos_ + bookmark.s_.length() + 1;
				}
			}
		bookmark.destroy();

		while( true )
			{
			// Lines whose tool changed elsewhere are queued on ToolChangeList and repainted here.
			bookmark = ToolChangeList.pop();
			if( bookmark == null )
				{
				break;
				}
			repaintLineByInfo(bookmark);
			bookmark.destroy();
			}
		}


	/**
	 * The repaint is requested before removal, while the line's y can still be read. The editor is
	 * dropped because its line is gone, and updateSelection reopens it later.
	 */
	void removeLine(int pos)
		{
		repaintFromPos(pos);
		removeLineX(pos);
		if( lineEditor_ != null )
			{
			lineEditor_.destroy();
			lineEditor_ = null;
			}
		transformer_ = null;
		}


	private void removeLineX(int pos)
		{
		removeLineXX(pos);
		updateEvaluation(pos, false);
		}


	/**
	 * Records the line before it is removed, without updating evaluation; replaceLine relies on
	 * this because its following insert re-evaluates. Type 3 lines save their raw text, while
	 * others fold the box flag into the text so undo restores it.
	 */
	void removeLineXX(int pos_)
		{
		UndoLineRec undoLineRec = new UndoLineRec();
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos_);
		undoLineRec.isInsert_ = false;
		undoLineRec.pos_ = pos_;
		undoLineRec.lineType_ = bookmark.lineType_;
		undoLineRec.s_ = bookmark.lineType_ == 3 ? bookmark.text_ : Catalog.encodeBox(bookmark.s_, bookmark.isBoxed_);
		bookmark.destroy();
		undoStack_.push(undoLineRec);
		catalog_.removeLine(pos_);
		}


	/**
	 * Records the insertion before performing it, then rebuilds any evaluation block the new line
	 * touches.
	 */
	void insertLineX(int pos_, int type, String s_)
		{
		UndoLineRec undoLineRec = new UndoLineRec();
		undoLineRec.isInsert_ = true;
		undoLineRec.pos_ = pos_;
		undoLineRec.lineType_ = type;
		undoLineRec.s_ = s_;
		undoStack_.push(undoLineRec);
		catalog_.insertLine(pos_, type, s_);

		updateEvaluation(pos_, true);
		}


	abstract void restoreFigureEditState(int figureLinePos, String figureEditState);

	abstract void clearFigureEditState();


	/**
	 * For line records, undoing an insertion and redoing a removal both remove the line, which is
	 * what the test undo == isInsert_ selects. Markers drop the editor and restore anchor, reach
	 * and state, so updateSelection reopens the editor at the restored anchor.
	 */
	private void applyUndoRec(UndoRec undoRec, boolean undo)
		{
		switch( undoRec.getType() )
			{
			case 0:
				{
				UndoLineRec undoLineRec = (UndoLineRec) undoRec;
				repaintFromPos(undoLineRec.pos_);
				if( undo == undoLineRec.isInsert_ )
					{
					catalog_.removeLine(undoLineRec.pos_);
					updateEvaluation(undoLineRec.pos_, false);
					}
				else
					{
					catalog_.insertLine(undoLineRec.pos_, undoLineRec.lineType_, undoLineRec.s_);
					updateEvaluation(undoLineRec.pos_, true);
					}
				break;
				}
			case 1:
				{
				clearFigureEditState();
				UndoMarkerRec undoMarkerRec = (UndoMarkerRec) undoRec;
				if( lineEditor_ != null )
					{
					lineEditor_.destroy();
					lineEditor_ = null;
					}
				transformer_ = null;
				selectionAnchorPos_ = undoMarkerRec.selectionAnchorPos_;
				selectionReachPos_ = undoMarkerRec.selectionReachPos_;
				state_ = undoMarkerRec.state_;
				updateSelection();
				updateView();
				Display.repaintAll();
				break;
				}
			case 2:
				{
				UndoFigureRec undoFigureRec = (UndoFigureRec) undoRec;
				restoreFigureEditState(undoFigureRec.figureLinePos_, undoFigureRec.figureEditState_);
				break;
				}
			}
		}


	/**
	 * Elements taller than the viewport are ignored so they cannot pull the view away. Otherwise
	 * IntUtils.clip is given the current position together with the scroll that shows the
	 * element's bottom at the viewport bottom and the one that shows its top at the viewport top.
	 */
	void scrollTo(int elemY, int elemHeight)
		{
		int scrollPos = display_.getScrollPos();
		int viewportHeight = display_.getViewportHeight();
		if( elemHeight > viewportHeight )
			{
			return;
			}
		int scrollTo = IntUtils.clip(elemY + elemHeight - viewportHeight, scrollPos, elemY);
		display_.scrollTo(scrollTo);
		}


	private void repaintFromY(int top)
		{
		// Repaints a viewport-sized band starting at top, which covers every visible line below
		// it.
		Display.repaint(0, top, display_.getViewportWidth(), display_.getViewportHeight());
		}


	private void repaintFromPos(int pos)
		{
		// A position past the end has no line to seek, so nothing is repainted.
		if( pos > catalog_.getLength() )
			{
			return;
			}
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos);
		repaintFromY(bookmark.y_);
		bookmark.destroy();
		}


	void repaintLineByPos(int pos)
		{
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos);
		repaintLineByInfo(bookmark);
		bookmark.destroy();
		}


	void repaintLineByInfo(Bookmark bookmark)
		{
		Display.repaint(0, bookmark.y_, display_.getViewportWidth(), bookmark.height_);
		}


	// posOfChangedLine may lie beyond the last line
	private void updateEvaluation(int posOfChangedLine, boolean isInsert)
		{
		// With no lines there is no block to rebuild.
		if( catalog_.getLength() == 0 )
			{
			return;
			}

		Bookmark bookmark = catalog_.createBookmark();
		boolean previousLineContainsAssignment = false;
		boolean currentLineIsExtensionLine = false;
		boolean followingLineContainsAssignment = false;

		int previousLinePos;
		int followingLinePos;

		// After a removal, the changed position names the line that moved up into it. When it lies
		// past the end, the last line counts as the previous line.
		if( posOfChangedLine <= catalog_.getLength() )
			{
			bookmark.gotoPos(posOfChangedLine);
			currentLineIsExtensionLine = isEvaluationExtensionLine(bookmark.s_);
			previousLinePos = bookmark.pos_ - 1;
			followingLinePos = bookmark.pos_ + bookmark.s_.length() + 1;
			}
		else
			{
			previousLinePos = catalog_.getLength();
			followingLinePos = posOfChangedLine + 1;
			}

		if( previousLinePos > 0 )
			{
			bookmark.gotoPos(previousLinePos);
			previousLineContainsAssignment = isEvaluationExtensionLine(bookmark.s_);
			}

		// A non-extension line can split a block or end one, so the neighbouring extension lines
		// get their blocks rebuilt. The following line is checked only for insertions.
		if( isInsert && followingLinePos < catalog_.getLength() )
			{
			bookmark.gotoPos(followingLinePos);
			followingLineContainsAssignment = isEvaluationExtensionLine(bookmark.s_);
			}

		if( currentLineIsExtensionLine )
			{
			updateEvaluationBlock(posOfChangedLine);
			}
		else
			{
			if( previousLineContainsAssignment )
				{
				updateEvaluationBlock(previousLinePos);
				}
			if( followingLineContainsAssignment )
				{
				updateEvaluationBlock(followingLinePos);
				}
			}
		bookmark.destroy();
		}


	/**
	 * Scans back past the '=' lines to the line before them and uses it as the base if it looks
	 * like "name =". It then clears assignments on every extension line going forward. pos - 1
	 * lands on the block's last line, which gets the new assignment when it is an assignment line.
	 */
	private void updateEvaluationBlock(int pos)
		{
		Bookmark bookmark = catalog_.createBookmark();
		bookmark.gotoPos(pos);

		if( !isEvaluationExtensionLine(bookmark.s_) )
			{
			return;
			}

		// scan back to the line before the extension lines
		while( bookmark.pos_ > 0 )
			{
			bookmark.gotoPos(bookmark.pos_ - 1);
			pos = bookmark.pos_;
			if( !isEvaluationExtensionLine(bookmark.s_) )
				{
				break;
				}
			}

		// the line before the extension lines is the base line
		Tile baseLineTile;
		if( isEvaluationBaseLine(bookmark.s_) )
			{
			baseLineTile = bookmark.tile_;
			}
		else
			{
			baseLineTile = null;
			}

		// remove evaluations from extension lines and assignment line
		while( bookmark.pos_ + bookmark.s_.length() + 1 <= catalog_.getLength() )
			{
			pos = bookmark.pos_ + bookmark.s_.length() + 1;
			bookmark.gotoPos(pos);
			if( !isEvaluationExtensionLine(bookmark.s_) )
				{
				break;
				}
			bookmark.setVariableAssignment(null);
			pos = bookmark.pos_ + bookmark.s_.length() + 1;
			}

		bookmark.gotoPos(pos - 1);

		if( baseLineTile != null && isEvaluationAssignmentLine(bookmark.s_) )
			{
			bookmark.setVariableAssignment(new VariableAssignment(baseLineTile, bookmark));
			}
		else
			{
			bookmark.destroy();
			}
		}


	/**
	 * Takes the text before the first '=', trimmed of spaces, and rejects it when it is empty, has
	 * inner spaces or operator characters, or starts with a digit. A '_' skips up to the next ']',
	 * so "  x_[1] = 3" passes, while "a b = 1" and "2a = 1" fail.
	 */
	private boolean isEvaluationBaseLine(String s)
		{
		int p3 = StringUtils.firstIndexOfChar(s, '=');
		while( p3 > 0 && StringUtils.getChar(s, p3 - 1) == ' ' )
			{
			p3--;
			}
		if( p3 <= 0 )
			{
			return false;
			}
		int p1 = 0;
		while( StringUtils.getChar(s, p1) == ' ' )
			{
			p1++;
			}
		s = StringUtils.substr(s, p1, p3);
		for( int i=0; i<s.length(); i++ )
			{
			int c = StringUtils.getChar(s, i);
			if( c == '_' )
				{
				do
					{
					i++;
					}
				while( StringUtils.getChar(s, i) != ']' );
				continue;
				}
			if( c == ' ' )
				{
				return false;
				}
			if( Char.isOperator(c) )
				{
				return false;
				}
			}
		int c1 = StringUtils.getChar(s, 0);
		if( c1 >= '0' && c1 <= '9' )
			{
			return false;
			}
		return true;
		}


	private boolean isEvaluationExtensionLine(String s)
		{
		return(s.length() > 0 && StringUtils.getChar(s, 0) == '=');
		}


	/**
	 * After '=' and spaces, digits count, '-', '.' and ']' are skipped, and '&' is accepted only
	 * right after a digit. The result is whether a digit came just before the first other
	 * character or the end. So "= 3.5&2" and "= 12 cm" pass, while "= 3&" and "= x" fail.
	 */
	private boolean isEvaluationAssignmentLine(String s)
		{
		if( s.length() == 0 )
			{
			return false;
			}
		if( StringUtils.getChar(s, 0) != '=' )
			{
			return false;
			}
		int i = 1;
		while( i < s.length() && StringUtils.getChar(s, i) == ' ' )
			{
			i++;
			}
		boolean previousCharacterIsNumber = false;
		while( i < s.length() )
			{
			int c = StringUtils.getChar(s, i);
			i++;
			if( c >= '0' && c <= '9' )
				{
				previousCharacterIsNumber = true;
				}
			else
				{
				if( c == '-' || c == '.' || c == ']' )
					{
					continue;
					}
				if( c == '&' )
					{
					if( !previousCharacterIsNumber )
						{
						return false;
						}
					previousCharacterIsNumber = false;
					continue;
					}
				return previousCharacterIsNumber;
				}
			}
		return previousCharacterIsNumber;
		}


	/**
	 * Page bounds come from a Paginator walking a fresh bookmark over the full catalog height;
	 * both are destroyed before the list is returned.
	 */
	public IntList paginate(int firstPageBottom, int avgBottom)
		{
		Bookmark bookmark = catalog_.createBookmark();
		Paginator p = new Paginator(firstPageBottom, avgBottom, catalog_.getHeight(), bookmark);
		IntList pageBounds = p.getPageBounds();
		p.destroy();
		bookmark.destroy();
		return pageBounds;
		}

	}
