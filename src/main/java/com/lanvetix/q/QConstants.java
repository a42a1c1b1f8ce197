/*
 * Defines the integer and string codes shared across the program: editor command ids, cursor and
 * color indexes, error codes, font, line, tool, style and shape indexes, modifier bit masks and
 * insertion markers. Most groups count up from 0 with no gaps. Several end in a _COUNT entry equal
 * to the number of codes before it, which array sizes and loops depend on. Subclasses such as
 * ToolImages extend this class to use the names unqualified.
 */
package com.lanvetix.q;

public class QConstants extends QObject
{
    // command names

    public static final int COMMAND_CUT =                0;
    /**
     * Command ids run from 0 to 60 without gaps. A new command should take the next free number so
     * that no two commands share a value.
     */
    public static final int COMMAND_COPY =               1;
    public static final int COMMAND_PASTE =              2;
    public static final int COMMAND_UNDO =               3;
    public static final int COMMAND_REDO =               4;
    public static final int COMMAND_SQRT =               5;
    public static final int COMMAND_SQR =                6;
    public static final int COMMAND_PWR =                7;
    public static final int COMMAND_SUB =                8;
    public static final int COMMAND_FRACTION =           9;
    public static final int COMMAND_EE =                10;
    public static final int COMMAND_CONVERT =           11;
    public static final int COMMAND_COPY_TO_BOTTOM =    12;
    public static final int COMMAND_MOVE_TO_BOTTOM =    13;
    public static final int COMMAND_NOTE =              14;
    public static final int COMMAND_TOV =               15;
    public static final int COMMAND_FIGURE =            16;
    public static final int COMMAND_FWDEL =             17;
    public static final int COMMAND_BKDEL =             18;
    public static final int COMMAND_ENTER =             19;
    public static final int COMMAND_LEFT =              20;
    public static final int COMMAND_RIGHT =             21;
    public static final int COMMAND_FAR_LEFT =          22;
    public static final int COMMAND_FAR_RIGHT =         23;
    public static final int COMMAND_WORD_LEFT =         24;
    public static final int COMMAND_WORD_RIGHT =        25;
    public static final int COMMAND_TAB_LEFT =          26;
    public static final int COMMAND_TAB_RIGHT =         27;
    public static final int COMMAND_UP =                28;
    public static final int COMMAND_DOWN =              29;
    public static final int COMMAND_LINE_UP =           30;
    public static final int COMMAND_LINE_DOWN =         31;
    public static final int COMMAND_PAGE_UP =           32;
    public static final int COMMAND_PAGE_DOWN =         33;
    public static final int COMMAND_PAGE_TOP =          34;
    public static final int COMMAND_PAGE_BOTTOM =       35;
    public static final int COMMAND_TOP =               36;
    public static final int COMMAND_BOTTOM =            37;
    /**
     * Selection commands do not sit at a fixed offset from their movement counterparts. LEFT is 20
     * and SELECT_LEFT is 38, a gap of 18, but LINE_UP is 30 and SELECT_LINE_UP is 44, a gap of 14,
     * so map them by name.
     */
    public static final int COMMAND_SELECT_LEFT =       38;
    public static final int COMMAND_SELECT_RIGHT =      39;
    public static final int COMMAND_SELECT_FAR_LEFT =   40;
    public static final int COMMAND_SELECT_FAR_RIGHT =  41;
    public static final int COMMAND_SELECT_WORD_LEFT =  42;
    public static final int COMMAND_SELECT_WORD_RIGHT = 43;
    public static final int COMMAND_SELECT_LINE_UP =    44;
    public static final int COMMAND_SELECT_LINE_DOWN =  45;
    public static final int COMMAND_SELECT_UP =         46;
    public static final int COMMAND_SELECT_DOWN =       47;
    public static final int COMMAND_SELECT_PAGE_UP =    48;
    public static final int COMMAND_SELECT_PAGE_DOWN =  49;
    public static final int COMMAND_SELECT_PAGE_TOP =   50;
    public static final int COMMAND_SELECT_PAGE_BOTTOM= 51;
    public static final int COMMAND_SELECT_TOP =        52;
    public static final int COMMAND_SELECT_BOTTOM =     53;
    /**
     * SELECT_LINE and SELECT_ALL have no plain movement command of their own.
     */
    public static final int COMMAND_SELECT_LINE  =      54;
    public static final int COMMAND_SELECT_ALL   =      55;
    public static final int COMMAND_RUN_TOOL     =      56;
    public static final int COMMAND_MARK_AS_SOLUTION=   57;
    public static final int COMMAND_ESCAPE =            58;
    public static final int COMMAND_COLLECT_VARIABLES = 59;
    public static final int COMMAND_DISTRIBUTE_VARIABLES = 60;

    // constants for figure cursors

    public static final int CURSOR_IBEAM = 0;
    /**
     * Cursor codes run from 0 to 6 and have no _COUNT entry; the highest is
     * CURSOR_FIGURE_DRAGGING.
     */
    public static final int CURSOR_ARROW = 1;
    public static final int CURSOR_DRAGGING = 2;
    public static final int CURSOR_OUTSIDE = 3;
    public static final int CURSOR_TOOL = 4;
    public static final int CURSOR_FIGURE = 5;
    public static final int CURSOR_FIGURE_DRAGGING = 6;

