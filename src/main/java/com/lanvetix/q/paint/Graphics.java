/*
 * Abstract drawing surface: subclasses supply clip queries and text, line, tool and figure
 * painting, while the shared drawCaret builds on drawLine.
 */
package com.lanvetix.q.paint;

import com.lanvetix.q.QConstants;

/** QGraphics provides methods to paint text, lines, tools, and figures
  * to a view.
  */

public abstract class Graphics extends QConstants {

  /**
   * Fixed tool dimensions, public so layout code and drawTool implementations agree on them.
   */
  public static final int TOOL_WIDTH = 32;
  public static final int TOOL_ASCENT = 20;
  public static final int TOOL_HEIGHT = 32;

  public boolean isActive_;  // can paint or not
  public boolean showDiagnostics_;
  
  /**
   * These getters report the area currently being repainted.
   */
  public abstract int getRepaintClipX ();
  public abstract int getRepaintClipY ();
  public abstract int getRepaintClipWidth ();
  public abstract int getRepaintClipHeight ();
  
  public abstract void drawString 
      (String str, Font font, int x, int y);
      
  public abstract void drawLine 
      (int x, int y, int width, int height);
      
  public abstract void drawErrorLine (int x, int y, int width);    

  public abstract void drawTool (int x, int y, int tileState);

  /**
   * The line starts at x-1 with width 2, so the caret straddles x; at x = 10 it begins at 9.
   */
  public void drawCaret (int x, int y, int height) {
    drawLine (x-1, y, 2, height);    
  }

  public abstract void setSelectionClip 
      (int x, int y, int width, int height, int modelId);
  
  public abstract void clearSelectionClip ()  ;
  // this method undoes the work of the above one
  

    
  public abstract void drawFigureLine 
      (int figureStyle,
       float x1, float y1,
       float x2, float y2);

  public abstract void drawFigureRectangle 
      (int figureStyle,
       float x, float y,
       float width, float height);

  public abstract void drawFigureArc
      (int figureStyle,
       float x, float y,
       float width, float height,
       float start, float arc);

  /**
   * Fill methods take the same figureStyle code as the outline methods, with float coordinates
   * rather than the integer positions used for text and tools.
   */
  public abstract void fillFigureRectangle 
      (int figureStyle, 
       float x, float y, 
       float width, float height);
  
  public abstract void fillFigureCircle 
      (int figureStyle,
       float x, float y, 
       float diameter, float depth);
       
  public abstract void fillFigureTriangle 
      (int figureStyle,
       float x1, float y1, 
       float x2, float y2, 
       float x3, float y3);

  public abstract void fillFigureQuad 
      (int figureStyle,
       float x1, float y1, 
       float x2, float y2, 
       float x3, float y3, 
       float x4, float y4);
      
}
