/*
 * Collects a run of body content, in the order added: escaped plain text, and inline frames that
 * embed formula objects by folder name.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.util.StringWriter;

class RootContentNodeMaker extends Maker {
    
    private StringWriter writer_;
    
    RootContentNodeMaker() {
        writer_ = StringWriter.getPlatformInstance();
    }
    
    void addText(String content) {
        writer_.append(escape(content));
    }
    
    void addMathObjectReference(String folderName) {
        writer_.append("<draw:frame draw:style-name=" + mkrQQ_ + "EquatorFormula" + mkrQQ_ + " text:anchor-type=" + mkrQQ_ + "as-char" + mkrQQ_ + ">");
        // The href is relative to the package root, so folderName must name a folder stored in the
        // same package.
        writer_.append("<draw:object xlink:href=" + mkrQQ_ + "./" + folderName + mkrQQ_ + " xlink:type=" + mkrQQ_ + "simple" + mkrQQ_ + " xlink:show=" + mkrQQ_ + "embed" + mkrQQ_ + " xlink:actuate=" + mkrQQ_ + "onLoad" + mkrQQ_ + " />");
        writer_.append("</draw:frame>");
    }
    
    String getContent() {
        return writer_.getString();
    }
}
