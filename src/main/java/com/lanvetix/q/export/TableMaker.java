/*
 * Produces a four-column OpenDocument table listing variables. The constructor writes the table
 * start, the column declarations and a heading row (Var, Given value, Units, Description). add
 * then wraps each VariableDefinitionMaker's cells in a row. getContent closes the table. Rows
 * appear in the order they are added.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.util.StringWriter;

class TableMaker extends Maker {
    
    private StringWriter writer_;
    
    TableMaker() {
        writer_ = StringWriter.getPlatformInstance();
        // The style names here are only references, because this class defines no styles itself.
        writer_.append("<table:table table:name=" + mkrQQ_ + "EquatorTable" + mkrQQ_ + " table:style-name=" + mkrQQ_ + "EquatorTable" + mkrQQ_ + ">");
        writer_.append("<table:table-column table:style-name=" + mkrQQ_ + "EquatorTableColumn1" + mkrQQ_ + " />");
        writer_.append("<table:table-column table:style-name=" + mkrQQ_ + "EquatorTableColumn2" + mkrQQ_ + " />");
        writer_.append("<table:table-column table:style-name=" + mkrQQ_ + "EquatorTableColumn3" + mkrQQ_ + " />");
        writer_.append("<table:table-column table:style-name=" + mkrQQ_ + "EquatorTableColumn4" + mkrQQ_ + " />");
        writer_.append("<table:table-row>");
            writer_.append("<table:table-cell table:style-name=" + mkrQQ_ + "EquatorTableHeadingCell" + mkrQQ_ + " office:value-type=" + mkrQQ_ + "string" + mkrQQ_ + ">");
                writer_.append("<text:p text:style-name=" + mkrQQ_ + "EquatorTableHeaderText" + mkrQQ_ + ">Var</text:p>");
            writer_.append("</table:table-cell>");
            writer_.append("<table:table-cell table:style-name=" + mkrQQ_ + "EquatorTableHeadingCell" + mkrQQ_ + " office:value-type=" + mkrQQ_ + "string" + mkrQQ_ + ">");
                writer_.append("<text:p text:style-name=" + mkrQQ_ + "EquatorTableHeaderText" + mkrQQ_ + ">Given value</text:p>");
            writer_.append("</table:table-cell>");
            writer_.append("<table:table-cell table:style-name=" + mkrQQ_ + "EquatorTableHeadingCell" + mkrQQ_ + " office:value-type=" + mkrQQ_ + "string" + mkrQQ_ + ">");
                writer_.append("<text:p text:style-name=" + mkrQQ_ + "EquatorTableHeaderText" + mkrQQ_ + ">Units</text:p>");
            writer_.append("</table:table-cell>");
            writer_.append("<table:table-cell table:style-name=" + mkrQQ_ + "EquatorTableHeadingCell" + mkrQQ_ + " office:value-type=" + mkrQQ_ + "string" + mkrQQ_ + ">");
                writer_.append("<text:p text:style-name=" + mkrQQ_ + "EquatorTableHeaderText" + mkrQQ_ + ">Description</text:p>");
            writer_.append("</table:table-cell>");
        writer_.append("</table:table-row>");
    }
    
    /**
     * The definition supplies only cells, and the row element is added here; it should hold four
     * cells to line up with the four declared columns.
     */
    void add(VariableDefinitionMaker variableDefinition) {
        writer_.append("<table:table-row>");
        writer_.append(variableDefinition.getContent());
        writer_.append("</table:table-row>");
    }
    
    /**
     * Appends the closing tag to the shared writer on every call, so it must be called once, after
     * the last add. A second call adds another closing tag, and any later add call lands outside
     * the table.
     */
    String getContent() {
        writer_.append("</table:table>");
        return writer_.getString();
    }
}
