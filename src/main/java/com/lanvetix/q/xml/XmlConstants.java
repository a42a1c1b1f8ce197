package com.lanvetix.q.xml;

import com.lanvetix.q.QObject;

/**
 * File format:
 * 
 * <equatordocument version="1.2" currentProblem="...">
 *   <problem name="...">
 * 	   <variable name="a" value="12" units="deg" description="takes on value"/>
 * 	   <line>equation text</line>
 *     <note>note text</note>
 *     <figure>
 *       <shape name="..." x="..." y="..." width="..." height="..." angle="..."/>
 *       <shape name="text" x="..." y="...">displayed text</shape>
 *     </figure>
 *   </problem>
 * </equatordocument>
 */
class XmlConstants extends QObject {
	
    static final String DOCUMENT_TYPE_NAME = "equatordocument";
    static final String VERSION_NAME = "version";
    /**
     * VERSION is written on every saved root. From FIRST_ESCAPED_VERSION on, backslashes and
     * characters from 127 up are stored as backslash-u four-digit hex sequences. The clipboard
     * refuses documents older than this.
     */
    static final String VERSION = "1.2";
    static final String FIRST_ESCAPED_VERSION = "1.2"; 
 
    static final String CURRENT_PROBLEM = "currentProblem";

    static final String VARIABLE_TYPE = "variable";
    /**
     * Equations are stored as <line> elements. Any element the enumerator does not recognise is
     * read back as a note.
     */
    static final String EQUATION_TYPE = "line";
    static final String NOTE_TYPE = "note";
    static final String FIGURE_TYPE = "figure";

    static final String SHAPE_TYPE = "shape";
    // Shape name that marks a text shape
    static final String TEXT_TYPE = "text";

    static final String DESCRIPTION_ATTRIBUTE = "description";
    /**
     * Used as the element name of each problem, not as an attribute.
     */
    static final String PROBLEM_ATTRIBUTE = "problem";
    static final String NAME_ATTRIBUTE = "name";
    static final String VALUE_ATTRIBUTE = "value";
    static final String UNITS_ATTRIBUTE = "units";

    static final String X_ATTRIBUTE = "x";
    static final String Y_ATTRIBUTE = "y";
    static final String WIDTH_ATTRIBUTE = "width";
    static final String HEIGHT_ATTRIBUTE = "height";
    static final String ANGLE_ATTRIBUTE = "angle";

}
