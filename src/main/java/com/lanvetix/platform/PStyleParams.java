/*
 * Sets the style defaults. init first calls initDefaults, then gives all five font slots
 * Helvetica, with size 18 for math and problem headers and 12 for the rest.
 */
package com.lanvetix.platform;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.paint.StyleParams;

public class PStyleParams extends StyleParams
{
    public static void init()
    {
        StyleParams.initDefaults();

        StyleParams.setDefaultFontName(QConstants.FONT_MATH,            "Helvetica");
        StyleParams.setDefaultFontName(QConstants.FONT_TEXT,            "Helvetica");
        StyleParams.setDefaultFontName(QConstants.FONT_PAGE_HEADER,     "Helvetica");
        StyleParams.setDefaultFontName(QConstants.FONT_PROBLEM_HEADER,  "Helvetica");
        StyleParams.setDefaultFontName(QConstants.FONT_FIGURE,          "Helvetica");

        StyleParams.setDefaultFontSize(QConstants.FONT_MATH,            18);
        // PStyle reads the text size for its horizontal pixel conversion and the math size for its
        // vertical one. Changing these defaults can therefore rescale margins and cell widths.
        StyleParams.setDefaultFontSize(QConstants.FONT_TEXT,            12);
        StyleParams.setDefaultFontSize(QConstants.FONT_PAGE_HEADER,     12);
        StyleParams.setDefaultFontSize(QConstants.FONT_PROBLEM_HEADER,  18);
        StyleParams.setDefaultFontSize(QConstants.FONT_FIGURE,          12);
    }
}
