/*
 * Converts a figure to and from its text form. save writes outer braces holding one group per
 * shape and one for the open label editor, and load reads the groups back through TreeReader into
 * a new shape list. Positions, sizes and angles are stored as integers relative to the figure's
 * indent, width and height, so the figure's geometry must be set before either call. Shape types
 * are found by name in a table that init must build first, and a group that fails any check is
 * dropped without stopping the others.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.Dictionary;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;
import com.lanvetix.q.util.TreeReader;

/**
 * Converts figure state to/from string.
 * Each shape is written as {name;x;y;...}. In a saved state a selected shape
 * is preceded by S; and the label being edited by E;.
 */
public class FigureIO extends QObject {

  /**
   * Positions are stored as fractions of the figure width and height times
   * SCALE-1; angles as fractions of a full turn times SCALE. */
  private static final int SCALE = 1000;

  private static final int PREFIX_SELECTED = 'S';
  private static final int PREFIX_EDITED = 'E';
  
  /**
   * Shape names in tool order, so a name's index is its shape type, and index 0 is the label.
   */
  private static Dictionary names_;
  
  /**
   * Creates one of each of the 14 shape types with no figure, only to read its name, then destroys
   * it.
   */
  static void init() {
    names_ = new Dictionary(14);
    for (int a=0; a<14; a++) {
      Shape shape = Shape.createInstance(a, null);
      names_.add(shape.getName());
      shape.destroy();
    }
  }
  
  /**
   * A string TreeReader cannot read gives an empty list. Groups are added with pushToBottom in
   * read order and invalid ones are skipped; an E label adds nothing to the list but opens the
   * figure's label editor.
   */
  static List load(Figure figure, String string) {
    TreeReader tr = new TreeReader(string);
    int shapeCount = tr.getElementCount();
    final List shapes = new List(shapeCount);

    if (!tr.isReadable()) {
      tr.destroy();
      return shapes;
    }

    for (int a = 0; a<shapeCount; a++) {
      Shape shape = loadShape(figure, tr.getNextElementAsTree());
      if (shape != null) {
        shapes.pushToBottom(shape);
      }
    }
    tr.destroy();
    return shapes;
  }
  
  private static Shape loadShape(Figure figure, TreeReader tr) {

    // Read type.

    if (tr.getNextElementType() != 1) {
      tr.destroy();
      return null;
    }
    String typeString = tr.getNextElementAsString();
    // A one-character first element is a prefix (S or E), and the shape name follows it.
    int prefix = 0;
    if (typeString.length() == 1) {
      prefix = StringUtils.getChar(typeString, 0);
      typeString = tr.getNextElementAsString();
    }
    // An unknown name gives a negative type, and the group is dropped.
    int shapeType = names_.lookup(typeString);
    if (shapeType < 0) {
      tr.destroy();
      return null;
    }

    // Position.

    if (tr.getNextElementType() != 1) {
      tr.destroy();
      return null;
    }
    String xString = tr.getNextElementAsString();
    if (!StringUtils.isInt(xString)) {
      tr.destroy();
      return null;
    }
    // x is clipped to 0..999 and mapped onto 0..width-1 from the indent; e.g. width 750 and x 500
    // give 500*749/999, about 374.9 pixels right of the indent. y maps the same way from 0 at the
    // figure top. These are the center coordinates save wrote.
    int x = IntUtils.clip(0, StringUtils.convertToInt(xString), SCALE-1);
    float figureX = (float)(x) * (figure.getWidth()-1) / (SCALE-1);
    float figureLeft = figure.getIndent();
    float left = figureLeft + figureX;
    if (tr.getNextElementType() != 1) {
      tr.destroy();
      return null;
    }
    String yString = tr.getNextElementAsString();
    if (!StringUtils.isInt(yString)) {
      tr.destroy();
      return null;
    }
    int y = IntUtils.clip(0, StringUtils.convertToInt(yString), SCALE-1);
    float top = (float) y * (figure.getHeight()-1) / (SCALE-1);

    // A label group holds its text after the position instead of a size and angle.
    if (shapeType == 0) {
      String labelString = tr.getNextElementAsString();
      Shape label = new Label(figure, labelString);
      label.setLocation(left, top, 0,0,0);
      
      // Is it being edited in a label editor? Set such.
      
      if (prefix == PREFIX_EDITED) {
        
        // An edited label becomes the open editor, with the saved selection start, end and L or R
        // direction, and is not returned as a shape.
        figure.setLabelEditor(label.getCenterX(), label.getCenterY(), labelString,
                         StringUtils.convertToInt(tr.getNextElementAsString()),
                         StringUtils.convertToInt(tr.getNextElementAsString()),
                         StringUtils.getChar(tr.getNextElementAsString(), 0)=='L');
        tr.destroy();
        label.destroy();
        return null;
        
      } else {
        tr.destroy();
        label.isSelected_ = prefix == PREFIX_SELECTED;
        return label;
      }
    }
    

    Shape shape = Shape.createInstance(shapeType, figure);
    if (shape == null) {
      tr.destroy();
      return null;
    }
    shape.isSelected_ = prefix == PREFIX_SELECTED;

    if (tr.getNextElementType() != 1) {
      tr.destroy();
      shape.destroy();
      return null;
    }
    String wString = tr.getNextElementAsString();
    if (!StringUtils.isInt(wString)) {
      tr.destroy();
      shape.destroy();
      return null;
    }
    // Width and height are clipped to 1..2000, so a shape is never zero-sized and may be up to
    // about twice the figure size.
    int w = IntUtils.clip(1, StringUtils.convertToInt(wString), 2*SCALE);
    float width = (float)w * (figure.getWidth()-1) / (SCALE-1);

    if (tr.getNextElementType() != 1) {
      tr.destroy();
      shape.destroy();
      return null;
    }
    String hString = tr.getNextElementAsString();
    if (!StringUtils.isInt(hString)) {
      tr.destroy();
      shape.destroy();
      return null;
    }
    int h = IntUtils.clip(1, StringUtils.convertToInt(hString), 2*SCALE);
    float height = (float)h * (figure.getHeight()-1) / (SCALE-1);

    if (tr.getNextElementType() != 1) {
      tr.destroy();
      shape.destroy();
      return null;
    }
    String aString = tr.getNextElementAsString();
    if (!StringUtils.isInt(aString)) {
      tr.destroy();
      shape.destroy();
      return null;
    }
    // The angle is clipped to 0..999 thousandths of a turn; e.g. 250 gives 90 degrees.
    int angleUnits = IntUtils.clip(0, StringUtils.convertToInt(aString), SCALE-1);
    float angle = 360 * angleUnits / (float)SCALE;

    tr.destroy();
    shape.setLocation(left, top, width, height, angle);
    return shape;
  }

