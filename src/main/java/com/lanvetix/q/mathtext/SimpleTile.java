/*
 * Lays out, paints and edits one math expression that Parser turns into a Node tree, and maps
 * between character positions and pixel coordinates. The constructor lays the tree out at each
 * scale of the static shrink table (filled by init), largest first, until it fits. When no scale
 * fits it wraps the tree with Wrapper or collapses it to "...". doLayoutNode stores fonts, ascent,
 * descent, width and child offsets in every node, and painting, caret, selection, hit testing and
 * cursor moves read them back, so they need a finished layout. Nodes hold pos_ and x_/y_ relative
 * to their parent, so each walk subtracts them going down and adds them coming back.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.dnd.Transformer;
import com.lanvetix.q.model.FormulaDiagnosticsMaker;
import com.lanvetix.q.model.VariableList;
import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Graphics;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.TreeReader;

/**
 * Holds the layout totals of the whole tree in ascent_, descent_ and width_, plus the horizontal
 * origin x0_ and the paint baseline y0_. Nodes store coordinates relative to their parent, so
 * these fields are what place the tree on screen.
 */
class SimpleTile extends Tile
{
    // scaling for powers, subscripts and fractions
    private static final double SUBSCRIPT_SHRINK_RATIO = 0.7f;
    /**
     * Multiplies the parent's sizeRatio for power and scientific-notation exponents, so nesting
     * compounds: at scale 1.0 an exponent of an exponent is laid out at about 0.65 × 0.65 ≈ 0.42.
     * Like the other ratios written with an f suffix, it holds the nearest float value widened to
     * double rather than the exact decimal.
     */
    private static final double SUPERSCRIPT_SHRINK_RATIO = 0.65f;
    /**
     * Applied to both numerator and denominator in the fraction case of doLayoutNode; the
     * fraction's own small font sfont_ is built at this same reduced ratio, so pads between the
     * parts scale with them.
     */
    private static final double FRACTION_SHRINK_RATIO = 0.7f;

    // how much to extend right for italics
    private static final double ITALICS_RIGHT_EXTENSION_RATIO = 0.16f;

    // how much to extend left for italics
    private static final double ITALICS_LEFT_EXTENSION_RATIO = 0.13f;

    // padding on each side of an operator, as ratio of font default width
    private static final double ADD_PADDING_RATIO = 0.75;

    // padding on each side of an equals sign, as ratio of font default width
    private static final double EQUALS_PADDING_RATIO = 1.5;

    // how large the space between equation portions, as ratio of font default width
    private static final double EQUATION_SPACE_RATIO = 0.4f;

    // padding after a unary minus, as ratio of font default width
    private static final double NEGATIVE_PADDING_RATIO = 0.2f;

    private static final double PAREN_GROWTH_RATIO = 2.0;

    /**
     * The character placed before "10" in a scientific-notation node; the layout measures it
     * together with "10" as one string.
     */
    private static final int EE_CHAR = 0xD7;
    /**
     * Drawn by the square root case, and also used to ask Style for a scale whose glyph height
     * matches the radicand, so its metrics decide the radical's size.
     */
    private static final int SQRT_CHAR = 0x221A;
    /**
     * Used both for binary subtraction and for the unary minus node, so both draw the same glyph.
     */
    private static final int MINUS_CHAR = 0x2212;
    /**
     * Operator glyph for type 15 nodes, which layout marks as an error every time it lays one out.
     */
    private static final int PLUS_OR_MINUS_CHAR = 0xB1;

    // font scale percentages to try, largest first, until the expression fits
    private static final String SHRINK_PERCENTAGES_INITIALIZER = "{100;85;70;40}";
    /**
     * Replaces the whole expression when no scale fits; caret and hit testing then map positions
     * linearly across these three dots.
     */
    private static final String ELLIPSIS = "...";

    /**
     * Shared by every tile and filled by init; the constructor reads its size, so init must have
     * run before any SimpleTile is built.
     */
    private static IntArray shrinkPercentages_;

    /**
     * The parsed tree, owned by this tile and released in destroy. doEllipsis overwrites the
     * root's text and font, so after an ellipsis the root no longer shows its own content.
     */
    private Node root_;
    /**
     * Non-null only when wrapping was chosen; painting, caret, hit testing and vertical moves then
     * translate coordinates through its lines.
     */
    private Wrapper wrapper_;
    /**
     * Chosen from paintStyle and passed to every Font and Style metric call, so one tile uses a
     * single font family at different scales.
     */
    private int fontIndex_;
    /**
     * The type that type-7 text nodes are converted to during layout. The type 21, 24 and 25 cases
     * override it while laying out their right child and restore it afterwards, so a subtree gets
     * its own default.
     */
    private int defaultNodeType_;
    /**
     * Together with descent_ and width_, starts as the root's layout metrics and is then replaced
     * by wrap, ellipsis, minimum-height and bar adjustments in the constructor.
     */
    private int ascent_;
    private int descent_;
    private int width_;
    /**
     * Horizontal screen offset of the tree's origin; added when painting and caret placing, and
     * subtracted by xyToPos, goUp and goDown.
     */
    private int x0_;
    /**
     * Baseline recorded by doPaint for doPaintNode, which adds it to every node's accumulated y.
     */
    private int y0_;
    /**
     * Starts at -1 so the first updateDiagnostics call runs; afterwards it holds the serial
     * reported by the last diagnostics pass.
     */
    private int serial_;
    /**
     * Counts nodes marked as errors during layout, with matched parenthesis and bracket pairs
     * subtracting the errors their partners added. getTransformer builds only while this is zero,
     * and sets it to -1 after a failed build so it does not try again.
     */
    private int syntaxErrorCount_;
    /**
     * Fraction of the font's default width per pad unit; pad, xToSpacePos and the unary minus gap
     * multiply by it.
     */
    private double spaceRatio_;
    /**
     * Set only by doEllipsis; afterwards painting draws the root's text alone, and caret,
     * selection and hit testing use the linear ellipsis mapping.
     */
    private boolean isEllipsis_;
    /**
     * Set for paintStyle 1, 3 and 104; besides allowing Wrapper, it makes updateDiagnostics return
     * -1 without running diagnostics.
     */
    private boolean isWrapPermitted_;
    private boolean isTableHeader_;
    /**
     * True only for paintStyle 0; adds EQUALS or ADD padding around binary operators and NEGATIVE
     * padding after a unary minus.
     */
    private boolean doPadOperators_;
    /**
     * Built lazily by getTransformer and released in destroy.
     */
    private Transformer transformer_;

    /**
     * Parses SHRINK_PERCENTAGES_INITIALIZER with TreeReader and stores its elements in order, so
     * with "{100;85;70;40}" the array holds 100, 85, 70, 40 and the constructor tries those scales
     * in that order.
     */
    static void init()
    {
        TreeReader reader = new TreeReader(SHRINK_PERCENTAGES_INITIALIZER);
        int nShfinkPercentage = reader.getElementCount();
        shrinkPercentages_ = IntArray.getPlatformInstance(nShfinkPercentage);

        for (int i = 0; i < nShfinkPercentage; ++i)
        {
            // Each element is read as text and converted to an unsigned int before it is stored.
            int percentage = StringUtils.convertToUint(
                reader.getNextElementAsString());
            shrinkPercentages_.setElement(i, percentage);
        }

        // The reader is released once every element has been copied into the static array.
        reader.destroy();
    }

    /**
     * Parses s, picks fonts and spacing from paintStyle, searches the shrink table for the largest
     * scale whose layout fits width pixels starting at x0, then sets x0_, ascent_ and descent_ for
     * alignment and decoration. A paintStyle not listed leaves fontIndex_ 0, defaultNodeType_ 0,
     * spaceRatio_ 0.0 and no flags set.
     */
    public SimpleTile(
        String s,
        Style style,
        int paintStyle,
        int x0,
        int width)
    {
        style_ = style;
        x0_ = x0;
        // -1 differs from any serial the diagnostics pass stores, so the first updateDiagnostics
        // call is not skipped.
        serial_ = -1;

        // Style 0 is the only one with operator padding and a 0.4 space ratio. Styles 1, 3 and 104
        // may wrap, and 101 to 103 are centred further down.
        switch (paintStyle)
        {
        case 0:
            fontIndex_ = 0;
            defaultNodeType_ = 3;
            spaceRatio_ = EQUATION_SPACE_RATIO;
            doPadOperators_ = true;
            break;

        case 1:
        case 104:
            fontIndex_ = 1;
            defaultNodeType_ = 7;
            spaceRatio_ = 1.0;
            isWrapPermitted_ = true;
            break;

        case 3:
            fontIndex_ = 4;
            defaultNodeType_ = 7;
            spaceRatio_ = 1.0;
            isWrapPermitted_ = true;
            break;

        case 101:
            fontIndex_ = 0;
            defaultNodeType_ = 3;
            spaceRatio_ = 1.0;
            break;

        case 102:
        case 103:
            fontIndex_ = 1;
            defaultNodeType_ = 7;
            spaceRatio_ = 1.0;
            break;
        }

        // Every later step reads this tree; the layouts below overwrite its node metrics on each
        // attempt.
        root_ = Parser.createTree(s);

        // Tries each scale, largest first, and stops at the first that fits; if none fits, the
        // layout of the last (smallest) scale stays in place and the checks below switch to an
        // ellipsis.
        for (int i = 0; i < shrinkPercentages_.size(); ++i)
        {
            // A table entry of 85 becomes sizeRatio 0.85, which every root-level font is built
            // with.
            doLayout(shrinkPercentages_.getElement(i) / 100.0F);

            // For style 0, fitting means the equals sign lies at or left of the indent line, and
            // the part right of it plus a 64-pixel margin ends inside the area. Example: x0 10,
            // width 400, style parameter 6 = 50 gives indent 210; with equalsPosition 120 and
            // width_ 300, 300 − 120 + 210 + 64 = 454 is not < 410, so the next scale is tried.
            if (paintStyle == 0)
            {
                int equalsIndent = x0 + width * style_.getStyleParam(6) / 100;
                int equalsPosition = getEqualSignPosition();
                if (x0 + equalsPosition <= equalsIndent
                 && width_ - equalsPosition + equalsIndent + 64 < x0 + width)
                    break;
            }
            else
            {
                // For the other styles, fitting is just width_ ≤ width. If it fails and wrapping
                // is allowed, Wrapper breaks the laid-out tree into lines of at most width and its
                // totals replace the tile's; a wrap that is still too wide is discarded before the
                // next scale.
                if (width_ <= width)
                    break;
                else if (isWrapPermitted_)
                {
                    wrapper_ = new Wrapper(root_, width);
                    ascent_ = wrapper_.getAscent();
                    descent_ = wrapper_.getDescent();
                    width_ = wrapper_.getWidth();
                    if (width_ <= width)
                        break;
                    // Dropping the wrapper keeps wrapper_ null when the next scale is tried, so a
                    // failed wrap cannot redirect painting or hit testing.
                    wrapper_.destroy();
                    wrapper_ = null;
                }
            }
        }

        // Style 0 aligns the middle of the equals sign on the indent line: when it fits, x0_ =
        // indent − equalsPosition (indent 210, position 120 gives 90). When it does not fit, the
        // ellipsis is centred on the indent instead.
        if (paintStyle == 0)
        {
            int equalsIndent = x0 + width * style_.getStyleParam(6) / 100;
            int equalsPosition = getEqualSignPosition();
            if (x0 + equalsPosition > equalsIndent)
            {
                // doEllipsis resets width_ to the width of "...", so the centring below uses the
                // ellipsis width, not the failed layout's.
                doEllipsis();
                x0_ = equalsIndent - width_ / 2;
            }
            else if (width_ - equalsPosition + equalsIndent + 64 >= x0 + width)
            {
                doEllipsis();
                x0_ = equalsIndent - width_ / 2;
            }
            else
                x0_ = equalsIndent - equalsPosition;
        }
        else if (width_ > width)
            doEllipsis();

        switch (paintStyle)
        {
        case 101:
        case 102:
        case 103:
            // Centres within the area for styles 101 to 103; width 200 and width_ 120 shift x0_ by
            // 40.
            x0_ += (width - width_) / 2;
            break;
        }

        // an empty expression is not marked as an error
        if (paintStyle != 101 && s.length() == 0)
            root_.rightChild_.isError_ = false;

        // Three extra pixels below the baseline for styles 0 and 101 to 103, added before the
        // style-0 minimum so that minimum can absorb it.
        switch (paintStyle)
        {
        case 0:
        case 101:
        case 102:
        case 103:
            descent_ += 3;
            break;
        }

        // minimum height of an expression
        if (paintStyle == 0)
        {
            // An ascent of 15 becomes 20 and a descent of 5 becomes 12; larger values pass
            // unchanged.
            ascent_ = IntUtils.max(ascent_, 20);
            descent_ = IntUtils.max(descent_, 12);
        }

        // room for the bar thickness above and below
        if (paintStyle == 0 || paintStyle == 1)
        {
            // Bar thickness at scale 1.0 plus one pixel, added above and below for styles 0 and 1.
            // doPaintBox draws its top and bottom bars of that thickness at y0 − ascent_ and y0 +
            // descent_ − thickness, so this room keeps them off the glyphs.
            int overbarAddition
                = style_.getBarThickness(fontIndex_, 1.0) + 1;
            ascent_ += overbarAddition;
            descent_ += overbarAddition;
        }
    }

    /**
     * Releases the tree, any wrapper and any transformer, then the base tile; no other method can
     * be used afterwards.
     */
    public void destroy()
    {
        root_.destroy();
        if (wrapper_ != null)
            wrapper_.destroy();
        if (transformer_ != null)
            transformer_.destroy();
        super.destroy();
    }

