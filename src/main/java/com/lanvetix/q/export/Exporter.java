/*
 * Walks each problem of a Document line by line and turns the line types into ODT content: 0
 * becomes an equation, 1 a note, 2 a four-cell table row and 3 a figure; other line types are
 * skipped. At most one group is open at a time, either tableMaker_ or mathObject_, because adding
 * a row first flushes math and adding an equation first flushes the table. Notes and equations are
 * rendered through Field, which calls back into createMathObject for inline formulas. styles.xml
 * is written when the writer opens, and content.xml only in close, after the last group is
 * flushed.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.QObject;
import com.lanvetix.q.figure.Figure;
import com.lanvetix.q.figure.FigureIO;
import com.lanvetix.q.gui.Document;
import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.mathtext.QLabel;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.TreeReader;

/**
 * Writes a Document as an ODT file. Consecutive equations share one math object and consecutive
 * table rows share one table; a heading, note, figure or the end of export closes the open group
 * first.
 */
public class Exporter extends QObject {

  private ODTWriter odtWriter_;
  private RootContentMaker rootContentMaker_;
  private TableMaker tableMaker_;
  private MathObject mathObject_;
  /**
   * Set after a checkmark line joins the open math object; the checkmark itself is appended when
   * the next ordinary equation arrives or when finishMath flushes the object.
   */
  private boolean isCheckmark_;

  /**
   * Each problem starts with a heading, which also flushes any group the previous problem left
   * open; the result is whatever close() returns from odtWriter_.close().
   */
  public boolean go(String destPath, Document doc) {
    open(destPath);
    int numberOfProblems = doc.getProblemCount();
    for (int i = 0; i < numberOfProblems; i++) {
      Problem problem = doc.getProblem(i);
      addProblemHeading(problem.getName());
      LineEnumerator e = problem.getLineEnumerator();
      while (e.hasMoreLines()) {
        e.gotoNextLine();
        String lineText = e.getLineText();
        int lineType = e.getLineType();

        switch (lineType) {

          case 0: {
            // a leading U+2501 marks the formula to be underlined
            boolean isFormula = (lineText.length() > 0 && StringUtils.getChar(lineText, 0) == 9473);
            if (isFormula) {
              lineText = StringUtils.substrToEnd(lineText, 1);
            }
            // A checkmark line joins the current math object and defers its checkmark, so a
            // following ordinary equation first emits that checkmark and it lands between the two
            // lines.
            if (isCheckmarkLine(lineText)) {
              startMath();
              isCheckmark_ = true;
            } else {
              if (isCheckmark_) {
                mathObject_.addCheckmark();
                isCheckmark_ = false;
              }
            }
            Field f = new Field(this);
            f.writeFormula(lineText, isFormula);
            addEquation(f);
            break;
          }

          case 1: {
            Field f = new Field(this);
            f.writeLine(lineText);
            addNote(f);
            break;
          }

          case 2: {
            VariableDefinitionMaker vd = new VariableDefinitionMaker();
            // i1 is the start of the current cell; the first three cells end at the next character
            // 11 and the fourth runs to the end of the line, so any further separators stay inside
            // the last cell.
            int i1 = 0;
            // four tab-separated cells
            for (int col = 0; col < 4; col++) {
              int i2;
              Field f = new Field(this);
              if (col < 3) {
                i2 = StringUtils.nextIndexOfChar(lineText, 11, i1);
              } else {
                i2 = lineText.length();
              }
              f.writeLine(StringUtils.substr(lineText, i1, i2));
              vd.addCell(f);
              i1 = i2 + 1;
            }
            addTableRow(vd);
            break;
          }

          case 3: {
            FigureMaker figureMaker = new FigureMaker();
            TreeReader tr = new TreeReader(lineText);
            // Each subtree of type 2 is one item: shape name, x and y, then either label text for
            // shapeType 0 or width, height and angle.
            while (tr.getNextElementType() == 2) {
              TreeReader tr2 = tr.getNextElementAsTree();
              int shapeType = FigureIO.shapeNameToInt(tr2.getNextElementAsString());
              int x = StringUtils.convertToInt(tr2.getNextElementAsString());
              int y = StringUtils.convertToInt(tr2.getNextElementAsString());
              if (shapeType == 0) {
                String text = tr2.getNextElementAsString();
                Style updownLabelStyle = StyleManager.getInstance().getStyle();
                Figure tmpFigure = new Figure(lineText, updownLabelStyle);
                QLabel label = new QLabel(updownLabelStyle, text, lineType);
                // Label size is scaled by 1000 against the whole figure; a label 50 wide in a
                // figure 400 wide gives 50*1000/400 = 125.
                int scalePercent = label.getWidth() * 1000 / tmpFigure.getWidth();
                int offsetPercent = label.getHeight() * 1000 / tmpFigure.getHeight();
                Field field = new Field(this);
                field.writeLine(text);
                figureMaker.addLabel(field, x, y, scalePercent, offsetPercent);
              } else {
                int width = StringUtils.convertToInt(tr2.getNextElementAsString());
                int height = StringUtils.convertToInt(tr2.getNextElementAsString());
                int angle = StringUtils.convertToInt(tr2.getNextElementAsString());
                figureMaker.addShape(shapeType, x, y, width, height, angle);
              }
            }
            addFigure(figureMaker);
            break;
          }

        }
      }
    }
    return close();
  }

