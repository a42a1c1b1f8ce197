/*
 * Holds an editable drawing: a list of shapes read from and written to a string through FigureIO,
 * a toolbar in the left margin, a selection envelope and an optional label editor. Mouse input
 * arrives as down, drag and up, plus click and double click. Mouse down picks a tool, an envelope
 * handle or a shape. Drag either creates a shape from the pressed tool or moves the envelope and
 * repositions the selected shapes, and mouse up deletes the selection if the envelope left the
 * figure. While the label editor is open most events and commands go to it, and closing it turns
 * its text into a label shape. selectionCount_, each shape's isSelected_ flag, envelope_ and the
 * saved original locations are kept in step by select, deselectAll and the mouse handlers.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.CaretLocation;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.ObjectArray;

public class Figure extends QObject {

    /**
     * Left edge of the drawing area in pixels: the style's parameter 0 plus the toolbar width.
     * Shape x coordinates include this offset, while y starts at 0 at the figure top.
     */
    private int           indent_;
    private int           width_, height_;

    /**
     * Pixels per scale unit, the mean of the style's midline at three sizes; the frame and all
     * default shape sizes are multiples of it.
     */
    private float         scale_;

    private List          shapes_;
    /**
     * Number of shapes whose isSelected_ is set; deselectAll and the delete command loop until it
     * reaches zero, so it must match the flags exactly.
     */
    private int           selectionCount_;

    /**
     * Box around the selection that takes handle and drag input; getCursor relies on it being
     * non-null whenever selectionCount_ is above zero, and it is null otherwise.
     */
    private Envelope      envelope_;
    /**
     * Snapshot of the envelope and of each selected shape, indexed like shapes_, taken when a
     * multiple selection starts; every drag step recomputes positions from these originals rather
     * than from the previous step.
     */
    private Location      originalEnvelopeLocation_;
    private ObjectArray   originalLocations_;
    /**
     * Toolbar index under the last mouse down, negative when no tool was hit; the first drag after
     * a tool press creates a shape and resets it to -1.
     */
    private int           mouseDownTool_;

    private Toolbar       toolbar_;

    private LabelEditor   labelEditor_;

    private Style         style_;

    private static final int FIGURE_WIDTH_IN_SCALE_UNITS = 75;
    private static final int TOOLBAR_WIDTH_IN_SCALE_UNITS = 15;

    /**
     * Height-to-width ratio of the drawing area; e.g. width 750 gives (int)463.5 = 463.
     */
    static final float    HEIGHT_OVER_WIDTH = .618f;

    /**
     * With scale_ 10 the toolbar margin is 150 pixels and the area is 750 by 463. Shapes are
     * loaded only after these sizes exist, because FigureIO reads getIndent, getWidth and
     * getHeight, and a saved state may also open the label editor through setLabelEditor.
     */
    public Figure(String state, Style style) {

        style_ = style;

        float scale1 = style_.getMidline(4, .8);
        float scale2 = style_.getMidline(4, 1.0);
        float scale3 = style_.getMidline(4, 1.2);

        scale_ = (scale1 + scale2 + scale3) / 3;

        int mathLevelFormat = style_.getStyleParam(0);

        int leftMargin = (int)(TOOLBAR_WIDTH_IN_SCALE_UNITS * scale_);
        indent_ = mathLevelFormat + leftMargin;

        width_ = (int) (FIGURE_WIDTH_IN_SCALE_UNITS * scale_);
        height_ = (int) (HEIGHT_OVER_WIDTH * width_);

        toolbar_ = new Toolbar(this, mathLevelFormat, leftMargin);

        shapes_ = FigureIO.load(this, state);
        // Ends as the index of the only selected shape, or -1 once a second one is found (the same
        // -1 select-all passes); e.g. selections at 2 and 5 give 2, then -1.
        int lastSelectedShapeIndex = -1;
        for (int a = 0; a < shapeCount(); a++) {
            Shape shape = shape(a);
            if (shape.isSelected_) {
                selectionCount_++;
                lastSelectedShapeIndex = selectionCount_ == 1 ? a : -1;
            }
        }
        // Original locations are only kept for multiple selections; saveOriginalLocations returns
        // early for one.
        if (selectionCount_ > 0) {
            envelope_ = new Envelope(this, lastSelectedShapeIndex);
            saveOriginalLocations();
        } 
    }

    public int getHeight() { return height_; }

    public int getWidth() { return width_; }

    /**
     * Left margin, where toolbar is drawn, in pixels.
     * 
     * @return indent
     */
    public int getIndent() { return indent_; }

    LabelEditor getLabelEditor() { return labelEditor_; }

    /**
     * Opens a label editor on the given text and sets its selection.
     */
    void setLabelEditor(float x, float y, String string, int startSelIndex, int leftSelIndex, boolean caretIsLeft) {
        labelEditor_ = new LabelEditor(this, string, x, y);
        labelEditor_.setSelection(startSelIndex, leftSelIndex, caretIsLeft);
    }

    public boolean isSymbolEnabled() {
        return labelEditor_ != null;
    }

    /**
     * With the editor open it alone decides; otherwise commands 17 and 18 (delete selection) and
     * 55 (select all), as handled by doCommand, need at least one shape.
     */
    public boolean isCommandEnabled(int command) {
        if (labelEditor_ != null) { return labelEditor_.isCommandEnabled(command); }
        switch (command) {
            case 17:
            case 18:
            case 55:
                return shapeCount() > 0;
            default: return false;
        }
    }

    float getScale() { return scale_; }

    Style getStyle() { return style_; }

    public CaretLocation getLabelEditorCaretLocation() {
        if (labelEditor_ == null) { return null; }
        return labelEditor_.getLabelEditorCaretLocation();
    }

    /**
     * Bottom and right lines sit at height_-1 and width_-1, so the frame spans exactly width_ by
     * height_ pixels; the toolbar is drawn after it.
     */
    public void paintFrame(Graphics g, int top) {
        g.drawFigureLine(1, indent_, top, indent_+ width_-1, top);//top
        g.drawFigureLine(1, indent_, top, indent_, top+ height_-1);//left
        g.drawFigureLine(1, indent_, top+ height_-1, indent_+ width_-1, top+ height_-1);//bottom
        g.drawFigureLine(1, indent_+ width_-1, top, indent_+ width_-1, top+ height_-1);//right
        toolbar_.paint(g, top);
    }

    /**
     * Unselected shapes are drawn first so the envelope and selected shapes lie on top; a
     * selection whose envelope is out of bounds is not drawn, and the label editor is drawn only
     * when nothing is selected.
     */
    public void paint(Graphics g, int top) {
        for (int a = 0; a < shapeCount(); a++) {
            Shape shape = (Shape)shapes_.getElement(a);
            if (!shape.isSelected_) { shape.paint(g, top); }
        }
        if (selectionCount_ != 0) {
            if (envelope_.isInBounds(this)) {
                envelope_.paint1(g, top);
                for (int a = 0; a < shapeCount(); a++) {
                    Shape shape = (Shape)shapes_.getElement(a);
                    if (shape.isSelected_) { shape.paint(g, top); }
                    envelope_.paint2(g, top);
                }
            }
        } else if (labelEditor_ != null && labelEditor_.isInBounds()) {
            labelEditor_.paint(g, top);
        }
    }

    /**
     * Releases the snapshots, the envelope, the editor, every shape and their list, and the
     * toolbar before the base destroy.
     */
    public void destroy() {
        discardOriginalLocations();
        if (envelope_ != null) {
            envelope_.destroy();
        }
        if (labelEditor_ != null) {
            labelEditor_.destroy();
        }
        shapes_.destroyAllElements();
        shapes_.destroy();
        toolbar_.destroy();
        super.destroy();
    }

    public String getString() { return FigureIO.save(this, false); }

    public String getState() { return FigureIO.save(this, true); }

    /**
     * While the editor is open, commands 19 and 58 commit its text as a label and all others go to
     * it, so shape commands never act during editing.
     */
    public void doCommand(int command) {
        if (labelEditor_ != null) {
            switch (command) {
                case 19:
                case 58:
                    closeLabelEditor();
                    break;
                default:
                    labelEditor_.doCommand(command);
            }
            return;
        }
        switch (command) {
            case 17:
            case 18:
                // Each pass removes the first selected shape and rescans from 0, because removal
                // shifts later indices; e.g. with selections at 1 and 3, the second pass finds the
                // old 3 at index 2.
                while (selectionCount_ > 0) {
                    for (int a = 0; a < shapeCount(); a++) {
                        Shape shape = shape(a);
                        if (!shape.isSelected_) { continue; }
                        shapes_.removeElement(a);
                        break;
                    }
                    selectionCount_--;
                }
                if (envelope_ != null) {
                    envelope_.destroy();
                    envelope_ = null;
                    discardOriginalLocations();
                }
                break;
            case 55:
                // Flags every shape and builds an envelope for index -1; with no shapes it leaves
                // nothing selected and no envelope.
                deselectAll();
                if (shapeCount() == 0) { return; }
                selectionCount_ = shapeCount();
                for (int a = 0; a < shapeCount(); a++) {
                    shape(a).isSelected_ = true;
                }
                envelope_ = new Envelope(this, -1);
                saveOriginalLocations();
                break;
        }
    }

    public void doKeystroke(int keycode) {
        if (labelEditor_ != null) { labelEditor_.doKeystroke(keycode); }
    }

    /**
     * Process a click in the figure.
     * 
     * @return true == this event was handled here.
     */
    public boolean doMouseClick(int x, int y, int modifierKeys) {
        // The tool is recorded even for clicks that go unhandled.
        mouseDownTool_ = toolbar_.xyToToolIndex(x, y);

        // Clicking the single selected label opens it for editing.

        if (x < getIndent() && mouseDownTool_ < 0) { return false; }
        // Clicks with modifier keys, or with zero or several selected shapes, count as handled but
        // do nothing.
        if (modifierKeys != 0) { return true; }
        if (selectionCount_ != 1) { return true; }
        for (int a = 0; a < shapeCount(); a++) {

            // Skip unselected shapes.
            Shape shape = shape(a);
            if (!shape.isSelected_) { continue; }

            // If shape is a label, remove from list and edit.
            if (!shape.isLabel()) { return true; }
            // deselectAll must run before the editor exists, since with an open editor it would
            // close it instead. The click is replayed as mouse down and up to place the caret, and
            // the label leaves shapes_ so only the editor shows its text until closeLabelEditor
            // adds a new label.
            deselectAll();
            Label label = (Label) shape;
            labelEditor_ = new LabelEditor(this, label.getText(),
                                          label.getCenterX(), label.getCenterY());
            labelEditor_.doMouseDown(x, y, false);
            labelEditor_.doMouseUp();
            shapes_.removeElement(a);
            break;
        }
        return true;
    }

    /**
     * An empty text is dropped; otherwise a fresh unselected Label is added to shapes_ at the
     * editor's center. In both cases the editor is destroyed and labelEditor_ becomes null.
     */
    private void closeLabelEditor() {
        labelEditor_.reduce();
        String string = labelEditor_.getString();

        // If editor has no text, remove and go on.

        if (string.length() == 0) {
            labelEditor_.destroy();
            labelEditor_ = null;
        } else {

            // Replace with a new label.
            Label label = new Label(this, string);
            label.setLocation(labelEditor_.getCenterX(), labelEditor_.getCenterY(),
                              0, 0, 0);
            labelEditor_.destroy();
            labelEditor_ = null;
            shapes_.push(label);
        }
    }

    /**
     * Process mouse down on figure.
     * 
     * @param modifierKeys bit 1 extends the label editor selection, bit 2
     *        toggles the selection of the shape hit.
     */
    public void doMouseDown(int x, int y, int modifierKeys) {

        // If event is on the open labelEditor, pass it on; else close the editor.

        if (labelEditor_ != null) {
            // Inside the editor the press is its own, with bit 1 extending the text selection;
            // outside, the editor is closed and the press goes on as a normal one.
            if (labelEditor_.contains(x, y)) {
                labelEditor_.doMouseDown(x, y, (modifierKeys & 1) != 0);
                return;
            } else {
                closeLabelEditor();
            }
        }

        // Mouse down on the toolbar: remember the tool.
        if ((modifierKeys & 2) == 0) {
            // A toggle press skips the toolbar and envelope checks, so it always reaches the shape
            // hit test.
            mouseDownTool_ = toolbar_.xyToToolIndex(x, y);
            if (mouseDownTool_ >= 0) { return; }
        }

        // Check for envelope hit.  Handle here...might be pure envelope drag.
        if ((modifierKeys & 2) == 0 && envelope_ != null
            && envelope_.doMouseDown(x, y)) { return; }

        // Which shape was hit?
        int u = -1;
        // The first shape in list order whose grab accepts the point, converted to that shape's u
        // and v coordinates, is the one hit.
        for (int a = 0; a < shapeCount(); a++) {
            Shape shape = shape(a);
            if (shape.grab(shape.getU(x, y), shape.getV(x, y))) {
                u = a;
                break;
            }
        }

        // Nothing involved? Return, ignored.

        if (selectionCount_ == 0 && u < 0) { return; }

        // A toggle-modifier click that hit no shape? Ignore.

        if ((modifierKeys & 2) != 0 && u < 0) { return; }

        // Plain click on an already selected shape? Just return.
        if ((modifierKeys & 2) == 0 && u >= 0 && shape(u).isSelected_) { return; }

        // Toggle flips the shape's flag. When exactly one shape stays selected, its index is found
        // so the new envelope fits it; otherwise u is -1. The unbounded loop ends because a count
        // of one guarantees a match.
        if ((modifierKeys & 2) != 0 && u >= 0) {
            Shape shape = shape(u);
            if (shape.isSelected_) {
                shape.isSelected_ = false;
                selectionCount_--;
            } else {
                shape.isSelected_ = true;
                selectionCount_++;
            }
            if (selectionCount_ == 1) {
                for (int a = 0; true; a++) {
                    Shape shape2 = shape(a);
                    if (shape2.isSelected_) {
                        u = a;
                        break;
                    }
                }
            } else {
                u = -1;
            }
        } else {

            // A plain press on an unselected shape makes it the only selection; a press on empty
            // space clears the selection.
            if (u >= 0) {
                select(u);
            } else {
                deselectAll();
            }
        }

        // The envelope is always rebuilt from the new selection, even the one select just made,
        // and the press is forwarded to it so a drag can follow at once.
        if (envelope_ != null) {
            envelope_.destroy();
            envelope_ = null;
            discardOriginalLocations();
        }

        // If nothing is selected, leave envelope_ as null.

        if (selectionCount_ == 0) { return; }

        // Else, start point for a new envelope.

        envelope_ = new Envelope(this, u);
        saveOriginalLocations();
        envelope_.doMouseDown(x, y);
    }

    /**
     * Only the first drag after a tool press creates a shape: the tool is highlighted, the shape
     * is made at the pointer, and the press is replayed on the new editor or envelope. Resetting
     * mouseDownTool_ to -1 stops further shapes.
     */
    public void doMouseDrag(int x, int y) {
        if (labelEditor_ != null) {
            labelEditor_.doMouseDrag(x, y);
            return;
        }

        // Dragging from a toolbar tool creates a new shape.
        if (mouseDownTool_ >= 0) {
            toolbar_.setSelectedToolIndex(mouseDownTool_);
            createShape(mouseDownTool_, x, y);
            if (mouseDownTool_ == 0) {
                // Tool 0 opened an empty label editor, so a press at its center and a drag to the
                // pointer are sent to it.
                labelEditor_.doMouseDown((int)labelEditor_.getCenterX(),
                                        (int)labelEditor_.getCenterY(), false);
                labelEditor_.doMouseDrag(x, y);
            } else {
                // Other tools leave one selected shape with its envelope, and the press starts an
                // envelope drag.
                saveOriginalLocations();
                envelope_.doMouseDown(x, y);
            }
            mouseDownTool_ = -1;
        }

        // Am I doing anything?

        if (envelope_ != null) {

            // Moving envelope.

            envelope_.doMouseDrag(x, y);

            // Don't rubber-band single object, but transform it directly.

            if (selectionCount_ == 1) {
                // A single shape takes the envelope's center, size and angle as they are.
                shape(envelope_.getSelectedShapeIndex())
                    .setLocation(envelope_.getCenterX(), envelope_.getCenterY(),
                                 envelope_.getWidth(), envelope_.getHeight(), envelope_.getAngle());
            } else {

                // Position objects relative to envelope.

                for (int a = 0; a < shapeCount(); a++) {
                    Shape shape = shape(a);
                    if (!shape.isSelected_) { continue; }
                    // Each shape is rebuilt from its snapshot. Its offset from the original
                    // envelope center is scaled by the envelope's width and height ratios, then
                    // rotated by the envelope's cos and sin. E.g. snapshot center x 110, original
                    // envelope center x 100 and width doubled give uScale 2 and newXOffset 20;
                    // with cos 1 and sin 0 the shape lands 20 right of the new center.
                    Location original = (Location)originalLocations_.getElement(a);
                    float uScale = envelope_.getWidth() / originalEnvelopeLocation_.getWidth();
                    float vScale = envelope_.getHeight() / originalEnvelopeLocation_.getHeight();
                    float newXOffset = uScale * (original.getCenterX() -
                                                 originalEnvelopeLocation_.getCenterX());
                    float newYOffset = vScale * (original.getCenterY() -
                                                 originalEnvelopeLocation_.getCenterY());
                    float newX = envelope_.getCenterX()
                                + envelope_.getCos() * newXOffset
                                - envelope_.getSin() * newYOffset;
                    float newY = envelope_.getCenterY()
                                + envelope_.getSin() * newXOffset
                                + envelope_.getCos() * newYOffset;
                    // The shape's own direction is stretched the same way, its cos part by uScale
                    // and its sin part by vScale. The new angle and the width and height factors
                    // come from these stretched vectors, and the envelope's turn since the
                    // snapshot is added to the angle.
                    float newCos = uScale * original.getCos();
                    float newSin = vScale * original.getSin();
                    float newAngle = FigureMath.getAngle(newCos, newSin);
                    float newWidth = FigureMath.getDistance(newCos, newSin)
                                    * original.getWidth();
                    float newHeight = FigureMath.getDistance(uScale * original.getSin(), vScale * original.getCos())
                                    * original.getHeight();
                    shape.setLocation(newX, newY, newWidth, newHeight,
                                newAngle + envelope_.getAngle() - originalEnvelopeLocation_.getAngle());
                }
            }
        }
    }

    /**
     * The toolbar highlight is cleared on every release, before the editor or envelope gets it.
     */
    public void doMouseUp() {
        toolbar_.clearSelectedToolIndex();
        if (labelEditor_ != null) {
            labelEditor_.doMouseUp();
            return;
        }

        if (envelope_ != null) {

            envelope_.doMouseUp();

            // Envelope dragged out of bounds? Delete the selection.

            if (!envelope_.isInBounds(this)) {
                // Releasing an envelope that left the figure runs command 17, which deletes every
                // selected shape.
                doCommand(17);
            }
            return;
        }

    }

    /**
     * Double-clicking a tool creates that shape centered in the drawing area, e.g. at x
     * indent_+375 and y 231 for a 750 by 463 area; elsewhere createShape gets a negative index and
     * does nothing.
     */
    public void doMouseDoubleClick(int x, int y) {
        createShape(toolbar_.xyToToolIndex(x, y), indent_+width_/2, height_/2);
    }

    /**
     * Checks run in order: open editor under the point, toolbar or active tool, outside the frame,
     * envelope, a shape, then empty area; the first match wins.
     */
    public int getCursor(int x, int y) {

        if (labelEditor_ != null && labelEditor_.contains(x, y)) {
            return labelEditor_.getCursor(x, y);
        }
        if (toolbar_.xyToToolIndex(x, y) >= 0 || toolbar_.getSelectedToolIndex() >= 0) {
            return 4;
        }
        if (x < indent_ || x > indent_+width_ || y < 0 || y > height_) {
            return 1;
        }
        if (selectionCount_ > 0) {
            // The envelope's cursor is used when it differs from 1 or the point lies inside the
            // envelope.
            int envelopeCursor = envelope_.getCursor(x, y);
            if (envelopeCursor != 1 || envelope_.contains(x, y)) {
                return envelopeCursor;
            }
        }
        for (int a = 0; a < shapeCount(); a++) {
            Shape shape = shape(a);
            if (shape.grab(shape.getU(x, y), shape.getV(x, y))) {
                return 1;
            }
        }
        return 5;
    }

    Shape shape(int index) {
        if (index < 0 || index >= shapes_.size()) { index = -1; }
        return (Shape)shapes_.getElement(index);
    }

    int shapeCount() { return shapes_.size(); }

    /**
     * An open editor is closed instead, and the shapes are left alone. Otherwise flags are cleared
     * from index 0 until selectionCount_ reaches zero, which relies on the count matching the
     * flags.
     */
    public void deselectAll() {
        if (labelEditor_ != null) {
            closeLabelEditor();
            return;
        }
        for (int a = 0; selectionCount_ > 0; a++) {
            Shape shape = shape(a);
            if (shape.isSelected_) {
                shape.isSelected_ = false;
                selectionCount_--;
            }
        }
        if (envelope_ != null) {
            envelope_.destroy();
            envelope_ = null;
            discardOriginalLocations();
        }
    }

    /**
     * Create a shape at the specified coords and default size. The shape is
     * selected and an envelope is created around it.
     * 
     * @param pressedTool toolbar index of the shape type.
     * @param x
     * @param y
     * @return the new shape (may be null for new labels).
     */
    private Shape createShape(int pressedTool, int x, int y) {
        // A negative tool index means no tool and creates nothing. Tool 0 opens an empty label
        // editor at the point instead of creating a shape.
        if (pressedTool < 0) { return null; }
        deselectAll();
        if (pressedTool == 0) {
            labelEditor_ = new LabelEditor(this, "", x, y);
            return null;
        }
        // The default box is 8 by 5 scale units, and tool 8 uses 3 by 3; with scale_ 10 that is 80
        // by 50 or 30 by 30 pixels.
        int defaultWidth = (int) (8 * scale_);
        int defaultHeight = (int) (5 * scale_);
        Shape shape = Shape.createInstance(pressedTool, this);
        if (shape == null) { return null; }
        switch (pressedTool) {
            case 8:
                defaultHeight = defaultWidth = (int) (3 * scale_);
                break;
            default:
                break;
        }
        shape.setLocation(x, y, defaultWidth, defaultHeight,
                          shape.toolbarAngle());
        shapes_.push(shape);
        // select(0) marks the shape at index 0, so it depends on push placing the new shape there.
        select(0);
        return shape;
    }

    /**
     * Makes the given shape the only selection and builds an envelope for it; no snapshot is
     * needed for one shape.
     */
    private void select(int shapeIndex) {
        deselectAll();
        shape(shapeIndex).isSelected_ = true;
        selectionCount_ = 1;
        envelope_ = new Envelope(this, shapeIndex);
    }

    /**
     * The envelope must exist before this runs, since its location is copied. Slots of unselected
     * shapes stay empty, so only selected indices may be read back.
     */
    private void saveOriginalLocations() {
        discardOriginalLocations();
        if (selectionCount_ <= 1) { return; }
        originalEnvelopeLocation_ = new Location(envelope_);
        originalLocations_ = ObjectArray.getPlatformInstance(shapeCount());
        for (int a = 0; a < shapeCount(); a++) {
            Shape shape = shape(a);
            if (!shape.isSelected_) { continue; }
            originalLocations_.setElement(a, new Location(shape));
        }
    }

    /**
     * originalEnvelopeLocation_ and originalLocations_ are set and cleared together, so one null
     * check covers both.
     */
    private void discardOriginalLocations() {
        if (originalEnvelopeLocation_ == null) { return; }
        originalEnvelopeLocation_.destroy();
        originalEnvelopeLocation_ = null;
        originalLocations_.destroyArrayAndAllElements();
        originalLocations_ = null;
    }
}