    /**
     * Stores the flag for getTableHeader; nothing shown here reads it during layout or painting.
     */
    public void setTableHeader(
        boolean isTableHeader)
    {
        isTableHeader_ = isTableHeader;
    }

    public boolean getTableHeader()
    {
        return isTableHeader_;
    }

    public int getAscent()
    {
        return ascent_;
    }

    public int getDescent()
    {
        return descent_;
    }

    /**
     * Exposes the live tree; callers that change it must lay it out again, since every other
     * method here reads stored node metrics.
     */
    public Node getRoot()
    {
        return root_;
    }

    /**
     * Lays the whole tree out at sizeRatio and copies the root's metrics into the tile; the
     * constructor calls it once per scale tried, and each call rebuilds every node's fonts.
     */
    void doLayout(double sizeRatio)
    {
        Node node = root_;

        doLayoutNode(node, sizeRatio);

        // prepare self for painting
        ascent_ = node.ascent_;
        descent_ = node.descent_;
        width_ = node.width_;
    }

    /**
     * Returns the x, from the tree's left edge, of the middle of the top-level equals sign, or
     * width_ when the root's right child is missing or not an equals-type (12 or 24) node. The
     * middle is taken between the end of the left operand plus its pad and the start of the right
     * operand minus its pad.
     */
    int getEqualSignPosition()
    {
        Node node = root_.getRightChild();

        if (node == null)
            return width_;

        switch (node.getType())
        {
        case 12:
        case 24:
            break;

        default:
            return width_;
        }

        // because of possible sequence of equals signs

        int position = node.x_;

        // Nested equals-type nodes chain through their left children; the walk goes down to the
        // leftmost one, summing x_ offsets so the position stays in root coordinates.
        while (node.leftChild_ != null
            && (node.leftChild_.getType() == 12 || node.leftChild_.getType() == 24))
        {
            node = node.leftChild_;
            position += node.x_;
        }

        // Doubles the offset so the midpoint can be formed as one sum halved once. Example: left
        // width 40, no pads, right child at 100 of width 50, node width 150: (0 + 150 + 40 − 50) /
        // 2 = 70, halfway between 40 and 100.
        position *= 2;
        position += node.width_;

        if (node.leftChild_ != null)
        {
            position += node.leftChild_.x_ + node.leftChild_.width_
                + pad(node.leftPad_, node.font_);
        }

        // For a type 24 node with no left child this leaves x + (rightChild.x_ − right pad) / 2,
        // the middle of the leading "=" area.
        if (node.rightChild_ != null)
        {
            position -= (pad(node.rightPad_, node.font_) + node.rightChild_.width_);
        }

        position /= 2;

        return position;
    }

