/*
 * Builds a complete ODF styles document, rooted at office:document-styles, and returns it as one
 * XML string for an ODF export. The single static method getString reads font names, font sizes
 * and one setting from the StyleManager singleton, and turns each into a quoted attribute value.
 * It then appends the header and every element in document order to a platform StringWriter and
 * returns what was written. The private toFamily helper formats the svg:font-family values used in
 * the font-face declarations. Only the font-face declarations and the five Equator paragraph
 * styles depend on StyleManager, so each call reflects the settings current at that moment and the
 * rest of the output is fixed text.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

/**
 * This class makes the root styles description for ODF format
 * 
 */
class RootStyleMaker extends Maker
{
  /**
   * This root styles XML definitions
   */
  static String getString()
  {
    // Inherited from Maker and placed on both sides of every attribute value below, so it acts as
    // the XML attribute delimiter. toFamily wraps its result in the same field, so the family
    // values use the same delimiter as everything else.
    String quote = mkrQQ_;
    // Also inherited from Maker. It is appended before anything else, so the returned string
    // begins with this header ahead of the root element.
    String xmlHeader = mkrXML_HEADER_;
    // get current style settings
    StyleManager sm = StyleManager.getInstance();
    // Font slots are read by index: slot 1 feeds the values named math, slot 0 the values named
    // text, and slot 4 the values named label. Each name is used verbatim both as the style:name
    // of a font-face declaration and as the style:font-name in the Equator styles, so the
    // declaration and the reference always carry the same string.
    String mathName = quote + sm.getFontName( 1) + quote;
    // Each size becomes an attribute value with a pt unit appended. For example, a size of 12
    // gives 12pt inside quote fields, with the exact digits decided by
    // StringUtils.convertToString.
    String mathSize = quote + StringUtils.convertToString( sm.getFontSize( 1)) + "pt" + quote;
    String textName = quote + sm.getFontName( 0) + quote;
    String textSize = quote + StringUtils.convertToString( sm.getFontSize( 0)) + "pt" + quote;
    String labelName = quote + sm.getFontName( 4) + quote;
    String labelSize = quote + StringUtils.convertToString( sm.getFontSize( 4)) + "pt" + quote;
    // Arial is fixed rather than read from StyleManager. EquatorHeading uses it, and it gets its
    // own font-face declaration below so that the reference resolves.
    String arialName = quote + "Arial" + quote;
    // The heading size is 1.2 times the slot 0 text size, and the int cast then truncates it
    // toward zero. A size of 12 gives 14.4 and then 14pt, a size of 11 gives 13.2 and then 13pt,
    // and a size of 10 gives exactly 12pt.
    String headingSize = quote + StringUtils.convertToString( (int) (sm.getFontSize( 0)*1.2f)) + "pt" + quote;
    // toFamily wraps a name in &apos; entities only when it holds a space after its first
    // character, so "Times New Roman" is written as "&apos;Times New Roman&apos;" and reaches the
    // reader as 'Times New Roman', while "Arial" stays bare. A name whose only space is its first
    // character is not wrapped.
    String mathFamily = toFamily( sm.getFontName( 1));
    String textFamily = toFamily( sm.getFontName( 0));
    String labelFamily = toFamily( sm.getFontName( 4));
    // Both paragraph margins are in inches and scale with the slot 0 text size and with setting 1
    // of StyleManager. With a size of 12 and a setting of 1, the small margin is 0.0014 × 12 =
    // 0.0168in. EquatorText, EquatorMath and EquatorFigure use it as their top margin.
    String smallMargin = quote + StringUtils.convertToString( 0.0014f*sm.getFontSize( 0)*sm.getCurrentSetting( 1)) + "in" + quote;
    // The factor is twice that of smallMargin, so for the same inputs this margin is always
    // double: 0.0336in for a size of 12 and a setting of 1. Only EquatorHeading uses it, as its
    // top margin.
    String largeMargin = quote + StringUtils.convertToString( 0.0028f*sm.getFontSize( 0)*sm.getCurrentSetting( 1)) + "in" + quote;
    // get string writer
    StringWriter sw = StringWriter.getPlatformInstance();
    // put XML header to buffer
    sw.append( xmlHeader);
    // put styles root tag
    sw.append( "<office:document-styles"
            + " xmlns:office=" + quote + "urn:oasis:names:tc:opendocument:xmlns:office:1.0" + quote
            + " xmlns:style=" + quote + "urn:oasis:names:tc:opendocument:xmlns:style:1.0" + quote
            );
    // The root start tag is split across several appends and stays open until the append that adds
    // the closing bracket after grddl:transformation. Nothing but attributes may be appended
    // between these calls, or the tag would be malformed.
    sw.append(
              " xmlns:text=" + quote + "urn:oasis:names:tc:opendocument:xmlns:text:1.0" + quote
            + " xmlns:table=" + quote + "urn:oasis:names:tc:opendocument:xmlns:table:1.0" + quote
            );
    // Every prefix used later in the document must be declared on this root element. For example,
    // draw is needed by the marker and the default styles, and fo by the formatting attributes.
    sw.append(
              " xmlns:draw=" + quote + "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0" + quote
            + " xmlns:fo=" + quote + "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0" + quote
            );
    sw.append(
              " xmlns:xlink=" + quote + "http://www.w3.org/1999/xlink" + quote
            + " xmlns:dc=" + quote + "http://purl.org/dc/elements/1.1/" + quote
            + " xmlns:meta=" + quote + "urn:oasis:names:tc:opendocument:xmlns:meta:1.0" + quote
            );
    // The svg prefix declared here is used by the svg:font-family attributes of the font faces and
    // by the svg:viewBox and svg:d attributes of the arrow marker.
    sw.append(
              " xmlns:number=" + quote + "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0" + quote
            + " xmlns:svg=" + quote + "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0" + quote
            );
    sw.append(
              " xmlns:chart=" + quote + "urn:oasis:names:tc:opendocument:xmlns:chart:1.0" + quote
            + " xmlns:dr3d=" + quote + "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0" + quote
            );
    sw.append(
              " xmlns:math=" + quote + "http://www.w3.org/1998/Math/MathML" + quote
            + " xmlns:form=" + quote + "urn:oasis:names:tc:opendocument:xmlns:form:1.0" + quote
            );
    sw.append(
              " xmlns:script=" + quote + "urn:oasis:names:tc:opendocument:xmlns:script:1.0" + quote
            + " xmlns:ooo=" + quote + "http://openoffice.org/2004/office" + quote
            );
    sw.append(
              " xmlns:ooow=" + quote + "http://openoffice.org/2004/writer" + quote
            + " xmlns:oooc=" + quote + "http://openoffice.org/2004/calc" + quote
            + " xmlns:dom=" + quote + "http://www.w3.org/2001/xml-events" + quote
            );
    sw.append(
              " xmlns:rpt=" + quote + "http://openoffice.org/2005/report" + quote
            + " xmlns:of=" + quote + "urn:oasis:names:tc:opendocument:xmlns:of:1.2" + quote
            );
    // office:version declares the document as ODF 1.2, in line with the of namespace declared just
    // before, whose URI ends in 1.2.
    sw.append(
              " xmlns:xhtml=" + quote + "http://www.w3.org/1999/xhtml" + quote
            + " xmlns:grddl=" + quote + "http://www.w3.org/2003/g/data-view#" + quote
            + " office:version=" + quote + "1.2" + quote
            );
    // The closing bracket here ends the root start tag. Everything appended after it becomes
    // content of office:document-styles, until the matching end tag just before the return.
    sw.append(
              " grddl:transformation=" + quote + "http://docs.oasis-open.org/office/1.2/xslt/odf2rdf.xsl" + quote + ">"
            );
    // font definitions
    sw.append( "<office:font-face-decls>");
    // The font faces for slots 1, 0 and 4 are written in that order. style:name holds the raw name
    // that styles refer to, and svg:font-family holds the toFamily form. For Times New Roman, the
    // name stays plain while the family is wrapped in &apos; entities.
    sw.append( "<style:font-face style:name=" + mathName + " svg:font-family=" + mathFamily + " />");
    sw.append( "<style:font-face style:name=" + textName + " svg:font-family=" + textFamily + " />");
    sw.append( "<style:font-face style:name=" + labelName + " svg:font-family=" + labelFamily + " />");
    // The fixed Arial face is written out directly. Its family equals what toFamily would return,
    // since the name contains no space and so is not wrapped.
    sw.append( "<style:font-face style:name=" + quote + "Arial" + quote + " svg:font-family=" + quote + "Arial" + quote + " />");
    sw.append( "</office:font-face-decls>");
    // OfficeStyles section
    sw.append( "<office:styles>");
    // arrow marker definition
    sw.append( "<draw:marker draw:name=" + quote + "SymmetricArrow" + quote + " draw:display-name=" + quote + "Symmetric Arrow" + quote + " svg:viewBox=" + quote + "0 0 1131 902" + quote + " svg:d=" + quote + "m564 0-564 902h1131z" + quote + " />");
    // default graphic style
    sw.append( "<style:default-style style:family=" + quote + "graphic" + quote + ">");
    // A default-style has no name and sets the base properties for its whole family, here graphic
    // objects. Named styles of that family override only the properties they set themselves.
    sw.append( "<style:graphic-properties draw:shadow-offset-x=" + quote + "0.1181in" + quote + " draw:shadow-offset-y=" + quote +"0.1181in" + quote + " draw:start-line-spacing-horizontal=" + quote + "0.1114in" + quote);
    sw.append( " draw:start-line-spacing-vertical=" + quote + "0.1114in" + quote + " draw:end-line-spacing-horizontal=" + quote + "0.1114in" + quote + " draw:end-line-spacing-vertical=" + quote + "0.1114in" + quote);
    // The attribute list of graphic-properties spans three appends and is closed only by the
    // self-closing slash here.
    sw.append( " style:flow-with-text=" + quote + "false" + quote + " />");
    // Graphic objects default to left-to-right, top-to-bottom writing and strict line breaking.
    // This element stays open to hold the empty tab-stops child.
    sw.append( "<style:paragraph-properties style:text-autospace=" + quote + "ideograph-alpha" + quote + " style:line-break=" + quote + "strict" + quote + " style:writing-mode=" + quote + "lr-tb" + quote);
    sw.append( " style:font-independent-line-spacing=" + quote + "false" + quote + ">");
    sw.append( "<style:tab-stops />");
    sw.append( "</style:paragraph-properties>");
    // The text defaults are given three times, for western text through fo attributes and for
    // Asian and complex scripts through their own attributes. Each set has its own size, language
    // and country, and all three sizes are 12pt.
    sw.append( "<style:text-properties style:use-window-font-color=" + quote + "true" + quote + " fo:font-size=" + quote + "12pt" + quote + " fo:language=" + quote + "en" + quote + " fo:country=" + quote + "US" + quote);
    sw.append( " style:letter-kerning=" + quote + "true" + quote + " style:font-size-asian=" + quote + "12pt" + quote + " style:language-asian=" + quote + "zh" + quote + " style:country-asian=" + quote + "CN" + quote);
    sw.append( " style:font-size-complex=" + quote + "12pt" + quote + " style:language-complex=" + quote + "hi" + quote + " style:country-complex=" + quote + "IN" + quote + " />");
    sw.append( "</style:default-style>");
    // default paragraph style
    sw.append( "<style:default-style style:family=" + quote + "paragraph" + quote + ">");
    // Paragraph defaults, from which every paragraph style below inherits whatever it does not set
    // itself, including the Equator styles that have no parent.
    sw.append( "<style:paragraph-properties fo:hyphenation-ladder-count=" + quote + "no-limit" + quote + " style:text-autospace=" + quote + "ideograph-alpha" + quote + " style:punctuation-wrap=" + quote + "hanging" + quote);
    sw.append( " style:line-break=" + quote + "strict" + quote + " style:tab-stop-distance=" + quote + "0.4925in" + quote + " style:writing-mode=" + quote + "page" + quote + " />");
    // The font names in this default paragraph style are fixed text and do not come from
    // StyleManager, unlike those in the Equator styles.
    sw.append( "<style:text-properties style:use-window-font-color=" + quote + "true" + quote + " style:font-name=" + quote + "Times New Roman" + quote + " fo:font-size=" + quote + "12pt" + quote);
    sw.append( " fo:language=" + quote + "en" + quote + " fo:country=" + quote + "US" + quote + " style:letter-kerning=" + quote + "true" + quote + " style:font-name-asian=" + quote + "Arial Unicode MS" + quote);
    sw.append( " style:font-size-asian=" + quote + "12pt" + quote + " style:language-asian=" + quote + "zh" + quote + " style:country-asian=" + quote + "CN" + quote + " style:font-name-complex=" + quote + "Tahoma" + quote);
    sw.append( " style:font-size-complex=" + quote + "12pt" + quote + " style:language-complex=" + quote + "hi" + quote + " style:country-complex=" + quote + "IN" + quote + " fo:hyphenate=" + quote + "false" + quote);
    sw.append( " fo:hyphenation-remain-char-count=" + quote + "2" + quote + " fo:hyphenation-push-char-count=" + quote + "2" + quote + " />");
    sw.append( "</style:default-style>");
    // default table style
    sw.append( "<style:default-style style:family=" + quote + "table" + quote + ">");
    // The collapsing border model merges the borders of adjacent table cells into a single line.
    sw.append( "<style:table-properties table:border-model=" + quote + "collapsing" + quote + " />");
    sw.append( "</style:default-style>");
    // default table row style
    sw.append( "<style:default-style style:family=" + quote + "table-row" + quote + ">");
    sw.append( "<style:table-row-properties fo:keep-together=" + quote + "auto" + quote + " />");
    sw.append( "</style:default-style>");
    // STANDARD style
    sw.append( "<style:style style:name=" + quote + "Standard" + quote + " style:family=" + quote + "paragraph" + quote + " style:class=" + quote + "text" + quote + " />");
    // HEADING style
    sw.append( "<style:style style:name=" + quote + "Heading" + quote + " style:family=" + quote + "paragraph" + quote + " style:parent-style-name=" + quote + "Standard" + quote);
    // Heading names Textbody as its next style, so a paragraph started after a Heading paragraph
    // takes the Textbody style, which is defined just below.
    sw.append( " style:next-style-name=" + quote + "Textbody" + quote + " style:class=" + quote + "text" + quote + ">");
    // keep-with-next set to always keeps a heading on the same page as the paragraph that follows
    // it. The top margin is roughly twice the bottom one.
    sw.append( "<style:paragraph-properties fo:margin-top=" + quote + "0.1665in" + quote + " fo:margin-bottom=" + quote + "0.0835in" + quote + " fo:keep-with-next=" + quote + "always" + quote + " />");
    // Heading text is 14pt Arial for western text, with matching 14pt sizes for the Asian and
    // complex script variants.
    sw.append( "<style:text-properties style:font-name=" + quote + "Arial" + quote + " fo:font-size=" + quote + "14pt" + quote + " style:font-name-asian=" + quote + "Arial Unicode MS" + quote);
    sw.append( " style:font-size-asian=" + quote + "14pt" + quote + " style:font-name-complex=" + quote + "Tahoma" + quote + " style:font-size-complex=" + quote + "14pt" + quote + " />");
    sw.append( "</style:style>");
    // BODY style
    sw.append( "<style:style style:name=" + quote + "Textbody" + quote + " style:display-name=" + quote + "Text body" + quote + " style:family=" + quote + "paragraph" + quote);
    // Textbody derives from Standard. Its top margin is zero, and its bottom margin equals
    // Heading's bottom margin.
    sw.append( " style:parent-style-name=" + quote + "Standard" + quote + " style:class=" + quote + "text" + quote + ">");
    sw.append( "<style:paragraph-properties fo:margin-top=" + quote + "0in" + quote + " fo:margin-bottom=" + quote + "0.0835in" + quote + " />");
    sw.append( "</style:style>");
    // LIST style
    sw.append( "<style:style style:name=" + quote + "List" + quote + " style:family=" + quote + "paragraph" + quote + " style:parent-style-name=" + quote + "Textbody" + quote);
    // List derives from Textbody rather than Standard, so it inherits Textbody's margins and
    // overrides only the complex-script font.
    sw.append( " style:class=" + quote + "list" + quote + ">");
    sw.append( "<style:text-properties style:font-name-complex=" + quote + "Tahoma1" + quote + " />");
    sw.append( "</style:style>");
    // CAPTION style
    sw.append( "<style:style style:name=" + quote + "Caption" + quote + " style:family=" + quote + "paragraph" + quote + " style:parent-style-name=" + quote + "Standard" + quote);
    sw.append( " style:class=" + quote + "extra" + quote + ">");
    // number-lines set to false keeps caption paragraphs out of line numbering. Index and
    // TableContents set the same attributes below.
    sw.append( "<style:paragraph-properties fo:margin-top=" + quote + "0.0835in" + quote + " fo:margin-bottom=" + quote + "0.0835in" + quote);
    sw.append( " text:number-lines=" + quote + "false" + quote + " text:line-number=" + quote + "0" + quote + " />");
    // Captions are italic at 12pt, and the italic setting is repeated for the Asian and complex
    // script variants so that it holds for every script.
    sw.append( "<style:text-properties fo:font-size=" + quote + "12pt" + quote + " fo:font-style=" + quote + "italic" + quote);
    sw.append( " style:font-size-asian=" + quote + "12pt" + quote + " style:font-style-asian=" + quote + "italic" + quote);
    sw.append( " style:font-name-complex=" + quote + "Tahoma1" + quote + " style:font-size-complex=" + quote + "12pt" + quote);
    sw.append( " style:font-style-complex=" + quote + "italic" + quote + " />");
    sw.append( "</style:style>");
    // INDEX style
    sw.append( "<style:style style:name=" + quote + "Index" + quote + " style:family=" + quote + "paragraph" + quote + " style:parent-style-name=" + quote + "Standard" + quote);
    sw.append( " style:class=" + quote + "index" + quote + ">");
    // Index overrides only line numbering and the complex-script font, so everything else comes
    // from Standard.
    sw.append( "<style:paragraph-properties text:number-lines=" + quote + "false" + quote + " text:line-number=" + quote + "0" + quote + " />");
    sw.append( "<style:text-properties style:font-name-complex=" + quote + "Tahoma1" + quote + " />");
    sw.append( "</style:style>");
    // TABLE CONTENTS style
    sw.append( "<style:style style:name=" + quote + "TableContents" + quote + " style:display-name=" + quote + "Table Contents" + quote + " style:family=" + quote + "paragraph" + quote);
    // TableContents shares the extra class with Caption, but changes only line numbering.
    sw.append( " style:parent-style-name=" + quote + "Standard" + quote + " style:class=" + quote + "extra" + quote + ">");
    sw.append( "<style:paragraph-properties text:number-lines=" + quote + "false" + quote + " text:line-number=" + quote + "0" + quote + " />");
    sw.append( "</style:style>");
    // define outline levels
    sw.append( "<text:outline-style style:name=" + quote + "Outline" + quote + ">");
    // Ten outline levels follow one pattern. Each has an empty style:num-format, written as two
    // quote fields with nothing between them, so no number is shown, and a label aligned to a tab
    // stop. The tab stop and the left margin grow by 0.1in per level, from 0.3in at level 1 to
    // 1.2in at level 10.
    sw.append( "<text:outline-level-style text:level=" + quote + "1" + quote + " style:num-format=" + quote + quote + ">");
    // The leading spaces in this string and the next are written into the output literally, as
    // whitespace between elements.
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    // For level 1, a margin of 0.3in with a text indent of -0.3in brings the first line back to
    // the paragraph's left edge while later lines start at 0.3in. The tab stop at 0.3in then lines
    // up the first line's text with those later lines.
    sw.append( " text:list-tab-stop-position=" + quote + "0.3in" + quote + " fo:text-indent=" + quote + "-0.3in" + quote + " fo:margin-left=" + quote + "0.3in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "2" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    // Level 2 repeats the pattern with 0.4in in all three places, and each following level adds
    // another 0.1in.
    sw.append( " text:list-tab-stop-position=" + quote + "0.4in" + quote + " fo:text-indent=" + quote + "-0.4in" + quote + " fo:margin-left=" + quote + "0.4in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "3" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    sw.append( " text:list-tab-stop-position=" + quote + "0.5in" + quote + " fo:text-indent=" + quote + "-0.5in" + quote + " fo:margin-left=" + quote + "0.5in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "4" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    sw.append( " text:list-tab-stop-position=" + quote + "0.6in" + quote + " fo:text-indent=" + quote + "-0.6in" + quote + " fo:margin-left=" + quote + "0.6in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "5" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    sw.append( " text:list-tab-stop-position=" + quote + "0.7in" + quote + " fo:text-indent=" + quote + "-0.7in" + quote + " fo:margin-left=" + quote + "0.7in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "6" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    sw.append( " text:list-tab-stop-position=" + quote + "0.8in" + quote + " fo:text-indent=" + quote + "-0.8in" + quote + " fo:margin-left=" + quote + "0.8in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "7" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    sw.append( " text:list-tab-stop-position=" + quote + "0.9in" + quote + " fo:text-indent=" + quote + "-0.9in" + quote + " fo:margin-left=" + quote + "0.9in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "8" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    // Level 8 is written as 1in rather than 1.0in, but the step from level 7's 0.9in is still
    // 0.1in.
    sw.append( " text:list-tab-stop-position=" + quote + "1in" + quote + " fo:text-indent=" + quote + "-1in" + quote + " fo:margin-left=" + quote + "1in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "9" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    sw.append( " text:list-tab-stop-position=" + quote + "1.1in" + quote + " fo:text-indent=" + quote + "-1.1in" + quote + " fo:margin-left=" + quote + "1.1in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    sw.append( "<text:outline-level-style text:level=" + quote + "10" + quote + " style:num-format=" + quote + quote + ">");
    sw.append( "    <style:list-level-properties text:list-level-position-and-space-mode=" + quote + "label-alignment" + quote + ">");
    sw.append( "     <style:list-level-label-alignment text:label-followed-by=" + quote + "listtab" + quote);
    // Level 10 is the last one written, at 1.2in. A new level would need all three values raised
    // by another 0.1in.
    sw.append( " text:list-tab-stop-position=" + quote + "1.2in" + quote + " fo:text-indent=" + quote + "-1.2in" + quote + " fo:margin-left=" + quote + "1.2in" + quote + " />");
    sw.append( "</style:list-level-properties>");
    sw.append( "</text:outline-level-style>");
    // The outline-style end tag must come after every outline level, since the levels are children
    // of this element.
    sw.append( "</text:outline-style>");
    // define footnotes and endnotes styles
    sw.append( "<text:notes-configuration text:note-class=" + quote + "footnote" + quote + " style:num-format=" + quote + "1" + quote);
    sw.append( " text:start-value=" + quote + "0" + quote + " text:footnotes-position=" + quote + "page" + quote);
    sw.append( " text:start-numbering-at=" + quote + "document" + quote + " />");
    // Endnotes use lower-case roman numerals and otherwise keep the reader's defaults for
    // placement.
    sw.append( "<text:notes-configuration text:note-class=" + quote + "endnote" + quote + " style:num-format=" + quote + "i" + quote);
    sw.append( " text:start-value=" + quote + "0" + quote + " />");
    // define line enumeration style
    sw.append( "<text:linenumbering-configuration text:number-lines=" + quote + "false" + quote + " text:offset=" + quote + "0.1965in" + quote + " style:num-format=" + quote + "1" + quote);
    sw.append( " text:number-position=" + quote + "left" + quote + " text:increment=" + quote + "5" + quote + " />");
    // Equator styles
    // heading style
    sw.append( "<style:style style:name=" + quote + "EquatorHeading" + quote + " style:display-name=" + quote + "Equator heading" + quote + " style:family=" + quote + "paragraph" + quote);
    sw.append( " style:class=" + quote + "text" + quote + ">");
    // The heading takes the large margin above it and none below, so it sits directly on the
    // paragraph that follows.
    sw.append( "<style:paragraph-properties fo:margin-top=" + largeMargin + " fo:margin-bottom=" + quote + "0in" + quote + " />");
    sw.append( "<style:text-properties style:font-name=" + arialName + " fo:font-size=" + headingSize + " fo:font-weight=" + quote + "bold" + quote + " />");
    sw.append( "</style:style>");
    // text style
    sw.append( "<style:style style:name=" + quote + "EquatorText" + quote + " style:display-name=" + quote + "Equator note" + quote + " style:family=" + quote + "paragraph" + quote);
    sw.append( " style:class=" + quote + "text" + quote + ">");
    // EquatorText, EquatorMath and EquatorFigure all use smallMargin above and zero below, so
    // consecutive paragraphs of these styles stack with only a small gap.
    sw.append( "<style:paragraph-properties fo:margin-top=" + smallMargin + " fo:margin-bottom=" + quote + "0" + quote + " />");
    // EquatorText takes its font and size from slot 1, the values named math, and sets no font
    // style.
    sw.append( "<style:text-properties style:font-name=" + mathName + " fo:font-size=" + mathSize + " />");
    sw.append( "</style:style>");
    // figure text style
    sw.append( "<style:style style:name=" + quote + "EquatorFigureText" + quote + " style:display-name=" + quote + "Equator figure label" + quote + " style:family=" + quote + "paragraph" + quote);
    sw.append( " style:class=" + quote + "text" + quote + ">");
    // EquatorFigureText has zero margins above and below, unlike the other Equator styles, and
    // uses the slot 4 label font upright.
    sw.append( "<style:paragraph-properties fo:margin-top=" + quote + "0" + quote + " fo:margin-bottom=" + quote + "0" + quote + " />");
    sw.append( "<style:text-properties style:font-name=" + labelName + " fo:font-size=" + labelSize + " />");
    sw.append( "</style:style>");
    // math style
    sw.append( "<style:style style:name=" + quote + "EquatorMath" + quote + " style:display-name=" + quote + "Equator math" + quote + " style:family=" + quote + "paragraph" + quote);
    sw.append( " style:class=" + quote + "text" + quote + ">");
    sw.append( "<style:paragraph-properties fo:margin-top=" + smallMargin + " fo:margin-bottom=" + quote + "0" + quote + " />");
    // EquatorMath takes its font and size from slot 0, the values named text, and sets them in
    // italics.
    sw.append( "<style:text-properties style:font-name=" + textName + " fo:font-size=" + textSize + " fo:font-style=" + quote + "italic" + quote + " />");
    sw.append( "</style:style>");
    // figure style
    sw.append( "<style:style style:name=" + quote + "EquatorFigure" + quote + " style:display-name=" + quote + "Equator figure" + quote + " style:family=" + quote + "paragraph" + quote);
    sw.append( " style:class=" + quote + "text" + quote + ">");
    sw.append( "<style:paragraph-properties fo:margin-top=" + smallMargin + " fo:margin-bottom=" + quote + "0" + quote + " />");
    // EquatorFigure uses the same slot 4 font and size as EquatorFigureText, but in italics and
    // with smallMargin above.
    sw.append( "<style:text-properties style:font-name=" + labelName + " fo:font-size=" + labelSize + " fo:font-style=" + quote + "italic" + quote + " />");
    sw.append( "</style:style>");
    // end of styles
    sw.append( "</office:styles>");
    // AutomaticStyles section
    sw.append( "<office:automatic-styles>");
    // The automatic page layout Mpm1 is 8.5 by 11 inches in portrait, with the same 0.7874in
    // margin on all four sides. Its name must match the page-layout-name of the master page below.
    sw.append( "<style:page-layout style:name=" + quote + "Mpm1" + quote + ">");
    sw.append( "<style:page-layout-properties fo:page-width=" + quote + "8.5in" + quote + " fo:page-height=" + quote + "11in" + quote);
    sw.append( " style:num-format=" + quote + "1" + quote + " style:print-orientation=" + quote + "portrait" + quote);
    sw.append( " fo:margin-top=" + quote + "0.7874in" + quote + " fo:margin-bottom=" + quote + "0.7874in" + quote);
    sw.append( " fo:margin-left=" + quote + "0.7874in" + quote + " fo:margin-right=" + quote + "0.7874in" + quote);
    sw.append( " style:writing-mode=" + quote + "lr-tb" + quote + " style:footnote-max-height=" + quote + "0in" + quote + ">");
    // The footnote separator is a thin black line, left aligned and a quarter of the text width
    // long, with equal spacing above and below it.
    sw.append( "<style:footnote-sep style:width=" + quote + "0.0071in" + quote + " style:distance-before-sep=" + quote + "0.0398in" + quote + " style:distance-after-sep=" + quote + "0.0398in" + quote);
    sw.append( " style:adjustment=" + quote + "left" + quote + " style:rel-width=" + quote + "25%" + quote + " style:color=" + quote + "#000000" + quote + " />");
    sw.append( "</style:page-layout-properties>");
    // The header and footer styles are written empty, so the layout defines no header or footer
    // areas of its own.
    sw.append( "<style:header-style />");
    sw.append( "<style:footer-style />");
    sw.append( "</style:page-layout>");
    sw.append( "</office:automatic-styles>");
    // MasterStyles section
    sw.append( "<office:master-styles>");
    // The Standard master page links to the Mpm1 layout by name, so renaming either side breaks
    // the link between them.
    sw.append( "<style:master-page style:name=" + quote + "Standard" + quote + " style:page-layout-name=" + quote + "Mpm1" + quote + " />");
    sw.append( "</office:master-styles>");
    // end of root object
    sw.append( "</office:document-styles>");
    // get styles definition
    return sw.getString();
  }

  /**
   *  A private tool to make font family string
   */
  private static String toFamily( String font)
  {
    // check font name for space symbol
    if( StringUtils.firstIndexOfChar( font, ' ') > 0) {
      // make family string
      font = "&apos;" + font + "&apos;";
    }
    // make result string
    return mkrQQ_ + font + mkrQQ_;
  }
}
