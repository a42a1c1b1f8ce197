/*
 * Builds the settings XML for one embedded formula object, fixing the font name and base font
 * height that the formula should use. The constructor reads both values once from the shared
 * StyleManager for the given size. getContent then writes them into an office:document-settings
 * document holding a single configuration item set. The same font name fills all four font slots,
 * and variables are always marked italic.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class MathSettingsMaker extends Maker {
    
    String fontName_;
    String fontSize_;
    
    /**
     * The size argument selects the style entry, and the height is converted to a string here so
     * getContent can place it directly between tags.
     */
    MathSettingsMaker(int size) {
        StyleManager styleManager = StyleManager.getInstance();
        fontName_ = styleManager.getFontName(size);
        fontSize_ = StringUtils.convertToString(styleManager.getFontSize(size));
    }
    
    /**
     * Builds a new string on a fresh writer each call and changes no fields, so repeated calls
     * give the same text.
     */
    String getContent() {
        StringWriter writer = StringWriter.getPlatformInstance();
        writer.append(mkrXML_HEADER_);
        writer.append("<office:document-settings xmlns:office=" + mkrQQ_ + "urn:oasis:names:tc:opendocument:xmlns:office:1.0" + mkrQQ_ + " xmlns:xlink=" + mkrQQ_ + "http://www.w3.org/1999/xlink" + mkrQQ_);
        writer.append(" xmlns:config=" + mkrQQ_ + "urn:oasis:names:tc:opendocument:xmlns:config:1.0" + mkrQQ_ + " xmlns:ooo=" + mkrQQ_ + "http://openoffice.org/2004/office" + mkrQQ_);
        writer.append(" office:version=" + mkrQQ_ + "1.2" + mkrQQ_ + ">");
        writer.append("<office:settings>");
            writer.append("<config:config-item-set config:name=" + mkrQQ_+ "ooo:configuration-settings" + mkrQQ_ + ">");
                writer.append("<config:config-item config:name=" + mkrQQ_ + "BaseFontHeight" + mkrQQ_ + " config:type=" + mkrQQ_ + "short" + mkrQQ_ + ">" + fontSize_ + "</config:config-item>");
                writer.append("<config:config-item config:name=" + mkrQQ_ + "FontNameFunctions" + mkrQQ_ + " config:type=" + mkrQQ_ + "string" + mkrQQ_ + ">" + fontName_ + "</config:config-item>");
                writer.append("<config:config-item config:name=" + mkrQQ_ + "FontNameNumbers" + mkrQQ_ + " config:type=" + mkrQQ_ + "string" + mkrQQ_ + ">" + fontName_ + "</config:config-item>");
                writer.append("<config:config-item config:name=" + mkrQQ_ + "FontNameText" + mkrQQ_ + " config:type=" + mkrQQ_ + "string" + mkrQQ_ + ">" + fontName_ + "</config:config-item>");
                writer.append("<config:config-item config:name=" + mkrQQ_ + "FontNameVariables" + mkrQQ_ + " config:type=" + mkrQQ_ + "string" + mkrQQ_ + ">" + fontName_ + "</config:config-item>");
                writer.append("<config:config-item config:name=" + mkrQQ_ + "FontVariablesIsItalic" + mkrQQ_ + " config:type=" + mkrQQ_ + "boolean" + mkrQQ_ + ">true</config:config-item>");
            writer.append("</config:config-item-set>");
        writer.append("</office:settings>");
        writer.append("</office:document-settings>");
        return writer.getString();
    }
}