    /**
     * Lays out one node at sizeRatio and recurses into its children before reading their metrics.
     * It sets font_, sfont_, ascent_, descent_, width_, paintParam_ and the children's x_ and y_,
     * with y growing downward and ascent measured upward from the baseline. paintParam_ means
     * something different for each type: a text offset, an operator x, a glyph's vertical shift, a
     * bar thickness or a bracket tab width.
     */
    private void doLayoutNode(Node node, double sizeRatio)
    {
        // The layout runs again for every scale tried, so the fonts of the previous attempt are
        // released before the cases below build new ones.
        if (node.font_ != null)
            node.font_.destroy();
        if (node.sfont_ != null)
            node.sfont_.destroy();

        switch (node.type_)
        {
        // An equals-type node that is not the root's right child is nested inside something, so it
        // is flagged and counted; if the root's right child is itself equals-type it is flagged
        // too, so both draw red.
        case 12:
        case 24:
            Node lastChild = root_.rightChild_;
            if (node != lastChild)
            {
                // an equals sign that is not the top one is an error
                node.isError_ = true;

                // make sure errors are noticed in counting
                ++syntaxErrorCount_;

                switch (lastChild.type_)
                {
                case 12:
                case 24:
                    // mark for red
                    lastChild.isError_ = true;
                    break;
                }
            }
            break;
        }

        switch (node.type_)
        {
        // This node has no text: it takes the plain font's ascent and descent and is leftPad_ pad
        // units wide, so with no pad it is zero wide (the square root case widens it separately).
        // It is flagged and counted each time it is laid out.
        case 0:
            {
                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.ascent_ = node.font_.getAscent();
                node.descent_ = node.font_.getDescent();
                node.width_ = pad(node.leftPad_, node.font_);

                // make sure errors are noticed in counting
                node.isError_ = true;
                ++syntaxErrorCount_;
            }
            break;

        // Wraps its right child: metrics come from the child, the child starts after leftPad_ pads
        // and the width adds both pads.
        case 1:
            {
                doLayoutNode(node.rightChild_, sizeRatio);
                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.ascent_ = node.rightChild_.ascent_;
                node.descent_ = node.rightChild_.descent_;
                node.width_ = node.rightChild_.width_
                    + pad(node.leftPad_ + node.rightPad_, node.font_);
                node.rightChild_.x_ = pad(node.leftPad_, node.font_);
            }
            break;

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
            {
                // The conversion is written into the node, so later layouts at smaller scales see
                // the converted type rather than 7.
                if (node.type_ == 7)
                    node.type_ = defaultNodeType_;

                // The second Font argument is true only for type 3; the width is first measured on
                // the whole text, and the branches below may rebuild the font and width.
                Font font = Font.getPlatformInstance(
                    fontIndex_, node.type_ == 3, sizeRatio, style_);
                node.font_ = font;

                node.ascent_ = font.getAscent();
                node.descent_ = font.getDescent();
                node.width_ = font.getStringWidth(node.text_);

                // a script E is drawn as an epsilon scaled to the text height
                if (StringUtils.getChar(node.getText(), 0) == 8496)
                {
                    font.destroy();

                    double eezerRatio = style_.getScaleForHeight(
                        949, fontIndex_, node.ascent_, sizeRatio);

                    node.width_ = style_.getTrueWidth(
                        949, fontIndex_, eezerRatio);

                    node.font_ = Font.getPlatformInstance(
                        fontIndex_, true, eezerRatio, style_);
                }
                else if (node.type_ == 3 || node.type_ == 6)
                {
                    // Types 3 and 6 are re-measured, so the first font is released. A leading 8710
                    // character counts as a prefix only when more text follows it; a lone 8710 is
                    // handled as a name below.
                    font.destroy();

                    // a leading increment sign is drawn in its own font
                    boolean hasComputationPrefix = node.text_.length() > 1
                     && StringUtils.getChar(node.text_, 0) == 8710;

                    String variableName = node.text_;
                    if (hasComputationPrefix)
                        variableName = StringUtils.substrToEnd(variableName, 1);

                    // Names starting with 960, 8486 or 8710 use the plain font and are one
                    // character wide with no offset. Other names get extra width of (0.13 + 0.16)
                    // × ascent and a left offset of 0.13 × ascent; with ascent 20 that is 5 extra
                    // pixels and a 2-pixel offset after truncation.
                    switch (StringUtils.getChar(variableName, 0))
                    {
                    case 960:
                    case 8486:
                    case 8710:
                        {
                            node.font_ = Font.getPlatformInstance(
                                fontIndex_, false, sizeRatio, style_);
                            node.width_ = node.font_.getCharWidth(
                                StringUtils.getChar(variableName, 0));
                            node.paintParam_ = 0;
                        }
                        break;

                    default:
                        {
                            node.font_ = Font.getPlatformInstance(
                                fontIndex_, fontIndex_ == 0,
                                sizeRatio, style_);
                            node.width_ = node.font_.getStringWidth(variableName)
                                + (int)((ITALICS_LEFT_EXTENSION_RATIO + ITALICS_RIGHT_EXTENSION_RATIO)
                                    * node.font_.getAscent());
                            node.paintParam_ = (int)((ITALICS_LEFT_EXTENSION_RATIO
                                * node.font_.getAscent()));
                        }
                        break;
                    }

                    // The prefix width is added to both the text offset and the node width, and
                    // doPaintNode recognises the prefix by sfont_ being set, drawing it with
                    // sfont_ at the node's left edge.
                    if (hasComputationPrefix)
                    {
                        node.sfont_ = Font.getPlatformInstance(
                            fontIndex_, false, sizeRatio, style_);

                        int prefixWidth = node.sfont_.getCharWidth(8710);
                        node.paintParam_ += prefixWidth;
                        node.width_ += prefixWidth;
                    }
                }
            }
            break;

        // Opening parenthesis. When its right child is the closing type 9 node the pair is
        // matched: this node adopts that node's metrics, gives the "(" the same width as the ")"
        // glyph, and undoes the error its partner flagged and counted.
        case 8:
            {
                doLayoutNode(node.rightChild_, sizeRatio);

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                if (node.rightChild_.type_ == 9)
                {
                    node.ascent_ = node.rightChild_.ascent_;
                    node.descent_ = node.rightChild_.descent_;

                    // The type 9 node is its content width plus its left pad plus the ")" width,
                    // so subtracting content and pad leaves the ")" width for the "(".
                    int rightParenX = node.rightChild_.width_
                        - node.rightChild_.leftChild_.width_
                        - pad(node.rightChild_.leftPad_, node.font_);

                    node.rightChild_.x_ = rightParenX + pad(node.rightPad_, node.font_);
                    node.width_ = node.rightChild_.x_ + node.rightChild_.width_;

                    node.rightChild_.isError_ = false;
                    --syntaxErrorCount_;

                    // parenthesis is handled by rightchild
                    break;
                }

                // An unmatched "(" is scaled so its glyph is as tall as the content, with twice
                // the bar thickness of room above and below.
                int lineThickness = (int)(2.0 * style_.getBarThickness(fontIndex_, sizeRatio));

                node.ascent_ = node.rightChild_.ascent_ + lineThickness;
                node.descent_ = node.rightChild_.descent_ + lineThickness;

                int totalHeight = node.rightChild_.ascent_ + node.rightChild_.descent_;

                double parenRatio = style_.getScaleForHeight(
                    '(',
                    fontIndex_,
                    totalHeight,
                    sizeRatio);

                int parenHeight = style_.getTrueAscent(
                    '(',
                    fontIndex_,
                    parenRatio);

                int parenWidth = style_.getTrueWidth(
                    '(',
                    fontIndex_,
                    parenRatio);

                node.sfont_ = Font.getPlatformInstance(
                    fontIndex_, false, parenRatio, style_);

                int rightX = parenWidth + pad(node.rightPad_, node.font_);

                node.rightChild_.x_ = rightX;
                node.width_ = node.rightChild_.x_ + node.rightChild_.width_;
                // Shifts the glyph baseline down so its top meets the content's top: with content
                // ascent 14, descent 4 and glyph ascent 18, the shift is 4.
                node.paintParam_ = parenHeight - node.rightChild_.ascent_;

                // an unmatched parenthesis is an error
                node.isError_ = true;
                ++syntaxErrorCount_;
            }
            break;

        // Closing parenthesis, sized like the unmatched "(" above; it starts flagged, and a
        // matching "(" clears the flag and the count.
        case 9:
            {
                doLayoutNode(node.leftChild_, sizeRatio);

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                int lineThickness = (int)(2.0 * style_.getBarThickness(fontIndex_, sizeRatio));

                node.ascent_ = node.leftChild_.ascent_ + lineThickness;
                node.descent_ = node.leftChild_.descent_ + lineThickness;

                int totalHeight = node.leftChild_.ascent_ + node.leftChild_.descent_;

                double parenRatio = style_.getScaleForHeight(
                    '(',
                    fontIndex_,
                    totalHeight,
                    sizeRatio);

                int parenHeight = style_.getTrueAscent(
                    '(',
                    fontIndex_,
                    parenRatio);

                int parenWidth = style_.getTrueWidth(
                    '(',
                    fontIndex_,
                    parenRatio);

                node.sfont_ = Font.getPlatformInstance(
                    fontIndex_, false, parenRatio, style_);

                node.width_ = node.leftChild_.width_
                    + pad(node.leftPad_, node.font_)
                    + parenWidth;

                node.paintParam_ = parenHeight - node.leftChild_.ascent_;

                // an unmatched parenthesis is an error
                node.isError_ = true;
                ++syntaxErrorCount_;
            }
            break;

        case 12:
        case 13:
        case 14:
        case 15:
        case 25:
            {
                // Children are laid out first because the operator position depends on the left
                // width. For type 25 the right side's default text type is 4, restored afterwards.
                doLayoutNode(node.leftChild_, sizeRatio);

                int rightNodeType = defaultNodeType_;
                if (node.type_ == 25)
                    defaultNodeType_ = 4;
                doLayoutNode(node.rightChild_, sizeRatio);
                defaultNodeType_ = rightNodeType;

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                node.ascent_ = IntUtils.max(
                    node.leftChild_.ascent_,
                    node.rightChild_.ascent_);
                node.descent_ = IntUtils.max(
                    node.leftChild_.descent_,
                    node.rightChild_.descent_);

                int middleCharCode;

                switch (node.type_)
                {
                case 12:
                    middleCharCode = '=';
                    break;

                case 13:
                    middleCharCode = '+';
                    break;

                case 14:
                    middleCharCode = MINUS_CHAR;
                    break;

                case 15:
                    middleCharCode = PLUS_OR_MINUS_CHAR;

                    // make sure errors are noticed in counting
                    node.isError_ = true;
                    ++syntaxErrorCount_;
                    break;

                case 25:
                    // rightwards arrow
                    middleCharCode = 8594;
                    break;

                default:
                    middleCharCode = -1;
                    break;
                }

                // The operator character is stored as the node's text, so painting and selection
                // measure the same glyph that layout measured.
                node.text_ = StringUtils.charToString(middleCharCode);

                // pad around the operator
                double splitPad;
                // Only plain equals (type 12) gets the wider equals padding; the arrow and the
                // other operators use the add ratio, and styles without operator padding get none.
                if (doPadOperators_)
                {
                    switch (node.type_)
                    {
                    case 12:
                        splitPad = EQUALS_PADDING_RATIO;
                        break;

                    default:
                        splitPad = ADD_PADDING_RATIO;
                        break;
                    }
                }
                else
                    splitPad = 0.0;

                // The operator sits after the left operand, its pad and the split pad, with the
                // right operand after the operator and another split pad. Example, default width
                // 10 and add ratio: left width 30 puts "+" at 37, and an 8-pixel "+" puts the
                // right side at 52.
                node.paintParam_ = node.leftChild_.width_
                    + pad(node.leftPad_, node.font_)
                    + padr(splitPad, node.font_);

                node.rightChild_.x_ = node.paintParam_
                    + node.font_.getStringWidth(node.text_)
                    + padr(splitPad, node.font_)
                    + pad(node.rightPad_, node.font_);

                node.width_ = node.rightChild_.x_ + node.rightChild_.width_;
            }
            break;

        // Unary minus: the right child follows the minus glyph plus (0.2 when padding +
        // spaceRatio_ × rightPad_) default widths, truncated once. With default width 10, style 0
        // and one pad: (0.2 + 0.4) × 10 = 6 pixels.
        case 16:
            {
                doLayoutNode(node.rightChild_, sizeRatio);

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.ascent_ = node.rightChild_.ascent_;
                node.descent_ = node.rightChild_.descent_;

                node.text_ = StringUtils.charToString(MINUS_CHAR);

                node.rightChild_.x_ =
                    node.font_.getStringWidth(node.text_)
                    + (int)(((doPadOperators_
                        ? NEGATIVE_PADDING_RATIO : 0.0) + spaceRatio_ * node.rightPad_)
                        * node.font_.getDefaultWidth());

                node.width_ = node.rightChild_.x_ + node.rightChild_.width_;
            }
            break;

        // Places two children side by side with leftPad_ pads between them.
        case 17:
            {
                doLayoutNode(node.leftChild_, sizeRatio);
                doLayoutNode(node.rightChild_, sizeRatio);

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                node.ascent_ = IntUtils.max(
                    node.leftChild_.ascent_,
                    node.rightChild_.ascent_);
                node.descent_ = IntUtils.max(
                    node.leftChild_.descent_,
                    node.rightChild_.descent_);

                node.width_ = node.leftChild_.width_ + node.rightChild_.width_;

                int splitPad = node.leftPad_;
                // Only style 0 has a space ratio below 1.0, and there an unpadded pair still gets
                // one pad; at default width 10 that is 4 pixels.
                if (splitPad == 0 && spaceRatio_ < 1.0)
                    splitPad = 1;
                node.width_ += pad(splitPad, node.font_);
                node.rightChild_.x_ = node.width_ - node.rightChild_.width_;
            }
            break;

        // The numerator's bottom is one bar thickness above the midline, and the bar is drawn from
        // the midline down one thickness. The denominator's top is one thickness below the bar.
        // Example: midline 6, thickness 1, numerator descent 3 gives numerator y −10, bar from −6
        // to −5, denominator top at −4.
        case 18:
            {
                // fraction
                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                int fracLineCenterDistance = style_.getMidline(
                    fontIndex_, sizeRatio);
                int lineThickness = style_.getBarThickness(fontIndex_, sizeRatio);
                node.paintParam_ = lineThickness;

                double childSizeRatio = FRACTION_SHRINK_RATIO * sizeRatio;

                doLayoutNode(node.leftChild_, childSizeRatio);
                doLayoutNode(node.rightChild_, childSizeRatio);

                node.sfont_ = Font.getPlatformInstance(
                    fontIndex_, false, childSizeRatio, style_);

                node.leftChild_.y_ =
                    -(fracLineCenterDistance + lineThickness + node.leftChild_.descent_);
                node.rightChild_.y_ =
                    -fracLineCenterDistance + 2 * lineThickness + node.rightChild_.ascent_;

                node.ascent_ = -node.leftChild_.y_ + node.leftChild_.ascent_;
                node.descent_ = node.rightChild_.y_ + node.rightChild_.descent_;

                int leftRealWidth = node.leftChild_.width_ +
                    pad(node.leftGroupPad_ + node.leftPad_, node.sfont_);

                int rightRealWidth = node.rightChild_.width_ + pad(
                    node.rightGroupPad_ + node.rightPad_, node.sfont_);

                // Four pixels of margin plus the widest of the two parts and one small-font
                // default width, so an empty fraction keeps a visible bar; painting insets the bar
                // 2 pixels, and hit testing treats x ≤ 1 and x ≥ width − 1 as outside.
                node.width_ = 4 + IntUtils.max(
                    leftRealWidth,
                    rightRealWidth,
                    node.sfont_.getDefaultWidth());
                // Each part is centred: width 54 and a 30-pixel numerator put it at 12 plus its
                // group pad.
                node.leftChild_.x_ = (node.width_ - leftRealWidth)/2 +
                    pad(node.leftGroupPad_, node.sfont_);
                node.rightChild_.x_ = (node.width_ - rightRealWidth)/2 +
                    pad(node.rightPad_, node.sfont_);

                // The numerator's position inside the fraction is set here rather than taken from
                // the parser, and caret, selection and cursor code read this value.
                node.leftChild_.pos_ = 1 + node.leftGroupPad_;
            }
            break;

        // Square root: the content is raised three bar thicknesses below the node top, and the
        // radical is scaled to span from one thickness below that top down to the content's
        // bottom.
        case 19:
            {
                // square root
                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                doLayoutNode(node.rightChild_, sizeRatio);

                // room for an empty radicand
                if (node.rightChild_.type_ == 0)
                    node.rightChild_.width_ = node.font_.getDefaultWidth();

                node.text_ = StringUtils.charToString(SQRT_CHAR);

                int lineThickness = style_.getBarThickness (
                    fontIndex_, sizeRatio);

                // extent for line over child expression
                node.ascent_ = node.rightChild_.ascent_ + 3 * lineThickness;

                // find total height
                int totalHeight
                    = node.ascent_ + node.rightChild_.descent_ - lineThickness;

                double radicalRatio = style_.getScaleForHeight(
                    SQRT_CHAR, fontIndex_, totalHeight, sizeRatio);

                int radicalHeight = style_.getTrueAscent(
                    SQRT_CHAR, fontIndex_, radicalRatio);

                int radicalTrueHeight = style_.getTrueHeight(
                    SQRT_CHAR, fontIndex_, radicalRatio);

                int radicalWidth = style_.getTrueWidth(
                    SQRT_CHAR, fontIndex_, radicalRatio);

                node.sfont_ = Font.getPlatformInstance(fontIndex_, false, radicalRatio, style_);
                node.rightChild_.x_ = radicalWidth + pad(node.rightPad_, node.font_);
                node.width_ = node.rightChild_.x_ + node.rightChild_.width_
                    + pad(node.rightGroupPad_, node.font_) + 2;
                // Shifts the radical's baseline so the glyph top lies one bar thickness below the
                // node top; the descent follows from the glyph's true height measured from that
                // top.
                node.paintParam_ = radicalHeight - node.ascent_ + lineThickness;
                node.descent_ = radicalTrueHeight + lineThickness - node.ascent_;
            }
            break;

        // The exponent is raised by the larger of (its descent + midline) and (base ascent − its
        // descent). Base ascent 14, exponent descent 3 and midline 6 give max(9, 11) = 11, so the
        // exponent's bottom sits 8 pixels above the baseline.
        case 20:
            {
                // power
                double childSizeRatio = SUPERSCRIPT_SHRINK_RATIO * sizeRatio;

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.sfont_ = Font.getPlatformInstance(
                    fontIndex_, false, childSizeRatio, style_);
                int fracLineCenterDistance = style_.getMidline(
                    fontIndex_, sizeRatio);

                doLayoutNode(node.leftChild_, sizeRatio);
                doLayoutNode(node.rightChild_, childSizeRatio);

                node.rightChild_.x_ = node.leftChild_.width_
                    + pad(node.leftPad_, node.font_) + 2
                    + pad(node.rightPad_, node.sfont_);
                node.width_ = node.rightChild_.x_ + node.rightChild_.width_
                    + pad(node.rightGroupPad_, node.sfont_) + 2;

                int shift = IntUtils.max(
                    node.rightChild_.descent_ + fracLineCenterDistance,
                    node.leftChild_.ascent_ - node.rightChild_.descent_);
                node.rightChild_.y_ = -shift;

                node.ascent_ = -node.rightChild_.y_ + node.rightChild_.ascent_;
                node.descent_ = node.leftChild_.descent_;
            }
            break;

        // Subscript text nodes keep type 7 because the default is 7 while the right child is laid
        // out. The drop is the larger of (subscript ascent − midline) and the small font's
        // midline: ascent 9, midline 6 and small midline 4 give 4.
        case 21:
            {
                // subscript
                double childSizeRatio = SUBSCRIPT_SHRINK_RATIO * sizeRatio;

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.sfont_ = Font.getPlatformInstance(
                    fontIndex_, false, childSizeRatio, style_);
                int fracLineCenterDistance = style_.getMidline(
                    fontIndex_, sizeRatio);
                int descentShrinkage = style_.getMidline(
                    fontIndex_, childSizeRatio);

                doLayoutNode(node.leftChild_, sizeRatio);
                {
                    int rightNodeType = defaultNodeType_;
                    defaultNodeType_ = 7;
                    doLayoutNode(node.rightChild_, childSizeRatio);
                    defaultNodeType_ = rightNodeType;
                }

                node.rightChild_.x_ = node.leftChild_.width_
                    + pad(node.leftPad_, node.font_) + 2
                    + pad(node.rightPad_, node.sfont_);
                node.width_ = node.rightChild_.x_ + node.rightChild_.width_
                    + pad(node.rightGroupPad_, node.sfont_) + 2;

                int shift = IntUtils.max(
                    node.rightChild_.ascent_ - fracLineCenterDistance,
                    descentShrinkage);

                node.rightChild_.y_ = shift;

                node.ascent_ = node.leftChild_.ascent_;
                node.descent_ = node.rightChild_.y_ + node.rightChild_.descent_;
            }
            break;

        // Scientific notation lays out like a power, but the "10" text and its leading character
        // sit between the mantissa and the exponent with 2 pixels of room on each side.
        case 22:
            {
                // scientific notation
                double childSizeRatio = SUPERSCRIPT_SHRINK_RATIO * sizeRatio;

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.sfont_ = Font.getPlatformInstance(
                    fontIndex_, false, childSizeRatio, style_);

                node.text_ = new StringBuffer().append(
                    StringUtils.charToString(EE_CHAR)).append("10")
                    .toString();

                int middleLength = node.font_.getStringWidth(node.text_) + 4;
                int fracLineCenterDistance = style_.getMidline(
                    fontIndex_, sizeRatio);

                doLayoutNode(node.leftChild_, sizeRatio);
                doLayoutNode(node.rightChild_, childSizeRatio);

                node.rightChild_.x_ = node.leftChild_.width_
                    + pad(node.leftPad_, node.font_) + middleLength
                    + pad(node.rightPad_, node.sfont_);
                node.width_ = node.rightChild_.x_ + node.rightChild_.width_
                    + pad(node.rightGroupPad_, node.sfont_) + 2;

                int shift = IntUtils.max(
                    node.rightChild_.descent_ + fracLineCenterDistance,
                    node.leftChild_.ascent_ - node.rightChild_.descent_);
                node.rightChild_.y_ = -shift;

                node.ascent_ = -node.rightChild_.y_ + node.rightChild_.ascent_;
                node.descent_ = node.leftChild_.descent_;
            }
            break;

        // The node's own text comes first and its right child follows after the text width and
        // rightPad_ pads.
        case 23:
            {
                doLayoutNode(node.rightChild_, sizeRatio);

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.ascent_ = node.rightChild_.ascent_;
                node.descent_ = node.rightChild_.descent_;

                node.rightChild_.x_ = node.font_.getStringWidth(node.text_)
                    + pad(node.rightPad_, node.font_);
                node.width_ = node.rightChild_.x_ + node.rightChild_.width_;
            }
            break;

        // A leading "=" with no left operand: its right side defaults to type 4 text, and the
        // equals padding is applied whether or not operator padding is on.
        case 24:
            {
                int rightParamType = defaultNodeType_;
                defaultNodeType_ = 4;

                doLayoutNode(node.rightChild_, sizeRatio);

                defaultNodeType_ = rightParamType;

                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);
                node.ascent_ = node.rightChild_.ascent_;
                node.descent_ = node.rightChild_.descent_;

                node.text_ = "=";

                node.paintParam_ = pad(node.leftPad_, node.font_)
                    + padr(EQUALS_PADDING_RATIO, node.font_);

                node.rightChild_.x_ = node.paintParam_
                    + node.font_.getStringWidth(node.text_)
                    + padr(EQUALS_PADDING_RATIO, node.font_)
                    + pad(node.rightPad_, node.font_);

                node.width_ = node.rightChild_.x_ + node.rightChild_.width_;
            }
            break;

        // Square brackets: the tab is one bar thickness, the content gap five tabs and the extra
        // height two tabs. A node with a right child is an opening bracket followed by its
        // content; one with only a left child is a closing bracket after its content.
        case 26:
            {
                // square brackets
                node.font_ = Font.getPlatformInstance(
                    fontIndex_, false, sizeRatio, style_);

                final int GAP_THICKNESS_RATIO = 5;
                final int BAR_THICKNESS_RATIO = 2;

                int tabWidth = style_.getBarThickness(fontIndex_, sizeRatio);
                int padLeft = GAP_THICKNESS_RATIO * tabWidth;
                int lineThickness = (int)(BAR_THICKNESS_RATIO * tabWidth);
                node.paintParam_ = tabWidth; // store tab height

                if (node.rightChild_ != null)
                {
                    // left bracket with its contents on the right

                    doLayoutNode(node.rightChild_, sizeRatio);

                    node.rightChild_.x_ = padLeft + pad(node.rightPad_, node.font_);

                    node.width_ = node.rightChild_.x_ + node.rightChild_.width_;

                    // Matched when the content is a closing bracket node: the opener takes its
                    // metrics and undoes the error that the closing node flagged and counted.
                    if (node.rightChild_.type_ == 26
                     && node.rightChild_.leftChild_ != null)
                    {
                        node.ascent_ = node.rightChild_.ascent_;
                        node.descent_ = node.rightChild_.descent_;

                        node.rightChild_.isError_ = false;
                        --syntaxErrorCount_;
                    }
                    else
                    {
                        node.ascent_ = node.rightChild_.ascent_ + lineThickness;
                        node.descent_ = node.rightChild_.descent_ + lineThickness;

                        // an unmatched bracket is an error
                        node.isError_ = true;
                        ++syntaxErrorCount_;

                        // an empty content is not marked separately
                        if (node.rightChild_.type_ == 0)
                        {
                            node.rightChild_.isError_ = false;
                            --syntaxErrorCount_;
                        }
                    }
                }
                else
                {
                    // right bracket with its contents on the left

                    doLayoutNode(node.leftChild_, sizeRatio);

                    node.width_ = node.leftChild_.width_
                        + pad(node.leftPad_, node.font_)
                        + padLeft;
                    node.ascent_ = node.leftChild_.ascent_ + lineThickness;
                    node.descent_ = node.leftChild_.descent_ + lineThickness;

                    // an unmatched bracket is an error
                    node.isError_ = true;
                    ++syntaxErrorCount_;
                }
            }
            break;
        }
    }

    /**
     * Records y0 for doPaintNode, which reads it from the field; in ellipsis mode only the root's
     * "..." is drawn at x0_.
     */
    public void doPaint(Graphics graphics, int y0)
    {
        y0_ = y0;
        Node root = root_;

        if (isEllipsis_)
            graphics.drawString(root.text_, root.font_, x0_, y0);
        else
            doPaintNode(root, graphics, 0, 0);
    }

    /**
     * Draws a rectangle around the tile from four bars; the calls pass x, y, width and height.
     * When the root holds a leading "=", the box starts where the right operand starts: a 30-pixel
     * "=" part moves the box 30 pixels right and makes it 30 shorter.
     */
    public void doPaintBox(Graphics graphics, int y0)
    {
        int lineWidth = style_.getBarThickness(fontIndex_, 1.0);
        int x = x0_;
        int toolLength = width_;
        Node node = root_.getRightChild();
        if (node != null && node.getType() == 24)
        {
            int charWidth = node.getRightChild().x_;
            x += charWidth;
            toolLength -= charWidth;
        }
        graphics.drawLine(
            x - lineWidth - 1,
            y0 - ascent_,
            toolLength + 2 * lineWidth + 2,
            lineWidth);
        graphics.drawLine(
            x - lineWidth - 1,
            y0 + descent_ - lineWidth,
            toolLength + 2 * lineWidth + 2,
            lineWidth);
        graphics.drawLine(
            x - lineWidth - 1,
            y0 - ascent_,
            lineWidth,
            ascent_ + descent_);
        graphics.drawLine(
            x + toolLength + 1,
            y0 - ascent_,
            lineWidth,
            ascent_ + descent_);
    }

    /**
     * Returns a point 32 pixels right of the tile's right edge.
     */
    public int getToolX()
    {
        return x0_ + width_ + 32;
    }

    /**
     * Paints one node and its subtree; x0 and y0 accumulate the parent offsets, so adding node.x_
     * and node.y_ first gives this node's origin relative to the tile.
     */
    private void doPaintNode(
        Node node,
        Graphics graphics,
        int x0,
        int y0)
    {
        x0 += node.x_;
        y0 += node.y_;

        int screenX = x0_ + x0;
        int screenY = y0_ + y0;

        // shift if necessary
        if (wrapper_ != null)
        {
            // The node's own glyphs start after its left child, so that x picks the wrap line, and
            // the whole node is moved by that line's origin.
            int childX = x0;
            if (node.leftChild_ != null)
                childX += node.leftChild_.width_;
            int lineNumber = wrapper_.getLineIndexFromX(childX);
            WrapLine line = wrapper_.getLine(lineNumber);
            screenX -= line.getX();
            screenY += line.getY();
        }

        // Error underlines cover only the faulty part: the span before the right child for "(" and
        // a leading "=", the span after the left child for ")", the operator area between operands
        // for types 12 and 15, and one bracket for type 26.
        if (node.isError_)
        {
            switch (node.type_)
            {
            case 0:
                graphics.drawErrorLine(
                    screenX - 4,
                    screenY + node.descent_ - 3,
                    node.width_ + 8);
                break;

            case 8:
            case 24:
                // emphasize only the part before the right child
                graphics.drawErrorLine(
                    screenX,
                    screenY + node.descent_ - 2,
                    node.width_ - node.rightChild_.width_);
                break;

            case 9:
                // emphasize only the part after the left child
                graphics.drawErrorLine(
                    screenX + node.leftChild_.width_,
                    screenY + node.descent_ - 2,
                    node.width_ - node.leftChild_.width_);
                break;

            case 12:
            case 15:
                // emphasize only the operator
                graphics.drawErrorLine(
                    screenX + node.leftChild_.width_,
                    screenY + node.descent_ - 2,
                    node.width_ - node.leftChild_.width_ - node.rightChild_.width_);
                break;

            case 26:
                if (node.rightChild_ != null)
                    // emphasize only left square bracket
                    graphics.drawErrorLine(
                        screenX - 4,
                        screenY + node.descent_ + 1,
                        8 + 5 * node.paintParam_);
                else
                    // emphasize only right square bracket
                    graphics.drawErrorLine(
                        screenX + node.width_ - 5 * node.paintParam_ - 4,
                        screenY + node.descent_ + 1,
                        8 + 5 * node.paintParam_);
                break;

            default:
                graphics.drawErrorLine(
                    screenX, screenY + node.descent_ - 2, node.width_);
                break;
            }
        }

        // Children are painted in order, left child, own glyphs, right child, each adding its own
        // offset.
        if (node.leftChild_ != null)
        {
            doPaintNode(node.leftChild_, graphics, x0, y0);
        }

        switch (node.type_)
        {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 16:
        case 23:
            {
                String shownText;

                // In layout, sfont_ is set for text nodes carrying the 8710 prefix; the prefix is
                // drawn at the left edge and the rest after paintParam_.
                if (node.sfont_ != null)
                {
                    graphics.drawString(
                        StringUtils.charToString(8710),
                        node.sfont_,
                        screenX,
                        screenY);
                    shownText = StringUtils.substrToEnd(
                        node.text_, 1);
                }
                else
                    shownText = node.text_;

                // a script E is drawn as an epsilon
                if (shownText.length() == 1
                 && StringUtils.getChar(shownText, 0) == 8496)
                {
                    shownText = StringUtils.charToString(949);
                }

                graphics.drawString(
                    shownText, node.font_, screenX + node.paintParam_, screenY);
            }
            break;

        case 8:
            // A matched pair draws "(" with the ")" node's scaled font and shift so both
            // parentheses are the same size.
            if (node.rightChild_.type_ == 9)
            {
                graphics.drawString(
                    "(", node.rightChild_.sfont_, screenX, screenY + node.rightChild_.paintParam_);
            }
            else
                graphics.drawString("(", node.sfont_, screenX, screenY + node.paintParam_);
            break;

        case 9:
            graphics.drawString(
                ")",
                node.sfont_,
                screenX + node.leftChild_.width_ + pad(node.leftPad_, node.font_),
                screenY + node.paintParam_);
            break;

        case 12:
        case 13:
        case 14:
        case 15:
        case 24:
        case 25:
            graphics.drawString(
                node.text_,
                node.font_,
                screenX + node.paintParam_,
                screenY);
            break;

        case 18:
            // The bar's top is the numerator's bottom plus one thickness, which equals the midline
            // set in layout.
            graphics.drawLine(
                screenX + 2,
                screenY + node.leftChild_.y_ + node.leftChild_.descent_ + node.paintParam_,
                node.width_ - 4,
                node.paintParam_);
            break;

        case 19:
            {
                graphics.drawString(node.text_, node.sfont_, screenX, screenY + node.paintParam_);

                // Layout set the ascent to content ascent plus three bar thicknesses, so one third
                // of the difference is one thickness.
                int totalHeight = node.ascent_ - node.rightChild_.ascent_;

                totalHeight /= 3;

                // The overbar starts at the radical's right edge, where the content begins before
                // its pad.
                int lineWidth = node.rightChild_.x_ - pad(node.rightPad_, node.font_);

                graphics.drawLine(
                    screenX + lineWidth - 1,
                    screenY - node.ascent_ + totalHeight,
                    node.width_ - lineWidth - 1,
                    totalHeight);
            }
            break;

        case 22:
            graphics.drawString(
                node.text_,
                node.font_,
                screenX + node.leftChild_.width_ + pad(node.leftPad_, node.font_) + 2,
                screenY);
            break;

        case 26:
            // Only the vertical stroke is drawn: at two tabs from the left for an opening bracket,
            // three tabs from the right for a closing one.
            if (node.rightChild_ != null)
            {
                graphics.drawLine(
                    screenX + 2 * node.paintParam_,
                    screenY - node.ascent_,
                    node.paintParam_,
                    node.ascent_ + node.descent_);
            }
            else
            {
                graphics.drawLine(
                    screenX + node.width_ - 3 * node.paintParam_,
                    screenY - node.ascent_,
                    node.paintParam_,
                    node.ascent_ + node.descent_);
            }
            break;
        }

        if (node.rightChild_ != null)
        {
            doPaintNode(node.rightChild_, graphics, x0, y0);
        }
    }

    /**
     * Returns the caret for pos with x relative to the screen (x0_ added) and y relative to the
     * baseline. The ellipsis case spreads positions across "...". With a wrapper, the line is
     * chosen by the unwrapped x and the caret moves with that line. getSelectionArea releases the
     * returned object after use.
     */
    public CaretLocation getCaretLocation(int pos)
    {
        CaretLocation location = new CaretLocation();

        Node node = root_;

        if (isEllipsis_)
        {
            location.x_ = getEllipsisX(node, pos);
            location.y_ = -node.font_.getAscent();
            location.height_ = node.font_.getAscent() + node.font_.getDescent();
        }
        else
            getNodeCaretLocation(node, pos, location);

        if (wrapper_ != null)
        {
            int lineNumber = wrapper_.getLineIndexFromX(location.x_);
            WrapLine line = wrapper_.getLine(lineNumber);
            location.x_ -= line.getX();
            location.y_ += line.getY();
        }

        location.x_ += x0_;

        return location;
    }

    /**
     * pos is relative to the parent, so node.pos_ is subtracted first. A position shared by both
     * children goes to the left child, and positions outside the children are placed by node type.
     * node.x_ and node.y_ are added at the end to bring the result back into the parent's
     * coordinates.
     */
    private void getNodeCaretLocation(
        Node node,
        int pos,
        CaretLocation location)
    {
        int nodePosition = pos - node.pos_;

        if (node.type_ == 17 && node.leftPad_ == 0
            && nodePosition == node.leftChild_.length_)
        {
            location.height_ = node.font_.getAscent() + node.font_.getDescent();
            // At the joint of an unpadded side-by-side pair, the caret is centred in the gap,
            // since the right child starts at width − right width.
            location.x_ = (node.leftChild_.width_ + node.width_ - node.rightChild_.width_)/2;
            location.y_ = -node.font_.getAscent();
        }
        else if (node.type_ == 19 && nodePosition == 1
            && node.rightPad_ == 0 && node.rightChild_.type_ == 0)
        {
            location.height_ = node.font_.getAscent() + node.font_.getDescent();
            location.x_ = node.rightChild_.x_ + node.rightChild_.width_/2;
            location.y_ = -node.font_.getAscent();
        }
        else if (node.leftChild_ != null
            && nodePosition >= node.leftChild_.pos_
            && nodePosition <= node.leftChild_.pos_ + node.leftChild_.length_)
        {
            getNodeCaretLocation(node.leftChild_, nodePosition, location);
        }
        else if (node.rightChild_ != null
            && nodePosition >= node.rightChild_.pos_
            && nodePosition <= node.rightChild_.pos_ + node.rightChild_.length_)
        {
            getNodeCaretLocation(node.rightChild_, nodePosition, location);
        }
        else
        {
            switch (node.type_)
            {
            case 0:
                {
                    getSpaceCaretLocation(
                        node.font_,
                        0,
                        0,
                        0,
                        nodePosition,
                        location);
                }
                break;

            case 1:
                if (nodePosition < node.rightChild_.pos_)
                    getSpaceCaretLocation(
                        node.font_,
                        0,
                        0,
                        0,
                        nodePosition,
                        location);
                else
                    getSpaceCaretLocation(
                        node.font_,
                        node.rightChild_.x_ + node.rightChild_.width_,
                        0,
                        node.rightChild_.pos_ + node.rightChild_.length_,
                        nodePosition,
                        location);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.y_ = -node.ascent_;
                    // Position 0 is the left edge and the last position is the right edge, italic
                    // extension included; inside, the prefix of that many characters is measured
                    // from paintParam_. With text "abc" and position 2 the caret is at paintParam_
                    // + width("ab").
                    if (nodePosition == 0)
                        location.x_ = 0;
                    else if (nodePosition == node.length_)
                        location.x_ = node.width_;
                    else
                    {
                        String shownText = node.text_;
                        int adjustedPosition = nodePosition;
                        // The 8710 prefix is drawn separately and already counted in paintParam_,
                        // so it is removed from the text and the position moves back one.
                        if (StringUtils.getChar(shownText, 0) == 8710)
                        {
                            shownText = StringUtils.substrToEnd(
                                shownText, 1);
                            --adjustedPosition;
                        }
                        location.x_ = node.paintParam_ + node.font_.getStringWidth(
                            StringUtils.substr(shownText, 0, adjustedPosition));
                    }
                }
                break;

            case 8:
                if (nodePosition == 0)
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.x_ = 0;
                    location.y_ = -node.ascent_;
                }
                else
                    getSpaceCaretLocation(
                        node.font_,
                        node.width_ - pad(node.rightPad_, node.font_) - node.rightChild_.width_,
                        0,
                        1,
                        nodePosition,
                        location);
                break;

            case 9:
                if (nodePosition == node.length_)
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.x_ = node.width_;
                    location.y_ = -node.ascent_;
                }
                else
                    getSpaceCaretLocation(
                        node.font_,
                        node.leftChild_.width_,
                        0,
                        node.leftChild_.length_,
                        nodePosition,
                        location);
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 25:
                {
                    // Up to the end of the left operand's pad, the caret moves through that pad
                    // run; past it, the caret moves through the pad run that ends where the right
                    // operand starts.
                    if (nodePosition <= node.leftChild_.pos_ + node.leftChild_.length_ + node.leftPad_)
                        getSpaceCaretLocation(
                            node.font_,
                            node.leftChild_.x_ + node.leftChild_.width_,
                            0,
                            node.leftChild_.length_,
                            nodePosition,
                            location);
                    else
                        getSpaceCaretLocation(
                            node.font_,
                            node.rightChild_.x_ - pad(node.rightPad_, node.font_),
                            0,
                            node.rightChild_.pos_ - node.rightPad_,
                            nodePosition,
                            location);
                }
                break;

            case 16:
            case 23:
            case 24:
                // Positions inside the node's own text are measured on the text; later ones fall
                // into the pad run before the right child.
                if (nodePosition <= node.text_.length())
                {
                    location.height_ = node.font_.getAscent() + node.font_.getDescent();
                    location.x_ = node.font_.getStringWidth(
                        StringUtils.substr(node.text_, 0, nodePosition));
                    location.y_ = -node.font_.getAscent();
                }
                else
                {
                    getSpaceCaretLocation(
                        node.font_,
                        node.width_ - pad(node.rightPad_, node.font_) - node.rightChild_.width_,
                        0,
                        node.text_.length(),
                        nodePosition,
                        location);
                }
                break;

            case 17:
                getSpaceCaretLocation(
                    node.font_,
                    node.leftChild_.width_,
                    0,
                    node.leftChild_.length_,
                    nodePosition,
                    location);
                break;

            // The fraction splits into its start, the numerator's group pad, the pad after the
            // numerator, the pad before the denominator, the pad after it and its end; each run
            // uses the small font and its part's y.
            case 18:
                if (nodePosition == 0)
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.x_ = 0;
                    location.y_ = -node.ascent_;
                }
                else if (nodePosition < node.leftChild_.pos_)
                    getSpaceCaretLocation(
                        node.sfont_,
                        node.leftChild_.x_ - pad(node.leftGroupPad_, node.sfont_),
                        node.leftChild_.y_,
                        1,
                        nodePosition,
                        location);

                else if (nodePosition <= node.leftChild_.pos_ + node.leftChild_.length_ + node.leftPad_)
                    getSpaceCaretLocation(
                        node.sfont_,
                        node.leftChild_.x_ + node.leftChild_.width_,
                        node.leftChild_.y_,
                        node.leftChild_.pos_ + node.leftChild_.length_,
                        nodePosition,
                        location);
                else if (nodePosition < node.rightChild_.pos_)
                    getSpaceCaretLocation(
                        node.sfont_,
                        node.rightChild_.x_ - pad(node.rightPad_, node.sfont_),
                        node.rightChild_.y_,
                        node.rightChild_.pos_ - node.rightPad_,
                        nodePosition,
                        location);
                else if (nodePosition < node.length_)
                    getSpaceCaretLocation(
                        node.sfont_,
                        node.rightChild_.x_ + node.rightChild_.width_,
                        node.rightChild_.y_,
                        node.rightChild_.pos_ + node.rightChild_.length_,
                        nodePosition,
                        location);
                else
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.x_ = node.width_;
                    location.y_ = -node.ascent_;
                }
                break;

            case 19:
                if (nodePosition == 0)
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.x_ = 0;
                    location.y_ = -node.ascent_;
                }
                else if (nodePosition == node.length_)
                {
                    location.height_ = node.ascent_ + node.descent_;
                    location.x_ = node.width_;
                    location.y_ = -node.ascent_;
                }
                else if (nodePosition < node.rightChild_.pos_)
                    getSpaceCaretLocation(
                        node.font_,
                        node.rightChild_.x_ - pad(node.rightPad_, node.font_),
                        0,
                        node.rightChild_.pos_ - node.rightPad_,
                        nodePosition,
                        location);
                else
                    getSpaceCaretLocation(
                        node.font_,
                        node.rightChild_.x_ + node.rightChild_.width_,
                        0,
                        node.rightChild_.pos_ + node.rightChild_.length_,
                        nodePosition,
                        location);
                break;

            case 20:
            case 21:
            case 22:
                // Up to the end of the base's pad the caret stays on the baseline with the base
                // font; later positions use the small font at the exponent's y, and the last
                // position returns to the baseline at the right edge.
                if (nodePosition <= node.leftChild_.length_ + node.leftPad_)
                    getSpaceCaretLocation(
                        node.font_,
                        node.leftChild_.width_,
                        0,
                        node.leftChild_.length_,
                        nodePosition,
                        location);
                else if (nodePosition < node.rightChild_.pos_)
                    getSpaceCaretLocation(
                        node.sfont_,
                        node.rightChild_.x_ - pad(node.rightPad_, node.sfont_),
                        node.rightChild_.y_,
                        node.leftChild_.length_ + node.leftPad_ + 1,
                        nodePosition,
                        location);
                else if (nodePosition < node.length_)
                    getSpaceCaretLocation(
                        node.sfont_,
                        node.rightChild_.x_ + node.rightChild_.width_,
                        node.rightChild_.y_,
                        node.rightChild_.pos_ + node.rightChild_.length_,
                        nodePosition,
                        location);
                else
                    getSpaceCaretLocation(
                        node.font_,
                        node.width_,
                        0,
                        node.length_,
                        nodePosition,
                        location);
                break;

            // Bracket positions use the full bracket height; the outer edge position sits at the
            // bracket edge and the others fall into the pad next to the content.
            case 26:
                {
                    location.y_ = -node.ascent_;
                    location.height_ = node.ascent_ + node.descent_;

                    if (node.rightChild_ != null)
                    {
                        if (nodePosition == 0)
                            location.x_ = 0;
                        else
                            getSpaceCaretLocation(
                                node.font_,
                                node.width_ - pad(node.rightPad_, node.font_) - node.rightChild_.width_,
                                0,
                                1,
                                nodePosition,
                                location);
                    }
                    else
                    {
                        if (nodePosition == node.length_)
                            location.x_ = node.width_;
                        else
                            getSpaceCaretLocation(
                                node.font_,
                                node.leftChild_.width_,
                                0,
                                node.leftChild_.length_,
                                nodePosition,
                                location);
                    }
                }
                break;
            }
        }

        location.x_ += node.x_;
        location.y_ += node.y_;
    }

    /**
     * Each position past pos0 is one pad unit right of x0, at baseline y0. Example: pad unit 8, x0
     * 50, pos0 3, pos 5 gives x 66.
     */
    private void getSpaceCaretLocation(
        Font font,
        int x0,
        int y0,
        int pos0,
        int pos,
        CaretLocation location)
    {
        location.height_ = font.getAscent() + font.getDescent();
        location.x_ = x0 + pad((pos - pos0), font);
        location.y_ = y0 - font.getAscent();
    }

    /**
     * An empty selection becomes a 2-pixel-wide box around the caret. Otherwise boxes are gathered
     * in tree coordinates, wrapped onto lines when a wrapper exists, and shifted by −x0_ and −y0.
     */
    public SelectionArea getSelectionArea(int y0, int pos0, int pos1)
    {
        SelectionArea selectionArea = new SelectionArea(this, y0);

        if (pos0 == pos1)
        {
            CaretLocation caretLocation = getCaretLocation(pos0);
            selectionArea.merge(
                caretLocation.x_ - 1,
                caretLocation.y_ + y0,
                caretLocation.height_);
            selectionArea.merge(
                caretLocation.x_ + 1,
                caretLocation.y_ + y0,
                caretLocation.height_);
            caretLocation.destroy();
        }
        else
        {
            Node node = root_;

            if (isEllipsis_)
            {
                int y = -node.font_.getAscent();
                int height = node.font_.getAscent() + node.font_.getDescent();
                // In ellipsis mode the selection spans the two ellipsis points, widened by one
                // pixel on each side.
                int x0 = getEllipsisX(node, pos0) - 1;
                int x1 = getEllipsisX(node, pos1) + 1;
                selectionArea.merge(x0, y, height);
                selectionArea.merge(x1, y, height);
            }
            else
            {
                // An empty expression still shows a selection one default width wide from the left
                // edge.
                if (node.getRightChild().getType() == 0)
                {
                    int y = -node.font_.getAscent();
                    int height = node.font_.getAscent() + node.font_.getDescent();
                    selectionArea.merge(0, y, height);
                    selectionArea.merge(node.font_.getDefaultWidth(), y, height);
                }
                else
                    getNodeSelectionArea(node, pos0, pos1, selectionArea);
            }

            if (wrapper_ != null)
                selectionArea.wrap(wrapper_);

            selectionArea.shift(-x0_, -y0);
        }
        return selectionArea;
    }

    /**
     * pos0 and pos1 are relative to the parent; they are clipped to this node's range, and an
     * empty result stops here. Example: node at 4 of length 6 and selection 2..7 gives 0..3. The
     * area is shifted into the node's coordinates so every merge below uses local x and y, then
     * shifted back.
     */
    private void getNodeSelectionArea(
        Node node,
        int pos0,
        int pos1,
        SelectionArea selectionArea)
    {
        pos0 = IntUtils.clip(0, pos0 - node.pos_, node.length_);
        pos1 = IntUtils.clip(0, pos1 - node.pos_, node.length_);

        // Returning before the shift keeps the shift and its reversal at the end paired.
        if (pos0 >= pos1)
            return;

        // get true position of node and shift
        selectionArea.shift(node.x_, node.y_);

        // do any children
        if (node.leftChild_ != null)
        {
            getNodeSelectionArea(node.leftChild_, pos0, pos1, selectionArea);
        }
        if (node.rightChild_ != null)
        {
            getNodeSelectionArea(node.rightChild_, pos0, pos1, selectionArea);
        }

        // do any padding
        switch (node.type_)
        {
        case 0:
            getSpaceSelectionArea(
                node.font_,
                0,
                0,
                0,
                node.leftPad_,
                pos0,
                pos1,
                selectionArea);
            break;

        case 1:
            getSpaceSelectionArea(
                node.font_,
                0,
                0,
                0,
                node.leftPad_,
                pos0,
                pos1,
                selectionArea);
            getNodeSelectionArea(node.rightChild_, pos0, pos1, selectionArea);
            getSpaceSelectionArea(
                node.font_,
                node.rightChild_.x_ + node.rightChild_.width_,
                0,
                node.leftPad_ + node.rightChild_.length_,
                node.width_,
                pos0,
                pos1,
                selectionArea);
            break;

        case 3:
        case 6:
            {
                // A node whose text carries the 8710 prefix has sfont_ set, and the measured
                // substring then starts after that first character.
                int distance0 = node.sfont_ != null ? 1 : 0;
                int x0, x1;

                if (pos0 == 0)
                    x0 = 0;
                else
                    x0 = node.paintParam_ + node.font_.getStringWidth(
                        StringUtils.substr(node.text_, distance0, pos0));

                if (pos1 == node.text_.length())
                    x1 = node.width_;
                else
                    x1 = node.paintParam_
                        + node.font_.getStringWidth(
                        StringUtils.substr(node.text_, distance0, pos1));

                int y = -node.ascent_;
                int height = node.ascent_ + node.descent_;

                selectionArea.merge(x0, y, height);
                selectionArea.merge(x1, y, height);
            }
            break;

        case 4:
        case 5:
        case 7:
            {
                int y = -node.ascent_;
                int height = node.ascent_ + node.descent_;

                int x0 = node.font_.getStringWidth(
                    StringUtils.substr(node.text_, 0, pos0));
                int x1 = node.font_.getStringWidth(
                    StringUtils.substr(node.text_, 0, pos1));

                selectionArea.merge(x0, y, height);
                selectionArea.merge(x1, y, height);
            }
            break;

        case 8:
            {
                // The "(" part of the node runs from 0 to the start of its right pad; it is
                // selected when the selection starts at the node's start.
                int x = node.width_ - node.rightChild_.width_ - pad(node.rightPad_, node.font_);

                if (pos0 == 0)
                {
                    selectionArea.merge(0, -node.ascent_, node.ascent_ + node.descent_);
                    selectionArea.merge(x, -node.ascent_, node.ascent_ + node.descent_);
                }
                getSpaceSelectionArea(
                    node.font_,
                    x,
                    0,
                    1,
                    node.rightPad_,
                    pos0,
                    pos1,
                    selectionArea);
            }
            break;

        case 9:
            {
                int x = node.width_ - node.leftChild_.width_ - pad(node.leftPad_, node.font_);
                getSpaceSelectionArea(
                    node.font_,
                    node.leftChild_.width_,
                    0,
                    node.leftChild_.length_,
                    node.leftPad_,
                    pos0,
                    pos1,
                    selectionArea);

                // The ")" part is added only when the selection reaches the node's end.
                if (pos1 == node.length_)
                {
                    selectionArea.merge(
                        node.width_ - x,
                        -node.ascent_,
                        node.ascent_ + node.descent_);
                    selectionArea.merge(
                        node.width_,
                        -node.ascent_,
                        node.ascent_ + node.descent_);
                }
            }
            break;

        case 12:
        case 13:
        case 14:
        case 15:
        case 25:
            getSpaceSelectionArea(
                node.font_,
                node.leftChild_.x_ + node.leftChild_.width_,
                0,
                node.leftChild_.length_,
                node.leftPad_,
                pos0,
                pos1,
                selectionArea);

            getSpaceSelectionArea(
                node.font_,
                node.rightChild_.x_ - pad(node.rightPad_, node.font_),
                0,
                node.leftChild_.length_ + node.leftPad_ + 1,
                node.rightPad_,
                pos0,
                pos1,
                selectionArea);
            // The operator glyph counts as the single position after the left pad; when the
            // selection covers it, the area between the two pad runs is added.
            if (pos0 <= node.leftChild_.length_ + node.leftPad_
             && pos1 > node.leftChild_.length_ + node.leftPad_)
            {
                int y = -node.font_.getAscent();
                int height = node.font_.getAscent() + node.font_.getDescent();
                selectionArea.merge(
                    node.leftChild_.width_ + pad(node.leftPad_, node.font_),
                    y, height);
                selectionArea.merge(
                    node.width_ - node.rightChild_.width_ - pad(node.rightPad_, node.font_),
                    y, height);
            }
            break;

        case 16:
        case 23:
            {
                int pos0_ = IntUtils.clip(0, pos0, node.text_.length());
                int pos1_ = IntUtils.clip(0, pos1, node.text_.length());
                if (pos0_ < pos1_)
                {
                    int x0 = node.font_.getStringWidth(
                        StringUtils.substr(node.text_, 0, pos0_));
                    int x1 = node.font_.getStringWidth(
                        StringUtils.substr(node.text_, 0, pos1_));

                    int y = -node.font_.getAscent();
                    int height = node.font_.getAscent() + node.font_.getDescent();

                    selectionArea.merge(x0, y, height);
                    selectionArea.merge(x1, y, height);
                }

                getSpaceSelectionArea(
                        node.font_,
                        node.rightChild_.x_ - pad(node.rightPad_, node.font_),
                        0,
                        node.text_.length(),
                        node.rightPad_,
                        pos0,
                        pos1,
                        selectionArea);
            }
            break;

        case 17:
            getSpaceSelectionArea(
                node.font_,
                node.leftChild_.width_,
                0,
                node.leftChild_.length_,
                node.leftPad_,
                pos0,
                pos1,
                selectionArea);
            break;

        case 18:
            getSpaceSelectionArea(
                node.sfont_,
                node.leftChild_.x_ - pad(node.leftGroupPad_, node.sfont_),
                node.leftChild_.y_,
                1,
                node.leftGroupPad_,
                pos0,
                pos1,
                selectionArea);
            getSpaceSelectionArea(
                node.sfont_,
                node.leftChild_.x_ + node.leftChild_.width_,
                node.leftChild_.y_,
                node.leftChild_.pos_ + node.leftChild_.length_,
                node.leftPad_,
                pos0,
                pos1,
                selectionArea);
            getSpaceSelectionArea(
                node.sfont_,
                node.rightChild_.x_ - pad(node.rightPad_, node.sfont_),
                node.rightChild_.y_,
                node.leftChild_.pos_ + node.leftChild_.length_ + node.leftPad_ + 1,
                node.rightPad_,
                pos0,
                pos1,
                selectionArea);
            getSpaceSelectionArea(
                node.sfont_,
                node.rightChild_.x_ + node.rightChild_.width_,
                node.rightChild_.y_,
                node.length_ - 1 - node.rightGroupPad_,
                node.rightGroupPad_,
                pos0,
                pos1,
                selectionArea);
            // A selection covering the whole fraction adds its full height at both edges, so the
            // bar and margins are covered.
            if (pos0 == 0 && pos1 == node.length_)
            {
                selectionArea.merge(
                    0,
                    -node.ascent_,
                    node.ascent_ + node.descent_);
                selectionArea.merge(
                    node.width_,
                    -node.ascent_,
                    node.ascent_ + node.descent_);
            }
            break;

        case 19:
            {
                int x = node.rightChild_.x_ - pad(node.rightPad_, node.font_);

                if (pos0 == 0)
                {
                    selectionArea.merge(0, -node.ascent_, node.ascent_ + node.descent_);
                    selectionArea.merge(x, -node.ascent_, node.ascent_ + node.descent_);
                }
                if (pos1 == node.length_)
                {
                    selectionArea.merge(node.width_, -node.ascent_, node.ascent_ + node.descent_);
                }
                getSpaceSelectionArea(
                    node.font_,
                    x,
                    0,
                    1,
                    node.rightPad_,
                    pos0,
                    pos1,
                    selectionArea);
                getSpaceSelectionArea(
                    node.font_,
                    node.rightChild_.x_ + node.rightChild_.width_,
                    0,
                    node.rightChild_.pos_ + node.rightChild_.length_,
                    node.rightGroupPad_,
                    pos0,
                    pos1,
                    selectionArea);
            }
            break;

        case 20:
        case 21:
        case 22:
            getSpaceSelectionArea(
                node.font_,
                node.leftChild_.x_ + node.leftChild_.width_,
                0,
                node.leftChild_.pos_ + node.leftChild_.length_,
                node.leftPad_,
                pos0,
                pos1,
                selectionArea);

            // When the selection starts right after the base's pad, an edge at that point is added
            // at base height so the area joins the raised or lowered part.
            if (pos0 == node.leftChild_.pos_ + node.leftChild_.length_ + node.leftPad_)
            {
                selectionArea.merge(
                    node.leftChild_.x_ + node.leftChild_.width_ + pad(node.leftPad_, node.font_),
                    -node.font_.getAscent(),
                    node.font_.getAscent() + node.font_.getDescent());
            }
            getSpaceSelectionArea(
                node.sfont_,
                node.rightChild_.x_ - pad(node.rightPad_, node.sfont_),
                node.rightChild_.y_,
                node.rightChild_.pos_ - node.rightPad_,
                node.rightPad_,
                pos0,
                pos1,
                selectionArea);

            getSpaceSelectionArea(
                node.sfont_,
                node.rightChild_.x_ + node.rightChild_.width_,
                node.rightChild_.y_,
                node.rightChild_.pos_ + node.rightChild_.length_,
                node.rightGroupPad_,
                pos0,
                pos1,
                selectionArea);

            if (pos1 == node.length_)
            {
                selectionArea.merge(
                    node.width_,
                    -node.font_.getAscent(),
                    node.font_.getAscent() + node.font_.getDescent());
            }
            break;

        case 24:
            getSpaceSelectionArea(
                node.font_,
                node.rightChild_.x_ - pad(node.rightPad_, node.font_),
                0,
                node.leftPad_ + 1,
                node.rightPad_,
                pos0,
                pos1,
                selectionArea);

            if (pos0 <= node.leftPad_ && pos1 > node.leftPad_)
            {
                int y = -node.font_.getAscent();
                int height = node.font_.getAscent() + node.font_.getDescent();
                selectionArea.merge(
                    pad(node.leftPad_, node.font_), y, height);
                selectionArea.merge(
                    node.width_ - node.rightChild_.width_ - pad(node.rightPad_, node.font_), y, height);
            }
            break;

        case 26:
            {
                if (node.rightChild_ != null)
                {
                    int x = node.width_ - node.rightChild_.width_
                     - pad(node.rightPad_, node.font_);

                    if (pos0 == 0)
                    {
                        selectionArea.merge(0, -node.ascent_, node.ascent_ + node.descent_);
                        selectionArea.merge(x, -node.ascent_, node.ascent_ + node.descent_);
                    }
                    getSpaceSelectionArea(
                        node.font_,
                        x,
                        0,
                        1,
                        node.rightPad_,
                        pos0,
                        pos1,
                        selectionArea);
                }
                else
                {
                    int x = node.width_ - node.leftChild_.width_
                     - pad(node.leftPad_, node.font_);
                    getSpaceSelectionArea(
                        node.font_,
                        node.leftChild_.width_,
                        0,
                        node.leftChild_.length_,
                        node.leftPad_,
                        pos0,
                        pos1,
                        selectionArea);

                    if (pos1 == node.length_)
                    {
                        selectionArea.merge(
                            node.width_ - x,
                            -node.ascent_,
                            node.ascent_ + node.descent_);
                        selectionArea.merge(
                            node.width_,
                            -node.ascent_,
                            node.ascent_ + node.descent_);
                    }
                }
            }
            break;
        }

        // Restores the parent's coordinates; every path that passed the shift above reaches this
        // line.
        selectionArea.shift(-node.x_, -node.y_);
    }

    /**
     * Covers the pad run of padLength positions starting at pos0 at x0, baseline y0. The selection
     * is clipped to the run: pos0 3, padLength 2 and selection 0..4 give 3..4, spanning x0 to x0 +
     * one pad.
     */
    private void getSpaceSelectionArea(
        Font font,
        int x0,
        int y0,
        int pos0,
        int padLength,
        int pos0_,
        int pos1_,
        SelectionArea selectionArea)
    {
        pos0_ = IntUtils.clip(pos0, pos0_, pos0 + padLength);
        pos1_ = IntUtils.clip(pos0, pos1_, pos0 + padLength);

        if (pos0_ >= pos1_)
            return;

        selectionArea.merge(
            x0 + pad(pos0_ - pos0, font),
            y0 - font.getAscent(),
            font.getAscent() + font.getDescent());

        selectionArea.merge(
            x0 + pad((pos1_ - pos0), font),
            y0 - font.getAscent(),
            font.getAscent() + font.getDescent());
    }

    /**
     * Replaces the root's font with one at scale 1.0 whatever scale was tried, and sets its text
     * to "..."; the rest of the tree stays but is no longer painted.
     */
    private void doEllipsis()
    {
        isEllipsis_ = true;
        Node ellipsisNode = root_;
        ellipsisNode.font_.destroy();
        ellipsisNode.font_ = Font.getPlatformInstance(
            fontIndex_, false, 1.0, style_);
        ellipsisNode.text_ = ELLIPSIS;
        ellipsisNode.width_ = ellipsisNode.font_.getStringWidth(ellipsisNode.text_);
        ellipsisNode.ascent_ = ellipsisNode.font_.getAscent();
        ellipsisNode.descent_ = ellipsisNode.font_.getDescent();
        width_ = ellipsisNode.width_;
    }

    /**
     * Positions 0 and length map to the edges; inner ones spread from 1/6 to 5/6 of the width.
     * Example: width 30, length 8, pos 4: 30 × (1 + 4 × 3 / 6) / 6 = 15; pos 1 gives 5 and pos 7
     * gives 25.
     */
    private int getEllipsisX(
        Node node,
        int pos)
    {
        if (pos == 0)
            return 0;

        if (pos == node.length_)
            return node.width_;

        // break ellipsis into 6 parts
        // first part is pos 0+0 for width of one dot
        // next 5 parts are pos 1+, pos 2+, etc
        // for each needed width of three dots

        return (int)(node.width_ * (1 + 4.0f * (pos - 1) / (node.length_ - 2)) / 6);
    }

    /**
     * Converts a point to a position; direction −1 or 1 makes text nodes and subscripts answer
     * their start or end, and any other value the nearest boundary. In ellipsis mode, length 10,
     * width 30 and shownX 15 give 5.
     */
    public int xyToPos(
        int x,
        int y,
        int direction)
    {
        Node node = root_;

        int shownX = x - x0_;

        if (isEllipsis_)
            return IntUtils.clip(0, node.length_ * shownX / node.width_, node.length_);

        if (wrapper_ != null)
        {
            int lineNumber = wrapper_.getLineIndexFromY(y);
            WrapLine line = wrapper_.getLine(lineNumber);
            int wrapWidth = line.getWidth();
            // Every line but the last loses the trailing space width, so clicks past a line's end
            // stay on that line; the line's x then turns the point into unwrapped coordinates.
            if (lineNumber < wrapper_.getLineCount() - 1)
                wrapWidth -= wrapper_.getSpaceWidth();
            shownX = IntUtils.clip(0, shownX, wrapWidth) + line.getX();
            y -= line.getY();
        }

        return xyToNodePos(node, shownX, y, direction);
    }

    /**
     * x and y are relative to this node's origin, and the result is a position from this node's
     * start; a child's answer gets the child's pos_ added. Points between parts are split at the
     * middle of the gap, snapping to the nearer side.
     */
    private int xyToNodePos(
        Node node,
        int x,
        int y,
        int direction)
    {
        int position = 0;

        switch (node.type_)
        {
        case 0:
            position = xToSpacePos(node.font_, x, node.length_);
            break;

        case 1:
            if (x < node.rightChild_.x_)
                position = xToSpacePos(node.font_, x, node.leftPad_);
            else if (x > node.rightChild_.x_ + node.rightChild_.width_)
                position = xToSpacePos(node.font_, x - (node.rightChild_.x_ + node.rightChild_.width_),
                    node.rightPad_) + node.length_ - node.rightPad_;
            else
                position = xyToNodePos(
                    node.rightChild_, x - node.rightChild_.x_, y, direction)
                    + node.leftPad_;
            break;

        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        {
            switch (direction)
            {
            default:
                position = xToTextPos(node.text_, node.length_, node.font_, node.width_, x);
                break;

            case -1:
                position = 0;
                break;

            case 1:
                position = node.length_;
                break;
            }
        }
        break;

        case 8:
        case 16:
        case 24:
            // Right of the content start, the child decides; left of half the width before the
            // pad, the node's start wins; in between the pad run is used, offset by 1 for the
            // opening glyph.
            if (x >= node.rightChild_.x_)
                position = xyToNodePos(
                    node.rightChild_, x - node.rightChild_.x_, y, direction)
                    + node.rightChild_.pos_;
            else if (x < (node.rightChild_.x_ - pad(node.rightPad_, node.font_)) / 2)
                position = 0;
            else
                position = xToSpacePos(node.font_, x - (node.rightChild_.x_
                    - pad(node.rightPad_, node.font_)), node.rightPad_) + 1;
            break;

        case 9:
            if (x < node.leftChild_.width_)
                position = xyToNodePos(node.leftChild_, x, y, direction);
            else if (x > (node.width_ + node.leftChild_.width_ + pad(node.leftPad_, node.font_)) / 2)
                position = node.length_;
            else
                position = xToSpacePos(node.font_, x - node.leftChild_.width_,
                    node.leftPad_) + node.leftChild_.length_;
            break;

        case 12:
        case 13:
        case 14:
        case 15:
        case 17:
        case 25:
            if (x < node.leftChild_.width_)
                position = xyToNodePos(node.leftChild_, x, y, direction);
            else if (x > node.rightChild_.x_)
                position = xyToNodePos(
                    node.rightChild_, x - node.rightChild_.x_, y, direction)
                    + node.rightChild_.pos_;
            else if (x < (node.leftChild_.width_
                + pad(node.leftPad_, node.font_)
                + node.rightChild_.x_ - pad(node.rightPad_, node.font_)) / 2)
                position = xToSpacePos(
                    node.font_,
                    x - node.leftChild_.width_,
                    node.leftPad_) + node.leftChild_.length_;
            else
                position = xToSpacePos(
                    node.font_,
                    x - (node.rightChild_.x_ - pad(node.rightPad_, node.font_)),
                    node.rightPad_) + node.rightChild_.pos_ - node.rightPad_;
            break;

        case 18:
            // The 2-pixel margins map to the fraction's start and end. Points above the
            // numerator's bottom line go to the numerator, others to the denominator.
            if (x <= 1)
                position = 0;
            else if (x >= node.width_ - 1)
                position = node.length_;
            else
            {
                if (y < node.leftChild_.y_ + node.leftChild_.descent_)
                {
                    if (x < node.leftChild_.x_)
                        position = 1 + xToSpacePos(node.font_, x
                            - (node.leftChild_.x_ - pad(node.leftGroupPad_, node.font_)),
                            node.leftGroupPad_);
                    else if (x > node.leftChild_.x_ + node.leftChild_.width_)
                        position = xToSpacePos(node.font_, x
                            - (node.leftChild_.x_ + node.leftChild_.width_),
                            node.leftPad_) + node.leftChild_.pos_ + node.leftChild_.length_;
                    else
                        position = xyToNodePos(
                            node.leftChild_,
                            x - node.leftChild_.x_,
                            y - node.leftChild_.y_,
                            direction) + node.leftChild_.pos_;
                }
                else
                {
                    if (x > node.rightChild_.x_ + node.rightChild_.width_)
                        position = xToSpacePos(node.font_, x
                            - (node.rightChild_.x_ + node.rightChild_.width_),
                            node.rightGroupPad_) + node.rightChild_.pos_ + node.rightChild_.length_;
                    else if (x < node.rightChild_.x_)
                        position = xToSpacePos(node.font_, x
                            - (node.rightChild_.x_ - pad(node.rightPad_, node.font_)),
                            node.rightPad_) + node.rightChild_.pos_ - node.rightPad_;
                    else
                        position = xyToNodePos(
                            node.rightChild_,
                            x - node.rightChild_.x_,
                            y - node.rightChild_.y_,
                            direction) + node.rightChild_.pos_;
                }
            }
            break;

        case 19:
            if (x >= node.width_ - 1)
                position = node.length_;
            else if (x >= node.rightChild_.x_ + node.rightChild_.width_)
                position = xToSpacePos(node.font_, x
                    - (node.rightChild_.x_ + node.rightChild_.width_),
                    node.rightGroupPad_) + node.length_ - 1 - node.rightGroupPad_;
            else if (x >= node.rightChild_.x_)
                position = xyToNodePos(
                    node.rightChild_, x - node.rightChild_.x_, y, direction)
                    + node.rightChild_.pos_;
            else if (x >= (node.rightChild_.x_ - pad(node.rightPad_, node.font_)) / 2)
                position = xToSpacePos(node.font_, x - (node.rightChild_.x_
                    - pad(node.rightPad_, node.font_)), node.rightPad_) + 1;
            else
                position = 0;
            break;

        case 20:
        case 21:
        case 22:
            // For a subscript, a direction makes the whole node answer its start or end, so
            // vertical moves do not land inside it.
            if (node.type_ == 21)
            {
                if (direction == -1)
                    return 0;
                else if (direction == 1)
                    return node.length_;
            }

            if (x <= node.leftChild_.width_)
            {
                return xyToNodePos(node.leftChild_, x, y, direction);
            }
            else if (x <= node.leftChild_.width_ + pad(node.leftPad_, node.font_) + 1)
                position = xToSpacePos(
                    node.font_,
                    x - node.leftChild_.width_,
                    node.leftPad_) + node.leftChild_.length_;
            else if (x < node.rightChild_.x_)
                position = xToSpacePos(
                    node.font_,
                    x - (node.rightChild_.x_ - pad(node.rightPad_, node.font_)),
                    node.rightPad_) + node.rightChild_.pos_ - node.rightPad_;
            else if (x < node.width_ - 1)
                position = xyToNodePos(
                    node.rightChild_,
                    x - node.rightChild_.x_,
                    y - node.rightChild_.y_,
                    direction) + node.rightChild_.pos_;
            else
            {
                position = node.length_;
            }
            break;

        case 23:
            if (x >= node.rightChild_.x_)
                position = xyToNodePos(
                    node.rightChild_, x - node.rightChild_.x_, y, direction)
                    + node.rightChild_.pos_;
            else if (x >= node.rightChild_.x_ - pad(node.rightPad_, node.font_))
                position = xToSpacePos(
                    node.font_,
                    x - (node.rightChild_.x_ - pad(node.rightPad_, node.font_)),
                    node.rightPad_) + node.length_ - node.rightChild_.length_ - node.rightPad_;
            else
                position = xToTextPos(
                    node.text_,
                    node.length_ - node.rightChild_.length_ - node.rightPad_,
                    node.font_,
                    node.width_ - node.rightChild_.width_ - pad(node.rightPad_, node.font_),
                    x);
            break;

        case 26:
            if (node.rightChild_ != null)
            {
                if (x >= node.rightChild_.x_)
                    position = xyToNodePos(
                        node.rightChild_, x - node.rightChild_.x_, y, direction)
                        + node.rightChild_.pos_;
                else if (x < (node.rightChild_.x_ - pad(node.rightPad_, node.font_)) / 2)
                    position = 0;
                else
                    position = xToSpacePos(
                        node.font_,
                        x - (node.rightChild_.x_ - pad(node.rightPad_, node.font_)),
                        node.rightPad_) + 1;
            }
            else
            {
                if (x < node.leftChild_.width_)
                    position = xyToNodePos(node.leftChild_, x, y, direction);
                else if (x > (node.width_ + node.leftChild_.width_ + pad(node.leftPad_, node.font_)) / 2)
                    position = node.length_;
                else
                    position = xToSpacePos(
                        node.font_,
                        x - node.leftChild_.width_,
                        node.leftPad_) + node.leftChild_.length_;
            }
            break;

        default:
            break;
        }

        return position;
    }

    /**
     * Binary search for the last prefix narrower than x, then rounding to the nearer side.
     * Example: "abcd" at 10 pixels each and x = 23: prefixes 20 and 30 bracket it, and 3 < 5 gives
     * 2; x = 26 gives 3.
     */
    private int xToTextPos(
        String text,
        int length,
        Font font,
        int textWidth,
        int x)
    {
        int minIndex = 0;
        int maxIndex = length;
        int minX = 0;
        int maxX = textWidth;
        while (maxIndex - minIndex > 1)
        {
            int index = minIndex + (maxIndex - minIndex) / 2;

            int lineWidth = font.getStringWidth(StringUtils.substr(text, 0, index));
            if (lineWidth < x)
            {
                minIndex = index;
                minX = lineWidth;
            }
            else
            {
                maxIndex = index;
                maxX = lineWidth;
            }
        }
        return x - minX > (maxX - minX) / 2 ? maxIndex : minIndex;
    }

    /**
     * Moves one position left. A child takes over when the position is inside it but not at its
     * start, and from the denominator's start a fraction jumps to its own start.
     */
    public int goLeft(
        int pos)
    {
        return goLeftNode(root_, pos);
    }

    private int goLeftNode(
        Node node,
        int pos)
    {
        int x;
        int nodePosition = pos - node.pos_;

        if (node.leftChild_ != null
            && (nodePosition > node.leftChild_.pos_)
            && (nodePosition <= node.leftChild_.pos_ + node.leftChild_.length_))
        {
            x = goLeftNode(node.leftChild_, nodePosition);
            return node.pos_ + x;
        }

        if (node.rightChild_ != null
            && (nodePosition > node.rightChild_.pos_)
            && (nodePosition <= node.rightChild_.pos_ + node.rightChild_.length_))
        {
            x = goLeftNode(node.rightChild_, nodePosition);
            return node.pos_ + x;
        }

        if (node.type_ == 18 &&
            nodePosition == node.rightChild_.pos_)
        {
            return node.pos_;
        }

        return node.pos_ + nodePosition - 1;
    }

    public int goRight(
        int pos)
    {
        return goRightNode(root_, pos);
    }

    /**
     * Mirrors goLeftNode. A fraction jumps from just before its denominator to its end: with pos_
     * 0, length 9 and the denominator at 5, position 4 goes to 9.
     */
    private int goRightNode(
        Node node,
        int pos)
    {
        int nodePosition = pos - node.pos_;
        int x;

        if (node.leftChild_ != null
            && (nodePosition >= node.leftChild_.pos_)
            && (nodePosition < node.leftChild_.pos_ + node.leftChild_.length_))
        {
            x = goRightNode(node.leftChild_, nodePosition);
            return node.pos_ + x;
        }

        if (node.rightChild_ != null
            && (nodePosition >= node.rightChild_.pos_)
            && (nodePosition < node.rightChild_.pos_ + node.rightChild_.length_))
        {
            x = goRightNode(node.rightChild_, nodePosition);
            return node.pos_ + x;
        }

        if (node.type_ == 18 &&
            nodePosition == node.rightChild_.pos_ - 1)
        {
            return node.pos_ + node.length_;
        }

        return node.pos_ + nodePosition + 1;
    }

    /**
     * Returns −1 at position 0. Otherwise it moves to the start of the enclosing exponent,
     * subscript or fraction part. Failing that, it goes to 0 without wrapping, or to the wrap
     * line's start when the caret is not already there, in which case the negative result is
     * returned.
     */
    public int goFarLeft(
        int pos)
    {
        if (pos == 0)
            return -1;

        int position = goFarLeftNode(root_, pos);

        if (position < 0)
        {
            if (wrapper_ == null)
                return 0;

            int lineNumber = wrapper_.getLineIndexFromPos(pos);
            WrapLine line = wrapper_.getLine(lineNumber);
            if (pos != line.pos_)
                return line.pos_;
        }

        return position;
    }

    /**
     * The right child is tried before the left, and only a positive child result is taken, because
     * 0 would be the child's own start, which the parent reports itself. For a fraction, the
     * numerator answers 1 and the denominator its start.
     */
    private int goFarLeftNode(
        Node node,
        int pos)
    {
        int childPosition;

        if (pos == 0)
            return -1;

        if (node.rightChild_ != null
            && (pos > node.rightChild_.pos_)
            && (pos <= node.rightChild_.pos_ + node.rightChild_.length_))
        {
            childPosition = goFarLeftNode(node.rightChild_, pos - node.rightChild_.pos_);
            if (childPosition > 0)
                return node.rightChild_.pos_ + childPosition;
        }

        if (node.leftChild_ != null
            && (pos > node.leftChild_.pos_)
            && (pos <= node.leftChild_.pos_ + node.leftChild_.length_))
        {
            childPosition = goFarLeftNode(node.leftChild_, pos - node.leftChild_.pos_);
            if (childPosition > 0)
                return node.leftChild_.pos_ + childPosition;
        }

        switch (node.type_)
        {
        case 20:
        case 21:
        case 22:
            if (pos > node.rightChild_.pos_
                && (pos <= node.rightChild_.pos_ + node.rightChild_.length_))
                return node.rightChild_.pos_;
            else
                return -1;

        case 18:
            if (pos > node.rightChild_.pos_
                && (pos <= node.rightChild_.pos_ + node.rightChild_.length_))
                return node.rightChild_.pos_;
            else  if (pos > node.leftChild_.pos_
                && (pos <= node.leftChild_.pos_ + node.leftChild_.length_))
                return 1;
            else
                return -1;
        }

        return -1;
    }

    /**
     * Returns −1 at the end. Otherwise it moves to the end of the enclosing exponent or fraction
     * part; failing that, to the text end without wrapping, or to the wrap line's end when the
     * caret is not already there.
     */
    public int goFarRight(
        int pos)
    {
        if (pos == root_.length_)
            return -1;

        int position = goFarRightNode(root_, pos);

        if (position < 0)
        {
            if (wrapper_ == null)
                return root_.length_;

            int lineNumber = wrapper_.getLineIndexFromPos(pos);
            WrapLine line = wrapper_.getLine(lineNumber);
            if (pos != line.pos_ + line.length_)
                return line.pos_ + line.length_;
        }

        return position;
    }

    private int goFarRightNode(
        Node node,
        int pos)
    {
        int childPosition;

        if (pos == node.length_)
            return -1;

        if (node.rightChild_ != null
            && (pos > node.rightChild_.pos_)
            && (pos <= node.rightChild_.pos_ + node.rightChild_.length_))
        {
            childPosition = goFarRightNode(node.rightChild_, pos - node.rightChild_.pos_);
            if (childPosition > 0)
                return node.rightChild_.pos_ + childPosition;
        }

        if (node.leftChild_ != null
            && (pos > node.leftChild_.pos_)
            && (pos <= node.leftChild_.pos_ + node.leftChild_.length_))
        {
            childPosition = goFarRightNode(node.leftChild_, pos - node.leftChild_.pos_);
            if (childPosition > 0)
                return node.leftChild_.pos_ + childPosition;
        }

        switch (node.type_)
        {
        case 20:
        case 21:
        case 22:
            if (pos >= node.rightChild_.pos_
                && (pos < node.rightChild_.pos_ + node.rightChild_.length_))
                return node.rightChild_.pos_ + node.rightChild_.length_;
            else
                return -1;

        // The denominator answers its end; the numerator answers leftChild_.length_ + 1.
        case 18:
            if (pos >= node.rightChild_.pos_
                && (pos < node.rightChild_.pos_ + node.rightChild_.length_))
                return node.rightChild_.pos_ + node.rightChild_.length_;
            else  if (pos >= node.leftChild_.pos_
                && (pos < node.leftChild_.pos_ + node.leftChild_.length_))
                return node.leftChild_.length_ + 1;
            else
                return -1;
        }

        return -1;
    }

    /**
     * Finds the position above the point, or −1 when there is none. With wrapping it tries the
     * line under y first, then the line above, converting x through each line's origin.
     */
    public int goUp(
        int x,
        int y)
    {
        // test for ellipsis
        if (isEllipsis_)
        {
            if (y < 0)
                return -1;
            else
                return xyToPos(x, 0, 0);
        }

        Node node = root_;

        if (wrapper_ == null)
            return goUpNode(node, x - x0_, y);

        int lineNumber = wrapper_.getLineIndexFromY(y);
        WrapLine line = wrapper_.getLine(lineNumber);
        int wrapWidth = line.width_;
        if (lineNumber < wrapper_.getLineCount() - 1)
            wrapWidth -= wrapper_.getSpaceWidth();
        int position = goUpNode(node, IntUtils.clip(0, x - x0_, wrapWidth) + line.x_, y - line.y_);

        if (position >= 0)
            return position;

        if (lineNumber == 0)
            return -1;

        line = wrapper_.getLine(lineNumber - 1);
        wrapWidth = line.width_;
        if (lineNumber - 1 < wrapper_.getLineCount() - 1)
            wrapWidth -= wrapper_.getSpaceWidth();
        return goUpNode(node, IntUtils.clip(0, x - x0_, wrapWidth) + line.x_, y - line.y_);
    }

    /**
     * A node is a candidate only when the point is below its top; it answers itself only when the
     * point is at or below its bottom, so the node lies above the point. Across a fraction's width
     * the denominator is tried before the numerator, so the nearer part wins.
     */
    private int goUpNode(
        Node node,
        int x,
        int y)
    {
        x -= node.x_;
        y -= node.y_;
        int boxy = -node.ascent_;

        if (y <= boxy)
            return -1;

        if (node.type_ == 18)
        {
            if (x >= 2 && x <= node.width_ - 2)
            {
                int position = goUpNode(node.rightChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
                position = goUpNode(node.leftChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
                return -1;
            }
        }
        else
        {
            if (node.leftChild_ != null
                && x >= node.leftChild_.x_
                && x <= node.leftChild_.x_ + node.leftChild_.width_
                && y > node.leftChild_.y_ - node.leftChild_.ascent_)
            {
                int position = goUpNode(node.leftChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
            }

            if (node.rightChild_ != null
                && x >= node.rightChild_.x_
                && x <= node.rightChild_.x_ + node.rightChild_.width_
                && y > node.rightChild_.y_ - node.rightChild_.ascent_)
            {
                int position = goUpNode(node.rightChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
            }
        }

        if (y >= node.descent_)
            return xyToNodePos(node, x, 0, 0) + node.pos_;

        return -1;
    }

    /**
     * Mirrors goUp: tries the line under y, then the next line, and returns −1 below the last
     * line.
     */
    public int goDown(
        int x,
        int y)
    {
        // test for ellipsis
        if (isEllipsis_)
        {
            if (y > 0)
                return -1;
            else
                return xyToPos(x, 0, 0);
        }

        Node node = root_;

        if (wrapper_ == null)
            return goDownNode(node, x - x0_, y);

        int lineNumber = wrapper_.getLineIndexFromY(y);
        WrapLine line = wrapper_.getLine(lineNumber);
        int wrapWidth = line.width_;
        if (lineNumber < wrapper_.getLineCount() - 1)
            wrapWidth -= wrapper_.getSpaceWidth();
        int position = goDownNode(node, IntUtils.clip(0, x - x0_, wrapWidth) + line.x_, y - line.y_);

        if (position >= 0)
            return position;

        if (lineNumber == wrapper_.getLineCount() - 1)
            return -1;

        line = wrapper_.getLine(lineNumber + 1);
        wrapWidth = line.width_;
        if (lineNumber + 1 < wrapper_.getLineCount() - 1)
            wrapWidth -= wrapper_.getSpaceWidth();
        return goDownNode(node, IntUtils.clip(0, x - x0_, wrapWidth) + line.x_, y - line.y_);
    }

    /**
     * A node answers itself only when the point is at or above its top. Inside a fraction the
     * numerator is tried before the denominator, and elsewhere the right child comes before the
     * left.
     */
    private int goDownNode(
        Node node,
        int x,
        int y)
    {
        x -= node.x_;
        y -= node.y_;
        int boxy = node.descent_;

        if (y >= boxy)
            return -1;

        if (node.type_ == 18)
        {
            if (x >= 2 && x <= node.width_ - 2)
            {
                int position = goDownNode(node.leftChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
                position = goDownNode(node.rightChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
                return -1;
            }
        }
        else
        {
            if (node.rightChild_ != null
                && x >= node.rightChild_.x_
                && x <= node.rightChild_.x_ + node.rightChild_.width_
                && y < node.rightChild_.y_ + node.rightChild_.descent_)
            {
                int position = goDownNode(node.rightChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
            }

            if (node.leftChild_ != null
                && x >= node.leftChild_.x_
                && x <= node.leftChild_.x_ + node.leftChild_.width_
                && y < node.leftChild_.y_ + node.leftChild_.descent_)
            {
                int position = goDownNode(node.leftChild_, x, y);
                if (position >= 0)
                    return position + node.pos_;
            }
        }

        if (y <= -node.ascent_)
            return xyToNodePos(node, x, 0, 0) + node.pos_;

        return -1;
    }

    /**
     * Moves to the start of the nearest text node or fraction that begins before pos, or to 0 when
     * none does. Example: with "ab" at 0, an operator at 2 and "cd" at 3, position 5 goes to 3 and
     * position 3 goes to 0.
     */
    public int goWordLeft(int pos)
    {
        int position = goWordLeftNode(root_, pos);

        if (position < 0)
            return 0;

        return position;
    }

    /**
     * A text node or fraction answers with its start; other nodes search their right child first,
     * then their left, if pos lies past the child's start.
     */
    private int goWordLeftNode(Node node, int pos)
    {
        switch (node.type_)
        {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 18:
            return node.pos_;

        default:
            {
                int nodePosition = pos - node.pos_;

                // the raised or lowered right child of these nodes is not searched
                switch (node.type_)
                {
                case 20:
                case 21:
                case 22:
                    break;

                default:
                    if (node.rightChild_ != null
                        && (nodePosition > node.rightChild_.pos_))
                    {
                        int childPosition = goWordLeftNode(node.rightChild_, nodePosition);
                        if (childPosition >= 0)
                            return node.pos_ + childPosition;
                    }
                    break;
                }

                if (node.leftChild_ != null
                    && (nodePosition > node.leftChild_.pos_))
                {
                    int childPosition = goWordLeftNode(node.leftChild_, nodePosition);
                    if (childPosition >= 0)
                        return node.pos_ + childPosition;
                }
            }
        }

        return -1;
    }

    /**
     * Moves to the next text node or fraction starting after pos; with none, returns one past the
     * root's length. In the example above, 0 goes to 3.
     */
    public int goWordRight(int pos)
    {
        int position = goWordRightNode(root_, pos);

        if (position < 0)
            return root_.length_ + 1;

        return position;
    }

    /**
     * A text node or fraction answers with its start only if that is after pos. Other nodes search
     * their left child before their right while pos lies before the child's end.
     */
    private int goWordRightNode(Node node, int pos)
    {
        switch (node.type_)
        {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 18:
            if (pos < node.pos_)
                return node.pos_;
            else
                return -1;

        default:
            {
                int nodePosition = pos - node.pos_;

                if (node.leftChild_ != null
                    && (nodePosition < node.leftChild_.pos_ + node.leftChild_.length_))
                {
                    int childPosition = goWordRightNode(node.leftChild_, nodePosition);
                    if (childPosition >= 0)
                        return node.pos_ + childPosition;
                }

                // the raised or lowered right child of these nodes is not searched
                switch (node.type_)
                {
                case 20:
                case 21:
                case 22:
                    break;

                default:
                    if (node.rightChild_ != null
                        && (nodePosition < node.rightChild_.pos_ + node.rightChild_.length_))
                    {
                        int childPosition = goWordRightNode(node.rightChild_, nodePosition);
                        if (childPosition >= 0)
                            return node.pos_ + childPosition;
                    }
                    break;
                }
            }
        }

        return -1;
    }

    public int goWordRightSameCell(
        int pos)
    {
        return goWordRight(pos);
    }

    public int goWordLeftSameCell(
        int pos)
    {
        return goWordLeft(pos);
    }

    /**
     * The per-pad width is truncated before multiplying: at ratio 0.4 and default width 9 each pad
     * is 3 pixels, so three pads are 9, not 10.8.
     */
    private int pad(
        int nSpaces,
        Font font)
    {
        return nSpaces * (int)(spaceRatio_ * font.getDefaultWidth());
    }

    /**
     * Truncates once after scaling: factor 1.5 and default width 9 give 13 pixels.
     */
    private int padr(
        double factor,
        Font font)
    {
        return (int)((factor * font.getDefaultWidth()));
    }

    /**
     * Rounds x to the nearest pad unit and clips it to 0..length. With a unit of 8, x = 13 gives
     * (13 + 4) / 8 → 2, and negative x clips to 0.
     */
    private int xToSpacePos(
        Font font,
        int x,
        int length)
    {
        double defaultWidth = spaceRatio_ * font.getDefaultWidth();
        return IntUtils.clip(
            0,
            (int)((x + defaultWidth / 2) / defaultWidth),
            length);
    }

    /**
     * Returns −1 for wrapping tiles, −2 when the variable serial has not changed since the last
     * run, and otherwise the tool index from a new diagnostics pass over the tree, recording that
     * pass's serial.
     */
    public int updateDiagnostics()
    {
        if (isWrapPermitted_)
            return -1;

        if (serial_ == VariableList.getCurrentSerial())
            return -2;

        FormulaDiagnosticsMaker diagnosticsMaker =
            new FormulaDiagnosticsMaker(getRoot());

        serial_ = diagnosticsMaker.getSerial();

        int errorToolIndex = diagnosticsMaker.getToolIndex();

        diagnosticsMaker.destroy();

        return errorToolIndex;
    }

    /**
     * Builds the transformer once, and only when layout counted no syntax errors. A failed build
     * sets the count to −1, so later calls return null without retrying.
     */
    public Transformer getTransformer()
    {
        if (transformer_ == null && syntaxErrorCount_ == 0)
        {
            transformer_ = Transformer.createTransformer(getRoot());
            if (transformer_ == null)
                syntaxErrorCount_ = -1;
        }
        return transformer_;
    }

    /**
     * Overrides the horizontal placement chosen in the constructor; painting, caret placement and
     * hit testing all read x0_.
     */
    public void setX0(
        int x0)
    {
        x0_ = x0;
    }
}
