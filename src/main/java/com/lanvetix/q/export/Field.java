/*
 * Builds a list of FieldElements, each plain text or a fragment of formula markup, by walking the
 * tree that Parser.createTree returns for a line. writeLine walks it as text and switches to math
 * only for subtrees of types 18 to 22, while writeFormula walks the whole tree as math. The list
 * is then rendered in one of three ways: as a single math string with mkrQQ_ around text runs, as
 * space-joined escaped text, or as text interleaved with math objects that the owning Exporter
 * creates.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.mathtext.Parser;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class Field extends Maker {

  private List list_;
  private Exporter exporter_;
  private boolean containsMath_;

  Field(Exporter exporter) {
    exporter_ = exporter;
    list_ = new List();
  }

  void writeLine(String s) {
    walkText(Parser.createTree(s).getRightChild());
  }

  void writeFormula(String s, boolean isBlackLine) {
    Node root = Parser.createTree(s).getRightChild();
    // Type 12 puts the two children on either side of an aligned equals sign. Type 24 leaves the
    // left column empty and writes only the right child after the equals sign, underlined when
    // isBlackLine is set and with letVariablesUseItalic off. Any other root is walked unchanged.
    switch (root.getType()) {
      case 12: {
        writeMath("alignr{");
        walkMath(root.getLeftChild(), true);
        writeMath("}#`=`#alignl{");
        walkMath(root.getRightChild(), true);
        writeMath("}");
        break;
      }
      case 24: {
        writeMath("`#`=`#alignl");
        if (isBlackLine) {
          writeMath(" underline");
        }
        writeMath("{");
        walkMath(root.getRightChild(), false);
        writeMath("}");
        break;
      }
      default: {
        walkMath(root, true);
      }
    }
  }

  //--------------------------------------------------------------------------
  // TEXT

  private void walkText(Node p) {
    // Only the five types handled by walkMath produce math elements here; everything else is
    // copied as text in left, node, right order.
    switch (p.getType()) {
      case 0:
        break;
      case 17: {
        walkText(p.getLeftChild());
        writeText(" ");
        walkText(p.getRightChild());
        break;
      }
      case 18:
      case 19:
      case 20:
      case 21:
      case 22: {
        walkMath(p, false);
        break;
      }
      default: {
        if (p.getLeftChild() != null) {
          walkText(p.getLeftChild());
        }
        writeText(p.getText());
        if (p.getRightChild() != null) {
          walkText(p.getRightChild());
        }
        break;
      }
    }
  }

  //--------------------------------------------------------------------------
  // MATH

  private void walkMath(Node p, boolean letVariablesUseItalic) {
    // A type 8 node whose right child is type 9 is caught before the switch and becomes scalable
    // parentheses around that child's left child.
    if (p.getType() == 8 && p.getRightChild().getType() == 9) {
      writeMath(" left( ");
      walkMath(p.getRightChild().getLeftChild(), letVariablesUseItalic);
      writeMath(" right) ");
      return;
    }
    switch (p.getType()) {
      case 0: {
        break;
      }
      case 6: {
        writeMath(mkrQQ_ + p.getText() + mkrQQ_);
        break;
      }
      case 7: {
        String text = p.getText();
        // The text is written bare only when letVariablesUseItalic is true and it is not the
        // single character tested by isImaginaryI; otherwise it is wrapped in mkrQQ_ like a
        // literal.
        boolean isImaginaryI = (text.length() == 1 && StringUtils.getChar(text, 0) == 8496);
        if (letVariablesUseItalic && !isImaginaryI) {
          writeMath(text);
        } else {
          writeMath(mkrQQ_ + text + mkrQQ_);
        }
        break;
      }
      case 17: {
        walkMath(p.getLeftChild(), letVariablesUseItalic);
        writeMath(StringUtils.charToString('`'));
        walkMath(p.getRightChild(), letVariablesUseItalic);
        break;
      }
      case 18: {
        // Left child over right child, each centered, with outer braces so the whole fraction
        // groups as one operand.
        writeMath("{{alignc{");
        walkMath(p.getLeftChild(), letVariablesUseItalic);
        writeMath("}}over{alignc{");
        walkMath(p.getRightChild(), letVariablesUseItalic);
        writeMath("}}}");
        break;
      }
      case 19: {
        writeMath(" sqrt{");
        walkMath(p.getRightChild(), letVariablesUseItalic);
        writeMath("}");
        break;
      }
      case 20: {
        writeMath("{");
        walkMath(p.getLeftChild(), letVariablesUseItalic);
        writeMath("}^{");
        walkMath(p.getRightChild(), letVariablesUseItalic);
        writeMath("}");
        break;
      }
      case 21: {
        writeMath("{");
        walkMath(p.getLeftChild(), letVariablesUseItalic);
        writeMath("}sub{");
        walkMath(p.getRightChild(), letVariablesUseItalic);
        writeMath("}");
        break;
      }
      case 22: {
        walkMath(p.getLeftChild(), letVariablesUseItalic);
        writeMath(" times 10^{");
        walkMath(p.getRightChild(), letVariablesUseItalic);
        writeMath("}");
        break;
      }
      case 23: {
        String text = p.getText();
        // A name starting with 'a' has that letter replaced by "arc", so "asin" is written as
        // "arcsin", followed by a space and the argument.
        if ((StringUtils.getChar(text, 0)) == 'a') {
          text = "arc" + StringUtils.substrToEnd(text, 1);
        }
        writeMath(text);
        writeMath(" ");
        walkMath(p.getRightChild(), letVariablesUseItalic);
        break;
      }
      case 25: {
        writeMath("{");
        walkMath(p.getLeftChild(), letVariablesUseItalic);
        writeMath(p.getText());
        // Only the right operand is walked with letVariablesUseItalic off.
        walkMath(p.getRightChild(), false);
        writeMath("}");
        break;
      }
      case 26: {
        writeMath(" abs{");
        // The content of the absolute value sits two levels down, under the abs child of the abs
        // child.
        walkMath(p.getAbsChild().getAbsChild(), letVariablesUseItalic);
        writeMath("}");
        break;
      }
      default: {
        if (p.getLeftChild() != null) {
          walkMath(p.getLeftChild(), letVariablesUseItalic);
        }
        writeMath(p.getText());
        if (p.getRightChild() != null) {
          walkMath(p.getRightChild(), letVariablesUseItalic);
        }
        break;
      }
    }
  }

  //--------------------------------------------------------------------------
  // Function

  private void writeText(String s) {
    list_.pushToBottom(FieldElement.createTextElement(s));
  }

  private void writeMath(String s) {
    list_.pushToBottom(FieldElement.createMathElement(s));
    // Any math element sets the flag, including markup that walkText emits for types 18 to 22
    // inside a plain line.
    containsMath_ = true;
  }

  boolean containsMath() {
    return containsMath_;
  }

  String toTextContent() {
    StringWriter writer = StringWriter.getPlatformInstance();
    for (int i = 0; i < list_.size(); i++) {
      if (i > 0) {
        writer.append(" ");
      }
      FieldElement f = getExportWriterElement(i);
      writer.append(escape(f.getString()));
    }
    return writer.getString();
  }

  String toMathContent() {
    StringWriter writer = StringWriter.getPlatformInstance();
    // m tracks whether the output is inside math, and each switch between text and math writes one
    // mkrQQ_; for math "a", text "b", math "c" the result is a, mkrQQ_, b, mkrQQ_, c.
    boolean m = true;
    for (int i = 0; i < list_.size(); i++) {
      FieldElement f = getExportWriterElement(i);
      boolean newMathString = f.isMathString();
      if (newMathString) {
        if (!m) {
          writer.append(mkrQQ_);
          m = true;
        }
      }
      if (m) {
        if (!newMathString) {
          writer.append(mkrQQ_);
          m = false;
        }
      }
      if (m) {
        writer.append(f.getMathString());
      } else {
        String s = f.getString();
        int x = 0;
        // escape quote markers inside text
        while (true) {
          x = StringUtils.nextIndexOfString(s, mkrQQ_, x);
          if (x < 0) break;
          String s1 = StringUtils.substr(s, 0, x);
          String s2 = StringUtils.substrToEnd(s, x);
          s = s1 + mkrBACKSLASH_ + s2;
          x += 2;
        }
        writer.append(s);
      }
    }
    return writer.getString();
  }

  RootContentNodeMaker toMixedContent() {
    RootContentNodeMaker nodeMaker = new RootContentNodeMaker();
    StringWriter math = null;
    // Consecutive math elements are joined with spaces into one buffer, which becomes one math
    // object when a text element arrives or the list ends; text "x", math "a", math "b", text "y"
    // yields x, one object holding "a b", then y.
    for (int i = 0; i < list_.size(); i++) {
      FieldElement f = getExportWriterElement(i);
      if (f.isMathString()) {
        if (math == null) {
          math = StringWriter.getPlatformInstance();
        } else {
          math.append(" ");
        }
        math.append(f.getMathString());
      } else {
        if (math != null) {
          String objectName = createMathObject(math.getString(), 1);
          nodeMaker.addMathObjectReference(objectName);
          math = null;
        }
        nodeMaker.addText(f.getString());
      }
    }
    if (math != null) {
      String objectName = createMathObject(math.getString(), 1);
      nodeMaker.addMathObjectReference(objectName);
    }
    return nodeMaker;
  }

  String createMathObject(String content, int alignment) {
    return exporter_.createMathObject(content, alignment);
  }

  private FieldElement getExportWriterElement(int i) {
    return (FieldElement)list_.getElement(i);
  }

}
