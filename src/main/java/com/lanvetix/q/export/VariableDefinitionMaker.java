/*
 * Builds the cells of one variable row, numbering them from 1 so each cell and its paragraph pick
 * column-specific style names. For each column, addCell chooses whether a field is written as
 * mixed content, plain text, or an embedded formula object.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class VariableDefinitionMaker extends Maker {
    
    private StringWriter writer_;
    private int columnIndex_;
    private String columnIndexAsString_;
    
    VariableDefinitionMaker() {
        writer_ = StringWriter.getPlatformInstance();
    }
    
    private void addTextCell(String content) {
        incrementColumn();
        writer_.append("<table:table-cell table:style-name=" + mkrQQ_ + "EquatorTableCell" + columnIndexAsString_ + mkrQQ_ + " office:value-type=" + mkrQQ_ + "string" + mkrQQ_ + ">");
            writer_.append("<text:p text:style-name=" + mkrQQ_ + "EquatorTableCellText" + columnIndexAsString_ + mkrQQ_ + ">" + content + "</text:p>");
        writer_.append("</table:table-cell>");
    }
    
    void addCell(Field field) {
        // columnIndex_ still holds the count of cells already written, so 3 means this call writes
        // the fourth column, Description.
        if(columnIndex_ == 3) {
            addTextCell(field.toMixedContent().getContent());
        }
        else {
            if(!field.containsMath()) {
                addTextCell(field.toTextContent());
            }
            else {
                int size;
                // The first column gets size 0 and every other column gets size 1, and this value
                // is passed on to createMathObject.
                if(columnIndex_ == 0) {
                    size = 0;
                }
                else {
                    size = 1;
                }
                // A temporary root maker is used only to produce the frame markup that references
                // the new object's folder.
                RootContentNodeMaker rootNodeMaker = new RootContentNodeMaker();
                rootNodeMaker.addMathObjectReference(field.createMathObject(field.toMathContent(), size));
                addTextCell(rootNodeMaker.getContent());
            }
        }
    }
    
    private void incrementColumn() {
        columnIndex_++;
        columnIndexAsString_ = StringUtils.convertToString(columnIndex_);
    }
    
    String getContent() {
        return writer_.getString();
    }
}
