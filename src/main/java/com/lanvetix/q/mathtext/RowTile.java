/*
 * Lays out and edits one table row whose four cells (variable, given value, units, description)
 * are stored in one string separated by '\013' characters. The constructor splits the string,
 * scales the style's column widths to fit maxWidth, builds a SimpleTile per cell and records each
 * cell's start offset and left edge. Caret, selection and navigation calls map a row position or x
 * coordinate to a cell, delegate to that cell's tile with a cell-relative position, and add the
 * cell's start offset back. init() must run before any row is built, because the constructor reads
 * the static column types.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.model.RowDiagnosticsMaker;
import com.lanvetix.q.model.VariableDefinition;
import com.lanvetix.q.model.VariableList;
import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.ObjectArray;
import com.lanvetix.q.util.StringArray;
import com.lanvetix.q.util.StringUtils;

class RowTile extends Tile {
   /**
    * Bar thickness scaled by the layout ratio; serves as the unit for border width and cell
    * padding.
    */
   private int gap_;
   private int headerHeight_;
   /**
    * Tallest cell ascent plus one gap; descent_ is the deepest cell descent plus two gaps, leaving
    * room for the bottom border.
    */
   private  int ascent_;
   private  int descent_;
   /**
    * VariableList serial at the last diagnostics update; updateDiagnostics skips work while it
    * still matches.
    */
   private  int serial_;
   /**
    * Five x coordinates: entries 0 to 3 are the cells' left edges and entry 4 is the row's right
    * edge.
    */
   private IntArray cellX_;
   /**
    * Five offsets into the row string; entry 4 is the string length including the final separator.
    * For "a\013b\013c\013d" the entries are 0, 2, 4, 6 and 8.
    */
   private IntArray cellPos_;  //left edge pos of each cell
   private ObjectArray cellTile_;
   private Font f_;
   private VariableDefinition variableDefinition_;

   /**
    * Column header titles and cell tile types, shared by every row and filled by init().
    */
   private static StringArray title_;
   private static IntArray cellTileType_;

   static void init() {
      title_ = StringArray.getPlatformInstance(4);
      cellTileType_ = IntArray.getPlatformInstance(4);
      title_.setElement(0, "Var");
      cellTileType_.setElement(0, TILE_CELL_VARIABLE);
      title_.setElement(1, "Given value");
      cellTileType_.setElement(1, TILE_CELL_VALUE);
      title_.setElement(2, "Units");
      cellTileType_.setElement(2, TILE_CELL_UNITS);
      title_.setElement(3, "Description");
      cellTileType_.setElement(3, TILE_CELL_DESCRIPTION);
   }

   RowTile(String s, Style st, int x, int maxWidth) {
      style_ = st;
      cellX_ = IntArray.getPlatformInstance(5);
      cellPos_ = IntArray.getPlatformInstance(5);
      cellTile_ = ObjectArray.getPlatformInstance(4);
      
      /* cell x positions: relative widths, then absolute positions */
      cellX_.setElement(1, st.getStyleParam(2));
      cellX_.setElement(2, st.getStyleParam(3));
      cellX_.setElement(3, st.getStyleParam(4));
      cellX_.setElement(4, st.getStyleParam(5));
      // The running sum turns column widths into cumulative right edges; widths 40, 100, 60 and
      // 200 become 40, 140, 200 and 400.
      int sum = 0;
      for (int j = 1; j <= 4; ++j) {
         sum += cellX_.getElement(j);
         cellX_.setElement(j, sum);
      }
      // Columns shrink only when the total is too wide: a total of 400 with maxWidth 300 gives
      // ratio 0.75 and edges x+30, x+105, x+150 and x+300, truncated to ints.
      double ratio = 1.0;
      if (cellX_.getElement(4) > maxWidth) {
         ratio = 1.0f * maxWidth / cellX_.getElement(4);
      }
      for (int i = 0; i <= 4; ++i) {
         cellX_.setElement(i, x + (int) (ratio * cellX_.getElement(i)));
      }
      // The font and the border thickness use the same ratio, so header text and borders shrink
      // along with the columns.
      f_ = Font.getPlatformInstance(1, false, ratio, st);
      gap_ = st.getBarThickness(0, ratio);
      int endPos = 0;
      
      int i;
      for (i = 0; i < 4; ++i) {
         cellPos_.setElement(i, endPos);
         // With no separator left, the cell runs to the end of the string and one separator is
         // appended, so each cell still ends at a separator.
         int rightBorder = StringUtils.nextIndexOfChar(s, '\013', endPos);
         if (rightBorder < 0) {
            rightBorder = s.length();  //right border
            s = (s + StringUtils.charToString('\013'));  //right border
         }
         String exp = StringUtils.substr(s, endPos, rightBorder);
         endPos = rightBorder + 1;  //skip right border
         // The cell tile starts three gaps right of its left border and leaves two gaps before the
         // next one; edges x+30 and x+105 with gap 2 give a start of x+36 and a width of 65.
         int maxCellWidth = cellX_.getElement(i + 1) - cellX_.getElement(i) - 5 * gap_;
         SimpleTile newTile = new SimpleTile(exp, st, cellTileType_.getElement(i), cellX_.getElement(i) + 3
                  * gap_, maxCellWidth);
         cellTile_.setElement(i, newTile);
         // The row is as tall as its tallest cell, so all four cells share one baseline.
         ascent_ = IntUtils.max(ascent_, newTile.getAscent());
         descent_ = IntUtils.max(descent_, newTile.getDescent());
      }
      cellPos_.setElement(4, s.length());  //end of the last cell
      ascent_ += gap_;
      descent_ += (2 * gap_);
      // One font line plus three gaps, matching doPaintTableHeader, which draws the top rule at yb
      // - ascent_ - gap_ and the titles above it.
      headerHeight_ = f_.getAscent() + f_.getDescent() + 3 * gap_;
      //create variable definition from name, value and units cells
      variableDefinition_ = new VariableDefinition(((Tile) cellTile_.getElement(
      0)).getRoot(), ((Tile) cellTile_.getElement(
      1)).getRoot(), ((Tile) cellTile_.getElement(
      2)).getRoot());
   }

   /**
    * Releases the objects this row owns, including every cell tile; the static title and type
    * tables are shared and stay.
    */
   public void destroy() {
      variableDefinition_.destroy();
      f_.destroy();
      cellX_.destroy();
      cellPos_.destroy();
      cellTile_.destroyArrayAndAllElements();
      super.destroy();
   }

   public VariableDefinition getVariableDefinition() {
      return variableDefinition_;
   }

   public int getAscent() {
      return ascent_;
   }

   public int getDescent() {
      return descent_;
   }

   /**
    * Paints row.
    * @param g
    * @param yb
    */
   public void doPaint(Graphics g, int yb) {
      //paint 5 vertical borders
      for (int i = 0; i <= 4; ++i) {
         // Each border gets the cell edge, the row top yb - ascent_, gap_ as its thickness and the
         // full row height.
         g.drawLine(cellX_.getElement(i), yb - ascent_, gap_, ascent_ + descent_);
      }
      //paint single bottom border
      g.drawLine(cellX_.getElement(0), yb + descent_ - gap_, cellX_.getElement(4) - cellX_.getElement(0) + gap_, gap_);
      //paint cell content
      for (int j = 0; j < 4; ++j) {
         SimpleTile st = (SimpleTile) (cellTile_.getElement(j));
         // The flag is saved and restored around each cell, so only the description cell is
         // painted without diagnostics and the caller's setting is kept.
         boolean saveShowDiagnostics = g.showDiagnostics_;
         if (j == 3) {
            g.showDiagnostics_ = false;  //no diagnostics in the description cell
         }
         st.doPaint(g, yb);
         g.showDiagnostics_ = saveShowDiagnostics;
      }
   }

   public CaretLocation getCaretLocation(int pos) {
      int i = getCellIndexFromPos(pos);
      // Subtracting the cell's start offset turns the row position into a position inside that
      // cell.
      return ((Tile) cellTile_.getElement(i)).getCaretLocation(pos - cellPos_.getElement(i));
   }

   public SelectionArea getSelectionArea(int yb, int posStart, int posFinish) {
      // The cell is chosen by posFinish; if posStart lies in an earlier cell, the whole row is
      // selected as four rectangles, each inset two gaps from its left border.
      int i = getCellIndexFromPos(posFinish);
      if (posStart < ((cellPos_.getElement(i)))) {
         //selection spans several cells: select all cells
         List a = new List();
         for (int j = 0; j < 4; ++j) {
            SelectionRectangle r = new SelectionRectangle();
            r.x_ = cellX_.getElement(j) + 2 * gap_;
            r.y_ = -ascent_ + gap_;
            r.width_ = cellX_.getElement(j + 1) - cellX_.getElement(j) - 3 * gap_;
            r.height_ = ascent_ + descent_ - 3 * gap_;
            a.push(r);
         }
         SelectionArea sa = new SelectionArea(this, yb, a);
         sa.shift(0, -yb);  //convert to coordinates relative to the baseline
         return sa;
      }
      // Both ends lie in one cell, so that cell computes the area from cell-relative positions.
      return ((Tile) cellTile_.getElement(i)).getSelectionArea(yb, posStart - cellPos_.getElement(i), posFinish
               - ((cellPos_.getElement(i))));
   }

   public int getTableHeaderHeight() {
      return headerHeight_;
   }

   public void doPaintTableHeader(Graphics g, int yb) {
      // Top rule of the header; each title is then centred between its cell's inner left edge and
      // the next border. With edges 30 and 105, gap 2 and a title 41 wide, xb = 32 + (73 - 41) / 2
      // = 48.
      g.drawLine(cellX_.getElement(0), yb - ascent_ - gap_, cellX_.getElement(4) - cellX_.getElement(0) + gap_, gap_);
      for (int i = 0; i < 4; ++i) {
         String str = (title_.getElement(i));
         int xb = cellX_.getElement(i);
         xb += gap_;
         int width = cellX_.getElement(i + 1) - xb;
         int strWidth = f_.getStringWidth(str);
         xb += ((width - strWidth) / 2);
         g.drawString(str, f_, xb, yb - ascent_ - 2 * gap_ - f_.getDescent());
      }
   }

   public int xyToPos(int x, int y, int doCorrect) {
      int xi = getCellIndexFromX(x);
      // The column is picked by x alone; x is passed unchanged because the cell tiles are laid out
      // at absolute x, and the cell's start offset is added to its result.
      return ((Tile) cellTile_.getElement(xi)).xyToPos(x, y, doCorrect) + ((cellPos_.getElement(xi)));
   }

   public int goLeft(int pos) {
      int xi = getCellIndexFromPos(pos);
      int posLeft = cellPos_.getElement(xi);
      // At a cell's first position the caret steps back onto the previous cell's separator index,
      // which is the end of that cell's content; in cell 0 this gives -1.
      if (posLeft == pos) {
         return pos - 1;
      }
      return posLeft + ((SimpleTile) cellTile_.getElement(xi)).goLeft(pos - posLeft);
   }

   public int goRight(int pos) {
      int xi = getCellIndexFromPos(pos);
      // The separator index is the end of this cell's content; from there pos + 1 is the next
      // cell's start, so with starts 2 and 4, goRight(3) returns 4.
      int posRight = cellPos_.getElement(xi + 1) - 1;  //exclude right border
      if (posRight == pos) {
         return pos + 1;
      }
      SimpleTile st = (SimpleTile) (cellTile_.getElement(xi));
      int posLeft = cellPos_.getElement(xi);
      return posLeft + st.goRight(pos - posLeft);
   }

   public int goFarLeft(int pos) {
      int xi = getCellIndexFromPos(pos);
      int posLeft = cellPos_.getElement(xi);
      // At a cell's start -1 is returned; otherwise a negative result from the cell is clamped to
      // the cell's start.
      if (posLeft == pos) {
         return -1;
      }
      int i = ((SimpleTile) cellTile_.getElement(xi)).goFarLeft(pos - posLeft);
      if (i < 0) {
         return posLeft;
      }
      return posLeft + i;
   }

   public int goFarRight(int pos) {
      int xi = getCellIndexFromPos(pos);
      int posLeft = cellPos_.getElement(xi);
      int posRight = cellPos_.getElement(xi + 1) - 1;  //exclude right border
      // At a cell's end -1 is returned; unlike goFarLeft, a negative result from the cell is
      // passed on unchanged.
      if (posRight == pos) {
         return -1;
      }
      int i = ((SimpleTile) cellTile_.getElement(xi)).goFarRight(pos - posLeft);
      if (i < 0) {
         return i;
      }
      return posLeft + i;
   }

   public int goUp(int xCaret, int yCaret) {
      // The cell is picked from the caret's x; a negative result from the cell is returned as is,
      // otherwise the cell offset is added.
      int xi = getCellIndexFromX(xCaret);
      int posLeft = cellPos_.getElement(xi);
      int i = ((SimpleTile) cellTile_.getElement(xi)).goUp(xCaret, yCaret);
      if (i < 0) {
         return i;
      }
      return posLeft + i;
   }

   public int goDown(int xCaret, int yCaret) {
      int xi = getCellIndexFromX(xCaret);
      int posLeft = cellPos_.getElement(xi);
      int i = ((SimpleTile) cellTile_.getElement(xi)).goDown(xCaret, yCaret);
      if (i < 0) {
         return i;
      }
      return posLeft + i;
   }

   public int goWordLeft(int pos) {
      // Using pos - 1 lets a caret at a cell's start move into the previous cell.
      int xi = getCellIndexFromPos(pos - 1);  //cell of the character left of pos
      int posLeft = cellPos_.getElement(xi);
      return posLeft + ((SimpleTile) cellTile_.getElement(xi)).goWordLeft(pos - posLeft);
   }

   public int goWordRight(int pos) {
      int xi = getCellIndexFromPos(pos);
      int posLeft = cellPos_.getElement(xi);
      return posLeft + ((SimpleTile) cellTile_.getElement(xi)).goWordRight(pos - posLeft);
   }

   public int goWordLeftSameCell(int pos) {
      int xi = getCellIndexFromPos(pos);
      int posLeft = cellPos_.getElement(xi);
      return posLeft + ((SimpleTile) cellTile_.getElement(xi)).goWordLeft(pos - posLeft);
   }

   public int goWordRightSameCell(int pos) {
      int xi = getCellIndexFromPos(pos);
      int posLeft = cellPos_.getElement(xi);
      // The result is clamped to the separator index, so the caret cannot leave the cell.
      int maxPos = cellPos_.getElement(xi + 1) - 1;  //do not go beyond the right border
      return IntUtils.min(posLeft + ((SimpleTile) cellTile_.getElement(xi)).goWordRight(pos - posLeft), maxPos);
   }

   /**
    * Scans down from cell 3 to the last cell whose start is at or before pos; with starts 0, 2, 4
    * and 6, pos 5 gives 2 and pos 6 gives 3, and any pos before cellPos_[1] gives 0.
    */
   private int getCellIndexFromPos(int pos) {
      int i = 3;
      while (i > 0 && ((cellPos_.getElement(i))) > pos) {
         --i;
      }
      return i;
   }

   /**
    * Same scan over left edges: any x before cellX_[1] gives cell 0 and any x at or past cellX_[3]
    * gives cell 3, even beyond the row.
    */
   private int getCellIndexFromX(int x) {
      int i = 3;  //0=first and 3=last
      while (i > 0 && ((cellX_.getElement(i))) > x) {
         --i;
      }
      return i;
   }

   /**
    * Builds diagnostics for the variable cell only when the name is non-null and the serial has
    * changed; the return value is -2 on both paths.
    */
   public int updateDiagnostics() {
      if (serial_ == VariableList.getCurrentSerial()) {
         return -2;
      }
      Tile ts = (Tile) cellTile_.getElement(
      0);
      String name = variableDefinition_.getName();
      if (name != null) {
         RowDiagnosticsMaker rdm = new RowDiagnosticsMaker(ts.getRoot(), name);
         rdm.destroy();
      }
      serial_ = VariableList.getCurrentSerial();
      return -2;
   }
}
