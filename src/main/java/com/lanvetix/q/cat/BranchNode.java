/*
 * Holds the catalog's lines as the leaves of a weight-balanced binary tree whose branch nodes
 * cache totals for their subtree. Lookups descend by subtracting the left subtree's totals.
 * Inserts and removals recurse while the affected side stays within its balance limit; otherwise
 * the subtree is flattened into its leaves and rebuilt evenly by createTree. Callers must set
 * parent_ on the node returned by insertLine and removeLine, which may not be this one.
 */
package com.lanvetix.q.cat;

import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.List;

class BranchNode extends CatalogNode {
  
  CatalogNode leftNode_;
  CatalogNode rightNode_;

  public void destroy() {
    leftNode_.destroy();
    rightNode_.destroy();
    super.destroy();
  }
  
  /**
   * checksum2 adds leftNode_.charCount_ times rightNode_.checksum1_, so swapping the children
   * changes it even though the plain sums stay equal.
   */
  void update() {
    lineCount_ = leftNode_.lineCount_ + rightNode_.lineCount_;
    charCount_ = leftNode_.charCount_ + rightNode_.charCount_;
    checksum1_ = leftNode_.checksum1_ + rightNode_.checksum1_;
    checksum2_ = leftNode_.checksum2_ + rightNode_.checksum2_ + leftNode_.charCount_ * rightNode_.checksum1_;
    height_    = leftNode_.height_ + rightNode_.height_;
  }

  /**
   * pos is relative to this subtree; e.g. with a left child of 7 characters, pos 9 is looked up as
   * 2 in the right child.
   */
  EndNode getEndNodeFromPos(int pos) {
    if (pos < leftNode_.charCount_) {
      return leftNode_.getEndNodeFromPos(pos);
    } else {
      return rightNode_.getEndNodeFromPos(pos - leftNode_.charCount_);
    }
  }

  EndNode getEndNodeFromY(int y) {
    if (y < leftNode_.height_) {
      return leftNode_.getEndNodeFromY(y);
    } else {
      return rightNode_.getEndNodeFromY(y - leftNode_.height_);
    }
  }
  
  void getEndNodesAndDestroyBranchNodes(List list) {
    leftNode_.getEndNodesAndDestroyBranchNodes(list);
    rightNode_.getEndNodesAndDestroyBranchNodes(list);
    super.destroy();
  }
  
  CatalogNode insertLine(int pos, EndNode endNode) {
    // Descends left only if pos lies within or at the end of the left subtree and that side would
    // then hold at most two thirds of lineCount_+1 lines; e.g. with 5 lines, a left side of 3
    // passes since 4 <= 4, but one of 4 does not. A pos equal to leftNode_.charCount_ passes both
    // position tests, so the left side is tried first.
    if (pos <= leftNode_.charCount_ && leftNode_.lineCount_+1 <= 2*(lineCount_+1)/3) {
      leftNode_ = leftNode_.insertLine(pos, endNode);
      leftNode_.parent_ = this;
      update();
      return this;
    } else if (pos >= leftNode_.charCount_ && rightNode_.lineCount_+1 <= 2*(lineCount_+1)/3) {
      rightNode_ = rightNode_.insertLine(pos - leftNode_.charCount_, endNode);
      rightNode_.parent_ = this;
      update();
      return this;
    }
    // Subtree would become unbalanced: flatten it and rebuild it around the new line
    EndNode otherEndNode = getEndNodeFromPos(pos);
    int size = lineCount_+1;
    List list = new List(size);
    parent_ = null;
    getEndNodesAndDestroyBranchNodes(list);
    if (pos != charCount_) {
      for (int i=0; i<list.size(); i++) {
          if (list.getElement(i) == otherEndNode) {
            list.insertElement(i, endNode);
            break;
          }
      }
    } else {
      list.pushToBottom(endNode);
    }
    CatalogNode branchNode = createTree(list, 0, list.size());
    list.destroy();
    return branchNode;
  }

  CatalogNode removeLine(int pos) {
    if (pos < leftNode_.charCount_) {
      // A one-line child collapses this node: the sibling subtree takes its place and the caller
      // resets its parent_.
      if (leftNode_.lineCount_ == 1) {
        CatalogNode remainder = rightNode_;
        leftNode_.destroy();
        super.destroy();
        return remainder;
      } else {
        if (leftNode_.lineCount_-1 >= (lineCount_-1)/3) {
          leftNode_ = leftNode_.removeLine(pos);
          leftNode_.parent_ = this;
          update();
          return this;
        }
      }
    }
    if (pos >= leftNode_.charCount_ ) {
      if (rightNode_.lineCount_ == 1) {
        CatalogNode remainder = leftNode_;
        rightNode_.destroy();
        super.destroy();
        return remainder;
      } else {
        if (rightNode_.lineCount_-1 >= (lineCount_+1)/3 
         && pos >= leftNode_.charCount_) {
          rightNode_ = rightNode_.removeLine(pos - leftNode_.charCount_);
          rightNode_.parent_ = this;
          update();
          return this;
        }
      }
    }
    // Subtree would become unbalanced: flatten it and rebuild it without the line
    List list = new List(lineCount_+1);
    EndNode otherEndNode = getEndNodeFromPos(pos);
    parent_ = null;
    getEndNodesAndDestroyBranchNodes(list);
    for (int i=0; i<list.size(); i++) {
        if (list.getElement(i) == otherEndNode) {
          list.removeElement(i);
          break;
        }
    }
    CatalogNode branchNode = createTree(list, 0, list.size());
    otherEndNode.destroy();
    list.destroy();
    return branchNode;
  }
  
  void updateFromPos(int pos) {
    if (pos < leftNode_.charCount_) {
      leftNode_.updateFromPos(pos);
    } else {
      rightNode_.updateFromPos(pos - leftNode_.charCount_);
    }
    update();
  }

  /**
   * Needs count >= 1; e.g. 5 leaves split into 2 on the left and 3 on the right, so depth stays
   * logarithmic.
   */
  private static CatalogNode 
  createTree(List list, int offset, int count) {
    if (count == 1) {
      return (CatalogNode)list.getElement(offset);
    }
    BranchNode branchNode = new BranchNode();
    int half = count/2;
    branchNode.leftNode_  = createTree(list, offset,      half);
    branchNode.rightNode_ = createTree(list, offset+half, count-half);
    branchNode.leftNode_.parent_  = branchNode;
    branchNode.rightNode_.parent_ = branchNode;
    branchNode.update();
    return branchNode;
  }

  void rebuildTiles(Style style, int pageWidth) {
    leftNode_.rebuildTiles(style, pageWidth);
    rightNode_.rebuildTiles(style, pageWidth);
    update();
  }

  
}