    // constants for display colors

    public static final int COLOR_BACKGROUND         = 0;
    /**
     * Color indexes run from 0 to 6, again without a count entry.
     */
    public static final int COLOR_WORK               = 1;
    public static final int COLOR_SELECTION          = 2;
    public static final int COLOR_TARGET             = 3;
    public static final int COLOR_TRANSFORM          = 4;
    public static final int COLOR_TRANSFORM_DRAGGED  = 5;
    public static final int COLOR_SHADE              = 6;

    // constants for error codes

    public static final int ERROR_CONSTANT_VARIABLE            = -2;
    /**
     * These error codes are negative and run from -2 down to -7; neither -1 nor any non-negative
     * value is among them.
     */
    public static final int ERROR_MULTIPLE_ASSIGNMENT          = -3;
    public static final int ERROR_SCALE_MISMATCH               = -4;
    public static final int ERROR_MISSING_TARGET               = -5;
    public static final int ERROR_UNDEFINED_VARIABLE           = -6;
    public static final int ERROR_MULTIPLE_VARIABLE_DEFINITION = -7;

    // constants for os fonts

    public static final int FONT_MATH =                 0;
    /**
     * Font indexes run from 0 to 4. PStyleParams.init sets a name and size for each, and PStyle
     * reads the FONT_MATH and FONT_TEXT sizes when converting to pixels.
     */
    public static final int FONT_TEXT =                 1;
    public static final int FONT_PAGE_HEADER =          2;
    public static final int FONT_PROBLEM_HEADER =       3;
    public static final int FONT_FIGURE =               4;
    /**
     * Equals the number of fonts above. A new font would take index 5, and FONT_COUNT would move
     * to 6.
     */
    public static final int FONT_COUNT =                5;

    // constants for line types

    public static final int LINE_EQUATION =             0;
    /**
     * Line types run from 0 to 3, with no count entry.
     */
    public static final int LINE_NOTE =                 1;
    public static final int LINE_VARIABLE_DEFINITION =  2;
    public static final int LINE_FIGURE =               3;

    // constants for command key masks

    public static final int MOUSE_MASK_SHIFT =      0x1;
    /**
     * Each mask is a separate bit, so they combine with |: shift plus control is 0x1 | 0x2 = 0x3.
     * Each one is tested with &.
     */
    public static final int MOUSE_MASK_CONTROL =    0x2;

    // constants for tool types and names

    public static final int TOOL_TABLE =              0;
    /**
     * Tool indexes 0 to 6 also index the ToolImages array.
     */
    public static final int TOOL_CALCULATOR =         1;
    public static final int TOOL_CHECKMARK =          2;
    public static final int TOOL_ASSIGNMENT_REJECTED= 3;
    public static final int TOOL_WARNING_VAL =        4;
    public static final int TOOL_WARNING_SCALE =      5;
    public static final int TOOL_FLIP =               6;
    /**
     * Sizes the ToolImages array and bounds its loading loop, so it must stay one more than the
     * last tool index.
     */
    public static final int TOOL_COUNT =              7;

    // constants for paragraph styles

    public static final int STYLE_MARGIN =                  0;
    /**
     * Style indexes select entries in StyleParams. PStyle converts entries 0 through 5 to pixels
     * when it is built.
     */
    public static final int STYLE_VPAD =                    1;
    public static final int STYLE_CELL_WIDTH_NAME =         2;
    public static final int STYLE_CELL_WIDTH_VALUE =        3;
    public static final int STYLE_CELL_WIDTH_UNITS =        4;
    public static final int STYLE_CELL_WIDTH_DESCRIPTION =  5;
    /**
     * PStyle does not convert this entry, so it keeps its stored value.
     */
    public static final int STYLE_HORIZONTAL_CENTER_PERCENT=6;
    /**
     * Count of style entries, one more than the last index.
     */
    public static final int STYLE_COUNT =                   7;

    // constants for figure shapes

    public static final int SHAPE_LABEL =           0;
    /**
     * Shape codes run from 0 to 13, and SHAPE_COUNT, 14, gives their number.
     */
    public static final int SHAPE_STICK =           1;
    public static final int SHAPE_LINE =            2;
    public static final int SHAPE_CURVE =           3;
    public static final int SHAPE_ARROW =           4;
    public static final int SHAPE_DOUBLE_ARROW =    5;
    public static final int SHAPE_CIRCLE =          6;
    public static final int SHAPE_BOX =             7;
    public static final int SHAPE_BALL =            8;
    public static final int SHAPE_ELLIPSE =         9;
    public static final int SHAPE_CAPACITOR =       10;
    public static final int SHAPE_BATTERY =         11;
    public static final int SHAPE_RESISTOR =        12;
    public static final int SHAPE_SPRING =          13;
    public static final int SHAPE_COUNT =           14;

    // constants for inserted items

    public static final String INSERT_SAMPLES =             "@SAMPLES";      // insert sample material
    /**
     * All three markers start with @.
     */
    public static final String INSERT_REFERENCES =          "@REFERENCES";   // insert standard references
    public static final String INSERT_CUSTOM_REFERENCES =   "@CUSTOMREFS";   // insert custom references

}
