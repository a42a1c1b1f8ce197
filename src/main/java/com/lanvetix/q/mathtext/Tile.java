package com.lanvetix.q.mathtext;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.dnd.Transformer;
import com.lanvetix.q.model.VariableDefinition;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;

/**
 * Base abstract class for tiles.
 */
public abstract class Tile extends QConstants {
   /**
    * Tile types of the table row cells.
    */
   static final int TILE_CELL_VARIABLE = 101;
   static final int TILE_CELL_VALUE = 102;
   static final int TILE_CELL_UNITS = 103;
   static final int TILE_CELL_DESCRIPTION = 104;
   /**
    * Left bias for xyToPos().
    */
   public static final int XY_TO_POS_LEFT = -1;
   /**
    * Default bias for xyToPos().
    */
   public static final int XY_TO_POS_DEFAULT = 0;
   /**
    * Right bias for xyToPos().
    */
   public static final int XY_TO_POS_RIGHT = 1;
   Style style_;

   /**
    * Create new tile of given type.
    * 
    * @param exp
    * @param st
    * @param tileType
    * @param x
    * @param width
    */
   public static Tile createInstance(String exp, Style st, int tileType, int x, int width) {
      // Type 2 builds a row and type 3 a figure. Every other type, including the cell types
      // 101..104, becomes a SimpleTile that keeps the type.
      switch (tileType) {
         case 2:
            return new RowTile(exp, st, x, width);
         case 3:
            /* FigureTile ignores x */
            return new FigureTile(exp, st, width);
      }
      return new SimpleTile(exp, st, tileType, x, width);
   }

   public Style getStyle() {
      return style_;
   }

   public Transformer getTransformer() {
      return null;
   }

   public abstract int getAscent();

   public abstract int getDescent();

   public int getHeight() {
      return getAscent() + getDescent();
   }

   public int getWidth() {
      // The default getRoot() returns null, so a subclass without a root must override getWidth.
      return getRoot().width_;
   }

   /**
    * Paints the tile.
    * Yb is the baseline of the tile.
    * @param g
    * @param yb
    */
   public abstract void doPaint(Graphics g, int yb);

   /**
    * Special box painting; does nothing by default.
    * @param g
    * @param yb
    */
   public void doPaintBox(Graphics g, int yb) {
   }

   /**
    * Paint header column names; does nothing by default.
    * @param g
    * @param yb
    */
   public void doPaintTableHeader(Graphics g, int yb) {
   }

   public int getToolX() {
      return -1;
   }

   public void setX0(int x) {
   }

   /**
    * Get caret location (coordinates) relative to tile baseline.
    * @param pos
    */
   public abstract CaretLocation getCaretLocation(int pos);

   /**
    * yb is the tile baseline, as in doPaint.
    */
   public abstract SelectionArea getSelectionArea(int yb, int posStart, int posFinish);

   public abstract int updateDiagnostics();

   public Node getRoot() {
      return null;
   }

   public VariableDefinition getVariableDefinition() {
      return null;
   }

   public int getTableHeaderHeight() {
      return 0;
   }

   public int getEvaluationIndent() {
      return -1;
   }

   /**
    * correct takes one of XY_TO_POS_LEFT, XY_TO_POS_DEFAULT or XY_TO_POS_RIGHT.
    */
   public abstract int xyToPos(int x, int y, int correct);

   public abstract int goLeft(int pos);

   public abstract int goRight(int pos);

   public abstract int goFarLeft(int pos);

   public abstract int goFarRight(int pos);

   public abstract int goUp(int xCaret, int yCaret);

   public abstract int goDown(int xCaret, int yCaret);

   public abstract int goWordLeft(int pos);

   public abstract int goWordRight(int pos);

   public abstract int goWordLeftSameCell(int pos);

   public abstract int goWordRightSameCell(int pos);
}
