/*
 * Stores one set of style settings: integer layout parameters, plus a font name and a size for
 * each font index. Static default tables, filled by initDefaults and the default setters, seed
 * every object made with the no-arg constructor; the copy constructor takes its arrays from
 * another object instead. paramsAreDefaults compares an object against those tables, and destroy
 * releases its three arrays.
 */
package com.lanvetix.q.paint;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.StringArray;
import com.lanvetix.q.util.StringUtils;

public class StyleParams extends QObject {

    private static IntArray defaultParams_;
    private static StringArray defaultFontNames_;
    private static IntArray defaultLineSizes_;

    private IntArray styleParam_;
    private StringArray fontName_;
    private IntArray fontSize_;

    /**
     * Has to run before the no-arg constructor or any default lookup, since those read these
     * static tables. Only the seven parameters get values here; the five font names and sizes are
     * filled through setDefaultFontName and setDefaultFontSize.
     */
    protected static void initDefaults(){
        defaultParams_ = IntArray.getPlatformInstance(7);
        defaultFontNames_ = StringArray.getPlatformInstance(5);
        defaultLineSizes_ = IntArray.getPlatformInstance(5);

        defaultParams_.setElement(0, 2);
        defaultParams_.setElement(1, 5);
        defaultParams_.setElement(2, 8);
        defaultParams_.setElement(3, 15);
        defaultParams_.setElement(4, 8);

        defaultParams_.setElement(5, 28);
        defaultParams_.setElement(6, 33);
    }

    protected static void setDefaultStyleParam(int var, int val){
        defaultParams_.setElement(var, val);
    }

    protected static void setDefaultFontName(int font, String val){
        defaultFontNames_.setElement(font, val);
    }

    protected static void setDefaultFontSize(int font, int val){
        defaultLineSizes_.setElement(font, val);
    }


    /**
     * Takes its starting values from the static defaults as they stand at construction time.
     */
    public StyleParams(){
        styleParam_ = IntArray.getPlatformInstanceAndCopy(defaultParams_);
        fontName_ = StringArray.getPlatformInstanceAndCopy(defaultFontNames_);
        fontSize_ = IntArray.getPlatformInstanceAndCopy(defaultLineSizes_);
    }

    public StyleParams(StyleParams source){
        styleParam_ = IntArray.getPlatformInstanceAndCopy(source.styleParam_);
        fontName_ = StringArray.getPlatformInstanceAndCopy(source.fontName_);
        fontSize_ = IntArray.getPlatformInstanceAndCopy(source.fontSize_);
    }

    public int getStyleParam(int idx){
        return styleParam_.getElement(idx);
    }

    public void setStyleParam(int idx, int value){
        styleParam_.setElement(idx,value);
    }

    public String getFontName(int idx){
        return fontName_.getElement(idx);
    }

    public void setFontName(int idx, String value){
        fontName_.setElement(idx, value);
    }

    public int getFontSize(int idx){
        return fontSize_.getElement(idx);
    }

    public void setFontSize(int idx, int value){
        fontSize_.setElement(idx, value);
    }

    public static int defaultParam(int idx){
        return defaultParams_.getElement(idx);
    }

    public static String defaultFontName(int idx){
        return defaultFontNames_.getElement(idx);
    }

    public static int defaultLineSize(int idx){
        return defaultLineSizes_.getElement(idx);
    }

    /**
     * Font indices 2 and 3 are bold; every other index, including ones outside the font range, is
     * not.
     */
    public static boolean fontBold (int idx){
        switch(idx){
        case 2:
        case 3:
            return true;
        default:
            return false;
        }
    }

    /**
     * The loops run over this object's own arrays, and each index is looked up in the matching
     * default table. The first difference returns false, and true is returned only if nothing
     * differs.
     */
    public boolean paramsAreDefaults(){
        for(int i=0; i<styleParam_.size(); ++i){
            if(styleParam_.getElement(i) != defaultParams_.getElement(i))
                return false;
        }
        for(int i=0; i<fontName_.size(); ++i){
            if( ! StringUtils.compare(fontName_.getElement(i), defaultFontNames_.getElement(i)) )
                return false;
        }
        for(int i=0; i<fontSize_.size(); ++i){
            if( fontSize_.getElement(i) != defaultLineSizes_.getElement(i) )
                return false;
        }
        return true;
    }

    /**
     * Releases the three arrays before the base class is destroyed.
     */
    public void destroy(){
        styleParam_.destroy();
        fontName_.destroy();
        fontSize_.destroy();
        super.destroy();
    }
}
