/*
 * Builds the content part of an OpenDocument text document as one XML string. The constructor
 * writes the XML header, the root element with its namespace declarations, and a fixed set of
 * automatic styles whose table sizes come from the StyleManager singleton; it then opens the body
 * and text elements. Callers add content through the write methods, each appending straight onto
 * the shared writer w_ in call order. getString closes the three open elements, returns the text
 * and drops the writer, so it must be called once and last.
 */
package com.lanvetix.q.export;

import com.lanvetix.q.paint.StyleManager;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class RootContentMaker extends Maker {

	/**
	 * The writer we use to write the xml.
	 */
	private StringWriter w_;

	/**
	 * All setup happens here, so a new instance already holds a document open up to office:text.
	 * The sizes are read from StyleManager once, at construction; later changes to its settings do
	 * not reach a document already begun.
	 */
	RootContentMaker() {

		// Font size 0 feeds only the table's top margin, while font size 1 scales every column
		// width and the table width; settings 1 to 5 are the multipliers.
		StyleManager sm = StyleManager.getInstance();
		float fontSize;
		float topMargin;
		float tableWidth;
		String topMarginString;
		String widthString;
		String colWidthString1;
		String colWidthString2;
		String colWidthString3;
		String colWidthString4;
		// Top margin in inches is 0.0014 × font size 0 × setting 1; for example, a font size of 12
		// and a setting of 10 give 0.0014 × 12 × 10 = 0.168in.
		topMargin = (float)0.0014 * sm.getFontSize(0)
					* sm.getCurrentSetting(1);
		// The formatted number is wrapped in mkrQQ_ here, so the string is already a complete
		// quoted attribute value and is appended later without further quoting.
		topMarginString = new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(topMargin)).append("in").append(mkrQQ_).toString();
		
		// The variable fontSize holds a column width in inches, not a font size, and is reused for
		// all four columns; each value is turned into its string before the next assignment
		// overwrites it. Width is 0.008 × font size 1 × setting 2, so size 12 with a setting of 10
		// gives 0.96in.
		fontSize = (float)0.008
					* sm.getFontSize(1)
					* sm.getCurrentSetting(2);
		colWidthString1 = new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(fontSize)).append("in").append(mkrQQ_).toString();
		// Column 2 is scaled by setting 3, in the same way as column 1.
		fontSize = (float)0.008
					* sm.getFontSize(1)
					* sm.getCurrentSetting(3);
		colWidthString2 = new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(fontSize)).append("in").append(mkrQQ_).toString();
		// Column 3 is scaled by setting 4.
		fontSize = (float)0.008
					* sm.getFontSize(1)
					* sm.getCurrentSetting(4);
		colWidthString3 = new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(fontSize)).append("in").append(mkrQQ_).toString();
		// Column 4 is scaled by setting 5.
		fontSize = (float)0.008
					* sm.getFontSize(1)
					* sm.getCurrentSetting(5);
		colWidthString4 = new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(fontSize)).append("in").append(mkrQQ_).toString();
		
		// the table is as wide as its four columns plus one
		tableWidth = (float)0.008
					* sm.getFontSize(1)
					* (sm.getCurrentSetting(2) + sm.getCurrentSetting(3) + sm.getCurrentSetting(4)
						+ sm.getCurrentSetting(5) + 1);
		// With font size 1 at 12 and all four settings at 10, the table width is 0.008 × 12 × 41 =
		// 3.936in, which is one unit of 0.096in wider than the 3.84in the columns add up to.
		widthString = new StringBuffer().append(mkrQQ_).append(StringUtils.convertToString(tableWidth)).append("in").append(mkrQQ_).toString();
		
		// Everything below accumulates in this writer in the order it is appended, so the order of
		// the appends is the order of the XML.
		w_ = StringWriter.getPlatformInstance();
		// The root start tag is opened without its closing '>' so that the namespace and version
		// attributes that follow land inside it.
		w_.append(mkrXML_HEADER_);
		w_.append("<office:document-content");

		// 
		// Namespaces
		// 
		w_.append(new StringBuffer().append(" xmlns:office=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:office:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:style=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:style:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:text=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:text:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:table=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:table:1.0" + mkrQQ_);		
		w_.append(new StringBuffer().append(" xmlns:draw=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:fo=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:xlink=").append(mkrQQ_)
				+ "http://www.w3.org/1999/xlink" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:dc=").append(mkrQQ_)
				+ "http://purl.org/dc/elements/1.1/" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:meta=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:meta:1.0" + mkrQQ_);		
		w_.append(new StringBuffer().append(" xmlns:number=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:svg=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:chart=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:chart:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:dr3d=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:dr3d:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:math=").append(mkrQQ_)
				+ "http://www.w3.org/1998/Math/MathML" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:form=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:form:1.0" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:script=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:script:1.0" + mkrQQ_);		
		w_.append(new StringBuffer().append(" xmlns:ooo=").append(mkrQQ_)
				+ "http://openoffice.org/2004/office" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:ooow=").append(mkrQQ_)
				+ "http://openoffice.org/2004/writer" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:oooc=").append(mkrQQ_)
				+ "http://openoffice.org/2004/calc" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:dom=").append(mkrQQ_)
				+ "http://www.w3.org/2001/xml-events" + mkrQQ_);		
		w_.append(new StringBuffer().append(" xmlns:xforms=").append(mkrQQ_)
				+ "http://www.w3.org/2002/xforms" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:xsd=").append(mkrQQ_)
				+ "http://www.w3.org/2001/XMLSchema" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:xsi=").append(mkrQQ_)
				+ "http://www.w3.org/2001/XMLSchema-instance" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:rpt=").append(mkrQQ_)
				+ "http://openoffice.org/2005/report" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:of=").append(mkrQQ_)
				+ "urn:oasis:names:tc:opendocument:xmlns:of:1.2" + mkrQQ_);		
		w_.append(new StringBuffer().append(" xmlns:xhtml=").append(mkrQQ_)
				+ "http://www.w3.org/1999/xhtml" + mkrQQ_);
		w_.append(new StringBuffer().append(" xmlns:grddl=").append(mkrQQ_)
				+ "http://www.w3.org/2003/g/data-view#" + mkrQQ_);
		// This is the last namespace declaration; the grddl attribute after office:version is the
		// only one that ends with '>', so any new root attribute must be added before it.
		w_.append(new StringBuffer().append(" xmlns:field=").append(mkrQQ_)
				+ "urn:openoffice:names:experimental:ooo-ms-interop:xmlns:field:1.0" + mkrQQ_);
		// office:version 
		w_.append(new StringBuffer().append(" office:version=").append(mkrQQ_)
				+ "1.2" + mkrQQ_);
		// grddl transformation 
		w_.append(new StringBuffer().append(" grddl:transformation=").append(mkrQQ_)
				+ "http://docs.oasis-open.org/office/1.2/xslt/odf2rdf.xsl" + mkrQQ_ + ">");
		
		// Each style below is opened, given one properties element, and closed by its own append.
		// The appends belonging to one style must stay together and in order, or the elements will
		// nest wrongly.
		w_.append("<office:automatic-styles>");

		// writeMath frames refer to this style. Positioning it at the middle, relative to the
		// text, keeps an embedded formula centred on the line it sits in, with no side margins.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFormula" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "Formula" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:graphic-properties fo:margin-left=").append(mkrQQ_)
				+ "0in" + mkrQQ_
				+ " fo:margin-right=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " style:vertical-pos=" + mkrQQ_
				+ "middle" + mkrQQ_
				+ " style:vertical-rel=" + mkrQQ_
				+ "text" + mkrQQ_
				+ " draw:ole-draw-aspect=" + mkrQQ_
				+ "1" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		// Labels are placed by an offset from the top and left of their paragraph rather than
		// flowing with the text.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureLabel" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "Formula" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:graphic-properties style:vertical-pos=").append(mkrQQ_)
				+ "from-top" + mkrQQ_
				+ " style:vertical-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:horizontal-pos=" +mkrQQ_
				+ "from-left" + mkrQQ_
				+ " style:horizontal-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+" />");
		w_.append("</style:style>");
		
		// Frames built on this style cannot have their size or position changed by the user. They
		// are anchored at the top of the line and have no border or shadow.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureFrame" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "Frame" + mkrQQ_
				+ ">");
		// This properties element is split over two appends, and only the second one adds the
		// self-closing " />", so the two appends together form one element.
		w_.append(new StringBuffer().append("<style:graphic-properties style:protect=").append(mkrQQ_)
				+ "size position" + mkrQQ_
				+ " style:vertical-pos=" + mkrQQ_
				+ "top" + mkrQQ_);
		w_.append(new StringBuffer().append(" style:vertical-rel=").append(mkrQQ_)
				+ "line" + mkrQQ_
				+ " fo:border=" + mkrQQ_
				+ "none" + mkrQQ_
				+ " style:shadow=" + mkrQQ_
				+ "none"+ mkrQQ_
				+ " />");
		w_.append("</style:style>");

		// Drawing shapes run in the foreground over the text with a fill opacity of 0%, and are
		// positioned from the paragraph's top-left corner.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureDraw" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:graphic-properties style:run-through=").append(mkrQQ_)
				+ "foreground" + mkrQQ_);
		w_.append(new StringBuffer().append(" style:vertical-pos=").append(mkrQQ_)
				+ "from-top" + mkrQQ_
				+ " draw:opacity=" + mkrQQ_
				+ "0%" + mkrQQ_
				+ " style:vertical-rel=" +mkrQQ_
				+ "paragraph"  + mkrQQ_);
		w_.append(new StringBuffer().append(" style:horizontal-pos=").append(mkrQQ_)
				+ "from-left" + mkrQQ_
				+ " style:horizontal-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+" />");
		w_.append("</style:style>");
		
		// These are the same properties as EquatorFigureDraw, plus a lock on size only, so a
		// custom figure can still be moved.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureCustom" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:graphic-properties style:run-through=").append(mkrQQ_)
				+ "foreground" + mkrQQ_);
		w_.append(new StringBuffer().append(" style:vertical-pos=").append(mkrQQ_)
				+ "from-top" + mkrQQ_
				+ " draw:opacity=" + mkrQQ_
				+ "0%" + mkrQQ_
				+ " style:protect=" + mkrQQ_
				+ "size" + mkrQQ_
				+ " style:vertical-rel=" +mkrQQ_
				+ "paragraph"  + mkrQQ_);
		w_.append(new StringBuffer().append(" style:horizontal-pos=").append(mkrQQ_)
				+ "from-left" + mkrQQ_
				+ " style:horizontal-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+" />");
		w_.append("</style:style>");
		
		//
		// draw fill
		//
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureFill" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ ">");
		// Filled shapes get a solid black fill, and the text wraps through them instead of around
		// them.
		w_.append(new StringBuffer().append("<style:graphic-properties draw:fill-color=").append(mkrQQ_)
				+ "#000000" + mkrQQ_);
		w_.append(new StringBuffer().append(" style:run-through=").append(mkrQQ_)
				+ "foreground" + mkrQQ_
				+ " style:wrap="+ mkrQQ_
				+ "run-through" + mkrQQ_
				+ " style:vertical-pos="+ mkrQQ_
				+ "from-top" + mkrQQ_);
		w_.append(new StringBuffer().append(" style:vertical-rel="+ mkrQQ_)
				+ "paragraph" + mkrQQ_
				+ " style:horizontal-pos=" + mkrQQ_
				+ "from-left" + mkrQQ_
				+ " style:horizontal-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		//
		// draw arrow
		//
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureArrow" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ ">");
		// This style puts an arrowhead marker on the end of the line only. Any text inside the
		// shape is centred both ways.
		w_.append(new StringBuffer().append("<style:graphic-properties draw:marker-end=").append(mkrQQ_)
				+ "SymmetricArrow" +mkrQQ_
				+ " draw:textarea-horizontal-align=" + mkrQQ_
				+ "center" + mkrQQ_);
		w_.append(new StringBuffer().append(" draw:textarea-vertical-align="+ mkrQQ_)
				+ "middle" + mkrQQ_
				+ " style:run-through=" + mkrQQ_
				+ "foreground"+ mkrQQ_
				+ " style:wrap="+ mkrQQ_
				+ "run-through"+ mkrQQ_);
		w_.append(new StringBuffer().append(" style:vertical-pos=" + mkrQQ_)
				+ "from-top" + mkrQQ_
				+ " style:vertical-rel=" +mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:horizontal-pos=" +mkrQQ_
				+ "from-left" + mkrQQ_
				+ " style:horizontal-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		//
		// draw double-arrow
		//
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorFigureDoubleArrow" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "graphic" + mkrQQ_
				+ ">");
		// This style is the same as EquatorFigureArrow, except that it also puts the marker on the
		// start of the line.
		w_.append(new StringBuffer().append("<style:graphic-properties draw:marker-start=").append(mkrQQ_)
				+ "SymmetricArrow" +mkrQQ_
				+ " draw:marker-end=" + mkrQQ_
				+ "SymmetricArrow" + mkrQQ_
				+ " draw:textarea-horizontal-align=" + mkrQQ_
				+ "center" + mkrQQ_);
		w_.append(new StringBuffer().append(" draw:textarea-vertical-align="+ mkrQQ_)
				+ "middle" + mkrQQ_
				+ " style:run-through=" + mkrQQ_
				+ "foreground"+ mkrQQ_
				+ " style:wrap="+ mkrQQ_
				+ "run-through"+ mkrQQ_);
		w_.append(new StringBuffer().append(" style:vertical-pos=" + mkrQQ_)
				+ "from-top" + mkrQQ_
				+ " style:vertical-rel=" +mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:horizontal-pos=" +mkrQQ_
				+ "from-left" + mkrQQ_
				+ " style:horizontal-rel=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		// table table semantics specifies the presentation of tables within OpenDocument documents for table elements.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTable" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table" + mkrQQ_
				+ ">");
		// widthString and topMarginString already carry their mkrQQ_ quotes, so they are appended
		// bare. Setting may-break-between-rows to false asks the renderer not to split the table
		// between rows.
		w_.append(new StringBuffer().append("<style:table-properties style:width=").append(widthString)
				+ " fo:margin-top=" + topMarginString
				+ " fo:margin-bottom=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " table:align=" + mkrQQ_
				+ "left" + mkrQQ_
				+ " style:may-break-between-rows=" + mkrQQ_
				+ "false" + mkrQQ_
				+" />");
		w_.append("</style:style>");

		// table-column semantics specifies column properties within OpenDocument documents to be used by the style association
		// defined by a tab-column element.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableColumn1" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-column" + mkrQQ_
				+ ">");
		// The four column styles take their widths, in order, from settings 2 to 5, as computed at
		// the start of the constructor.
		w_.append(new StringBuffer().append("<style:table-column-properties style:column-width=").append(colWidthString1)
				+ " />");
		w_.append("</style:style>");

		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableColumn2" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-column" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:table-column-properties style:column-width=").append(colWidthString2)
				+ " />");
		w_.append("</style:style>");

		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableColumn3" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-column" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:table-column-properties style:column-width=").append(colWidthString3)
				+ " />");
		w_.append("</style:style>");

		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableColumn4" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-column" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:table-column-properties style:column-width=").append(colWidthString4)
				+ " />");
		w_.append("</style:style>");

		// table-cell semantics specifies the visual properties of cells  within an OpenDocument document.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableHeadingCell" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-cell" + mkrQQ_
				+ ">");
		// The heading cell has padding but no border, while the body cells further down draw a
		// thin black border.
		w_.append(new StringBuffer().append("\t  <style:table-cell-properties style:vertical-align=").append(mkrQQ_)
				+ "middle" + mkrQQ_);
		w_.append(new StringBuffer().append(" fo:padding=").append(mkrQQ_)
				+ "0.02in" + mkrQQ_
				+ " fo:border=" + mkrQQ_
				+ "none" + mkrQQ_
				+ " />");
		w_.append("</style:style>");

		// paragraph semantics are used to describe the visual properties of the
		// text content contained in paragraph elements.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableHeaderText" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "EquatorText" + mkrQQ_
				+ ">");
		// Header text takes its unset properties from EquatorText, which this block refers to by
		// name only. Its margins are set to zero so the row height depends on the text alone.
		w_.append(new StringBuffer().append("<style:paragraph-properties fo:margin-top=").append(mkrQQ_)
				+ "0in" + mkrQQ_
				+ " fo:margin-bottom=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " fo:text-align=" + mkrQQ_
				+ "center" + mkrQQ_
				+ " />");
		w_.append("</style:style>");

		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCell1" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-cell" + mkrQQ_
				+ ">");
		// The four body-cell styles are identical, which lets each column's cells be styled
		// separately without changing the others.
		w_.append(new StringBuffer().append("\t  <style:table-cell-properties style:vertical-align=").append(mkrQQ_)
				+ "middle" + mkrQQ_);
		w_.append(new StringBuffer().append(" fo:padding=").append(mkrQQ_)
				+ "0.02in" + mkrQQ_
				+ " fo:border=" + mkrQQ_
				+ "0.0007in solid #000000" + mkrQQ_
				+ " />");
		w_.append("</style:style>");

		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCell2" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-cell" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("\t  <style:table-cell-properties style:vertical-align=").append(mkrQQ_)
				+ "middle" + mkrQQ_);
		w_.append(new StringBuffer().append(" fo:padding=").append(mkrQQ_)
				+ "0.02in" + mkrQQ_
				+ " fo:border=" + mkrQQ_
				+ "0.0007in solid #000000" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCell3" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-cell" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("\t  <style:table-cell-properties style:vertical-align=").append(mkrQQ_)
				+ "middle" + mkrQQ_);
		w_.append(new StringBuffer().append(" fo:padding=").append(mkrQQ_)
				+ "0.02in" + mkrQQ_
				+ " fo:border=" + mkrQQ_
				+ "0.0007in solid #000000" + mkrQQ_
				+ " />");
		w_.append("</style:style>");		
		
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCell4" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "table-cell" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("\t  <style:table-cell-properties style:vertical-align=").append(mkrQQ_)
				+ "middle" + mkrQQ_);
		w_.append(new StringBuffer().append(" fo:padding=").append(mkrQQ_)
				+ "0.02in" + mkrQQ_
				+ " fo:border=" + mkrQQ_
				+ "0.0007in solid #000000" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		// Only the first column's text inherits from EquatorMath; the text of columns 2 to 4
		// inherits from EquatorText.
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCellText1" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "EquatorMath" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:paragraph-properties fo:margin-top=").append(mkrQQ_)
				+ "0in" + mkrQQ_
				+ " fo:margin-bottom=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " fo:text-align=" + mkrQQ_
				+ "center" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCellText2" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "EquatorText" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:paragraph-properties fo:margin-top=").append(mkrQQ_)
				+ "0in" + mkrQQ_
				+ " fo:margin-bottom=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " fo:text-align=" + mkrQQ_
				+ "center" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCellText3" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "EquatorText" + mkrQQ_
				+ ">");
		w_.append(new StringBuffer().append("<style:paragraph-properties fo:margin-top=").append(mkrQQ_)
				+ "0in" + mkrQQ_
				+ " fo:margin-bottom=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " fo:text-align=" + mkrQQ_
				+ "center" + mkrQQ_
				+ " />");
		w_.append("</style:style>");
		
		w_.append(new StringBuffer().append("<style:style style:name=").append(mkrQQ_)
				+ "EquatorTableCellText4" + mkrQQ_
				+ " style:family=" + mkrQQ_
				+ "paragraph" + mkrQQ_
				+ " style:parent-style-name=" + mkrQQ_
				+ "EquatorText" + mkrQQ_
				+ ">");
		// The fourth column is aligned to the left, while the text in the first three columns is
		// centred.
		w_.append(new StringBuffer().append("<style:paragraph-properties fo:margin-top=").append(mkrQQ_)
				+ "0in" + mkrQQ_
				+ " fo:margin-bottom=" + mkrQQ_
				+ "0in" + mkrQQ_
				+ " fo:text-align=" + mkrQQ_
				+ "left" + mkrQQ_
				+ " />");
		w_.append("</style:style>");



		// The body and text elements opened here stay open until getString closes them, in reverse
		// order, so all content written in between becomes document text.
		w_.append("</office:automatic-styles>");
		w_.append("<office:body>");
		w_.append("<office:text>");
	}
		
	/**
	 * The heading is plain text and is escaped here.
	 */
	void writeProblemHeading(String problemHeading) {

		// The heading is one paragraph in the EquatorHeading style, a style this block refers to
		// by name only.
		w_.append(new StringBuffer().append("<text:p text:style-name=").append(mkrQQ_)
				+ "EquatorHeading" + mkrQQ_
				+ ">" + escape(problemHeading) + "</text:p>");
	}
	
	/**
	 * The note is markup from RootContentNodeMaker, which escaped its text, and goes in unchanged.
	 */
	void writeNote(String note) {

		// Whatever markup the note carries ends up nested inside this single EquatorText
		// paragraph.
		w_.append(new StringBuffer().append("<text:p text:style-name=").append(mkrQQ_)
				+ "EquatorText" + mkrQQ_
				+ ">" + note + "</text:p>");
	}

	void writeMath(String fileName) {

		// The paragraph holds only the frame, so the formula gets a line of its own.
		w_.append(new StringBuffer().append("<text:p text:style-name=").append(mkrQQ_)
				+ "Standard" + mkrQQ_
				+ ">");	// designed to just contain the math.
		// Anchoring the frame as a character makes the formula flow with the text of the
		// paragraph, using the EquatorFormula style defined in the constructor.
		w_.append(new StringBuffer().append("<draw:frame draw:style-name=").append(mkrQQ_)
				+ "EquatorFormula" + mkrQQ_
				+ " text:anchor-type=" + mkrQQ_
				+ "as-char" + mkrQQ_
				+ ">");
		// The object is linked by the path "./" plus fileName, relative to the document, and
		// embedded when the document loads. fileName goes into the attribute as given, with no
		// escaping.
		w_.append(new StringBuffer().append("<draw:object xlink:href=").append(mkrQQ_)
				+ "./" + fileName + mkrQQ_
				+ " xlink:type=" + mkrQQ_
				+ "simple" + mkrQQ_
				+ " xlink:show=" + mkrQQ_
				+ "embed" + mkrQQ_
				+ " xlink:actuate=" + mkrQQ_
				+ "onLoad" + mkrQQ_
				+ " />");
		w_.append("</draw:frame>");
		w_.append("</text:p>");
	}
	
	/**
	 * Takes a string containing a record (or a string thereof) and adds
	 * it to the document.
	 */
	void writeRecord(String record) {
		// The record is appended with no wrapping and no escaping, so the caller's string must
		// already be markup that is valid at this point inside office:text.
		w_.append(record);
	}
	
	String getString() {

		// The elements are closed in the reverse of the order the constructor opened them.
		w_.append("</office:text>");
		w_.append("</office:body>");
		w_.append("</office:document-content>");
		String returnString = w_.getString();
		// Once the writer is dropped, any later write call or second call to getString throws a
		// NullPointerException, so this instance cannot be used again.
		w_ = null;
		return returnString;
	}
}