  /**
   * Get string that describes the figure and its open label editor.
   * @param forAnimation
   * If true, selection prefixes and the label editor's selection are saved too.
   * @return the figure string
   */
  static String save(Figure figure, boolean forAnimation) {
    // Empty labels and shapes outside the figure are left out. Each value is rounded with +0.5 and
    // truncation; e.g. a center x at indent+374.9 in a 750-wide figure gives 999*374.9/749 + 0.5,
    // about 500.5, written as 500.
    StringWriter writer = StringWriter.getPlatformInstance();
    writer.appendChar('{');
    for (int a = 0; a < figure.shapeCount(); a++) {
      final Shape shape = figure.shape(a);
      if (shape.isLabel() && ((Label)shape).getText().length() == 0) {
        continue;
      }
      if (!shape.isInBounds(figure)) {
        continue;
      }
      writer.appendChar('{');
      if (forAnimation && shape.isSelected_) {
        writer.appendChar(PREFIX_SELECTED);
        writer.appendChar(';');
      }
      writer.append(shape.getName());
      writer.appendChar(';');

      writer.append(StringUtils.convertToString(
          (int) (0.5 + (float)(SCALE-1) * (shape.getCenterX() - 
              figure.getIndent())/(figure.getWidth()-1))));
      writer.appendChar(';');
      writer.append(StringUtils.convertToString(
          (int) (0.5 + (float)(SCALE-1) * shape.getCenterY()/(figure.getHeight()-1))));
      writer.appendChar(';');
      if (shape.isLabel()) {
        writer.append(((Label)shape).getText());
      } else {
        writer.append(StringUtils.convertToString(
            (int) (0.5 + (float)(SCALE-1) * shape.getWidth()/(figure.getWidth()-1))));
        writer.appendChar(';');
        writer.append(StringUtils.convertToString(
            (int) (0.5 + (float)(SCALE-1) * shape.getHeight()/(figure.getHeight()-1))));
        writer.appendChar(';');
        // The angle is brought into 0..360 by subtracting whole turns, with one more turn for
        // negatives: -90 gives cycles -1 and 270, written as 750. The % 1000 turns a value that
        // rounds up to 1000, such as 359.9 degrees, into 0.
        float angle = shape.getAngle();
        int cycles = (int) (angle / 360);
        if (angle < 0) { cycles--; }
        writer.append(StringUtils.convertToString(
            ((int) (0.5 + (SCALE * (angle - 360 * cycles) / 360))) % 1000));
      }
      writer.appendChar('}');
    }
    // The open editor is written last, as a label named by names_ element 0. With forAnimation its
    // group carries the E prefix plus the selection start, end and direction that load passes to
    // setLabelEditor; otherwise it reads back as an ordinary label.
    if (figure.getLabelEditor() != null && figure.getLabelEditor().isInBounds()) {
      writer.appendChar('{');
      if (forAnimation) {
        writer.appendChar(PREFIX_EDITED);
        writer.appendChar(';');
      }
      writer.append(names_.getElement(0));
      writer.appendChar(';');

      writer.append(StringUtils.convertToString(
          (int) (0.5 + (float)(SCALE-1) * (figure.getLabelEditor().getCenterX() - 
              figure.getIndent())/(figure.getWidth()-1))));
      writer.appendChar(';');
      writer.append(StringUtils.convertToString(
          (int) (0.5 + (float)(SCALE-1) * figure.getLabelEditor().getCenterY()/(figure.getHeight()-1))));
      writer.appendChar(';');
      writer.append(figure.getLabelEditor().getString());
      if (forAnimation) {
        writer.appendChar(';');
        writer.append(StringUtils.convertToString(
            figure.getLabelEditor().getSelectionStart()));
        writer.appendChar(';');
        writer.append(StringUtils.convertToString(
            figure.getLabelEditor().getSelectionEnd()));
        writer.appendChar(';');
        writer.appendChar(
          figure.getLabelEditor().getSelectLeftward() ? 'L' : 'R');
      }
      writer.appendChar('}');
    }
    writer.appendChar('}');
    String string = writer.getString();
    writer.destroy();
    return string;
  }

  /**
   * Returns the shape type for a name, negative when the name is not in the table.
   */
  public static int shapeNameToInt(String name) {
    return names_.lookup(name);
  }
}
