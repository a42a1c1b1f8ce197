/*
 * Shared base of tree leaves and branches; the fields cache a subtree's totals, positions and y
 * values inside it are relative to its first line, and the abstract methods recurse over that
 * shape.
 */
package com.lanvetix.q.cat;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.List;

abstract class CatalogNode extends QConstants {
  BranchNode parent_;
  int lineCount_;
  int charCount_;
  
  /** Height in pixels when painted with current style and pageWidth. */
  int height_;
  int checksum1_;
  int checksum2_;
  
  abstract EndNode getEndNodeFromPos(int pos);
  abstract EndNode getEndNodeFromY(int y);
  abstract void    getEndNodesAndDestroyBranchNodes(List list);
  abstract CatalogNode insertLine(int pos, EndNode newEndNode);
  abstract CatalogNode removeLine(int pos);
  abstract void rebuildTiles(Style style, int pageWidth);
  abstract void updateFromPos(int pos);
  
}