  private void open(String destPath) {
    odtWriter_ = new ODTWriter(destPath);
    odtWriter_.writeXMLFile("styles.xml", RootStyleMaker.getString());
    rootContentMaker_ = new RootContentMaker();
  }


  /**
   * Only one group can be open, so these two calls emit whichever is pending before content.xml is
   * serialized.
   */
  private boolean close() {
    finishTable();
    finishMath();
    odtWriter_.writeXMLFile("content.xml", rootContentMaker_.getString());
    return odtWriter_.close();
  }

  private void addProblemHeading(String title) {
    finishTable();
    finishMath();
    rootContentMaker_.writeProblemHeading(title);
  }

  private void addNote(Field f) {
    finishTable();
    finishMath();
    RootContentNodeMaker nodeMaker = f.toMixedContent();
    rootContentMaker_.writeNote(nodeMaker.getContent());
  }

  private void addTableRow(VariableDefinitionMaker vd) {
    finishMath();
    startTable();
    tableMaker_.add(vd);
  }

  private void addEquation(Field f) {
    finishTable();
    startMath();
    mathObject_.add(f.toMathContent());
  }

  private void addFigure(FigureMaker figureMaker) {
    finishTable();
    finishMath();
    rootContentMaker_.writeRecord(figureMaker.getContent());
  }

  /**
   * Called by Field.toMixedContent with alignment 1, while grouped equations use alignment 0 in
   * startMath; the returned name is what the content references.
   */
  String createMathObject(String content, int alignment) {
    MathObject mathObject = new MathObject(odtWriter_, alignment);
    mathObject.set(content);
    return mathObject.getObjectName();
  }

  private void startTable() {
    if (tableMaker_ != null) return;
    tableMaker_ = new TableMaker();
  }

  private void finishTable() {
    if (tableMaker_ == null) return;
    rootContentMaker_.writeRecord(tableMaker_.getContent());
    tableMaker_ = null;
  }

  /**
   * Does nothing while an object is open, so consecutive equations accumulate in one object; the
   * checkmark flag is cleared only when a new object starts.
   */
  private void startMath() {
    if (mathObject_ != null) return;
    mathObject_ = new MathObject(odtWriter_, 0);
    isCheckmark_ = false;
  }

  private void finishMath() {
    if (mathObject_ == null) return;
    if (isCheckmark_) {
      mathObject_.addCheckmark();
    }
    rootContentMaker_.writeMath(mathObject_.getObjectName());
    mathObject_ = null;
    isCheckmark_ = false;
  }

  // true for lines of the form "= <number>"
  private static boolean isCheckmarkLine(String s) {
    // Skips characters with codes up to 32, requires the first other one to be '=', then checks
    // only the next non-blank character against digits, '-' and '.'; "  = -3" and "=.5x" give
    // true, while "x = 3", "=" and "" give false.
    int numberOfNumbers = 0;
    for (int i = 0; i < s.length(); i++) {
      int c = StringUtils.getChar(s, i);
      if (c > 32) {
        if (c != 61) {
          return false;
        }
        i++;
        for (; i < s.length(); i++) {
          int c2 = StringUtils.getChar(s, i);
          if (c2 > 32) {
            return (StringUtils.firstIndexOfChar("0123456789-.", c2) >= 0);
          }
        }
        return false;
      }
    }
    return false;
  }
}
