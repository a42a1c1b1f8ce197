/*
 * Holds the single shared set of layout and font settings used for display, together with the menu
 * choices for each setting. The constructor loads stored settings through the subclass's
 * retrieveStyleParams and writes them straight back. It then builds the key names, the allowed
 * ranges and the alternative lists, and records itself as the static instance. Each setter changes
 * the shared StyleParams and then calls update, which saves the settings and hands a freshly built
 * Style to the current problem in the main window. Subclasses supply storage, the display Graphics
 * and the list of font families.
 */
package com.lanvetix.q.paint;

import com.lanvetix.q.QObject;
import com.lanvetix.q.gui.MainWindowManager;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.ObjectArray;
import com.lanvetix.q.util.StringArray;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;

public abstract class StyleManager extends QObject {

    //shared constants

    static final int VPAD_BASE = 10;
    static final int VPAD_MIN = 0;
    static final int VPAD_MAX = 20;

    static final int VAR_WIDTH_MIN = 3;
    static final int VAR_WIDTH_MAX = 9;

    static final int VAL_WIDTH_MIN = 12;
    static final int VAL_WIDTH_MAX = 17;

    static final int UNIT_WIDTH_MIN = 5;
    static final int UNIT_WIDTH_MAX = 16;

    static final int DESC_WIDTH_MIN = 15;
    static final int DESC_WIDTH_MAX = 45;

    static final int SPACE_INCREMENT = 1;

    //font sizes range 8 to 20 in steps of 1, 20 to 50 in steps of 5.

    static final int FONT_MIN = 8;
    static final int FONT_MID = 20;
    static final int FONT_MAX = 50;
    static final int FONT_INCREMENT = 5;

    /**
     * Set to the most recently constructed manager as the last step of its constructor; null until
     * then.
     */
    private static StyleManager instance_;

    /**
     * Fetched lazily by getStyle or getDefaultStyle and reused afterwards; getPrinterStyle never
     * reads or sets it.
     */
    private Graphics displayGraphics_;
    private StringArray paramKeys_;
    private StringArray fontKeys_;
    private StringArray sizeKeys_;
    private StyleParams sp_;
    private StringList fontFamilies_;
    private StringArray fontSizes_;

    /**
     * Indexed like paramKeys_: entries 1 to 5 hold the inclusive bounds for VPad and the four
     * column widths.
     */
    private IntArray paramMin_;
    private IntArray paramMax_;

    private ObjectArray fontSizeAlternatives_;
    private ObjectArray vpadAlternatives_;
    private ObjectArray varWidthAlternatives_;
    private ObjectArray valWidthAlternatives_;
    private ObjectArray unitWidthAlternatives_;
    private ObjectArray descWidthAlternatives_;

    public StyleManager() {
        // Setting indices 1 to 5 get storage keys; slots 0 and 6 receive none.
        paramKeys_ = StringArray.getPlatformInstance(7);
        paramKeys_.setElement(1, "VPad");
        paramKeys_.setElement(2, "NameWidth");
        paramKeys_.setElement(3, "ValueWidth");
        paramKeys_.setElement(4, "UnitsWidth");
        paramKeys_.setElement(5, "DescriptionWidth");
        // Font and size keys are set only for font indices 0, 1 and 4.
        fontKeys_ = StringArray.getPlatformInstance(5);
        fontKeys_.setElement(1, "TextFont");
        fontKeys_.setElement(0, "MathFont");
        fontKeys_.setElement(4, "FigureFont");
        sizeKeys_ = StringArray.getPlatformInstance(5);
        sizeKeys_.setElement(1, "TextSize");

        sizeKeys_.setElement(0, "MathSize");
        sizeKeys_.setElement(4, "FigureSize");
        // The retrieved settings are saved back at once, before anything else reads sp_.
        sp_ = retrieveStyleParams();
        saveStyleParams(sp_);

        fontFamilies_ = getFontFamilies(FONT_MIN,FONT_MAX);

        paramMin_ = IntArray.getPlatformInstance(7);
        paramMin_.setElement(1, VPAD_MIN);
        paramMin_.setElement(2, VAR_WIDTH_MIN);
        paramMin_.setElement(3, VAL_WIDTH_MIN);
        paramMin_.setElement(4, UNIT_WIDTH_MIN);
        paramMin_.setElement(5, DESC_WIDTH_MIN);

        paramMax_ = IntArray.getPlatformInstance(7);
        paramMax_.setElement(1, VPAD_MAX);
        paramMax_.setElement(2, VAR_WIDTH_MAX);
        paramMax_.setElement(3, VAL_WIDTH_MAX);
        paramMax_.setElement(4, UNIT_WIDTH_MAX);
        paramMax_.setElement(5, DESC_WIDTH_MAX);

        // One label per whole size from 8 to 50, which makes 43 entries, with index i holding the
        // text of 8 + i.
        fontSizes_ = StringArray.getPlatformInstance
            (FONT_MAX - FONT_MIN + 1);

        for(int i = 0;  i <= FONT_MAX - FONT_MIN; ++i)
            fontSizes_.setElement(i, StringUtils.convertToString(FONT_MIN + i));

        // The size is (20 - 8) + (50 - 20) / 5 + 1 = 19. Sizes 8 to 19 fill slots 0 to 11, then
        // 20, 25, ... 50 fill slots 12 to 18.
        fontSizeAlternatives_ = ObjectArray.getPlatformInstance
            ((FONT_MID - FONT_MIN) + ((FONT_MAX - FONT_MID) / FONT_INCREMENT) + 1);

        for(int i = FONT_MIN; i < FONT_MID; ++i)
            fontSizeAlternatives_.setElement(
                i - FONT_MIN,
                StyleAlternative.getPlatformInstance( i, StringUtils.convertToString(i) ));

        // For example, i = 35 lands in slot 12 + (35 - 20) / 5 = 15.
        for(int i = FONT_MID; i <= FONT_MAX; i += FONT_INCREMENT)
            fontSizeAlternatives_.setElement(
                ((FONT_MID - FONT_MIN) + ((i - FONT_MID) / FONT_INCREMENT) ),
                StyleAlternative.getPlatformInstance( i, StringUtils.convertToString(i) ));

        vpadAlternatives_ = ObjectArray.getPlatformInstance(VPAD_MAX - VPAD_MIN + 1);

        // Values 0 to 20 give 21 entries. Adding VPAD_BASE makes each number two digits (10 to
        // 30), and the label puts a dot after the first digit, so value 5 becomes "15" and shows
        // as 1.5.
        for(int i = VPAD_MIN; i <= VPAD_MAX; ++i){
            String num = StringUtils.convertToString(i + VPAD_BASE);
            String text = new StringBuffer()
                .append(StringUtils.substr(num, 0, 1))
                .append(".")
                .append(StringUtils.substr(num, 1, 2))
                .toString();
            vpadAlternatives_.setElement(
                i - VPAD_MIN,
                StyleAlternative.getPlatformInstance( i, text ));
        }

        varWidthAlternatives_ = createAlternatives(VAR_WIDTH_MIN, VAR_WIDTH_MAX);
        valWidthAlternatives_ = createAlternatives(VAL_WIDTH_MIN, VAL_WIDTH_MAX);
        unitWidthAlternatives_ = createAlternatives(UNIT_WIDTH_MIN, UNIT_WIDTH_MAX);
        descWidthAlternatives_ = createAlternatives(DESC_WIDTH_MIN, DESC_WIDTH_MAX);

        displayGraphics_ = null;

        // Published last, so getInstance never returns a manager whose tables are still being
        // built.
        instance_ = this;
    }

    /**
     * Builds one alternative per integer from min to max inclusive, with value and label both i,
     * stored at slot i - min; for 3 and 9 that is 7 entries.
     */
    private static ObjectArray createAlternatives(int min, int max){
        ObjectArray result = ObjectArray.getPlatformInstance( 1 + max - min );
        for(int i = min; i <= max; ++i){
            result.setElement(
                i - min,
                StyleAlternative.getPlatformInstance( i, StringUtils.convertToString(i) ));
        }
        return result;
    }

    /**
     * Each getter returns the same array object held by the manager on every call.
     */
    public ObjectArray getFontSizeAlternatives(){
        return fontSizeAlternatives_;
    }

    public ObjectArray getVPadAlternatives(){
        return vpadAlternatives_;
    }

    public ObjectArray getVarWidthAlternatives(){
        return varWidthAlternatives_;
    }

    public ObjectArray getValWidthAlternatives(){
        return valWidthAlternatives_;
    }

    public ObjectArray getUnitWidthAlternatives(){
        return unitWidthAlternatives_;
    }

    public ObjectArray getDescWidthAlternatives(){
        return descWidthAlternatives_;
    }


    /**
     * retrieveStyleParams runs once, in the constructor. saveStyleParams runs there and on every
     * update. getDisplayGraphics is called again on each style request while it keeps returning
     * null. getFontFamilies is called once, with 8 and 50.
     */
    protected abstract StyleParams retrieveStyleParams();
    protected abstract void saveStyleParams(StyleParams sp);
    protected abstract Graphics getDisplayGraphics();
    protected abstract StringList getFontFamilies(int minSize, int maxSize);

    /**
     * Returns null if no manager has been constructed yet.
     */
    public static StyleManager getInstance(){
        return instance_;
    }

    public String getParamKey(int idx){
        return paramKeys_.getElement(idx);
    }

    public String getFontKey(int idx){
        return fontKeys_.getElement(idx);
    }

    public String getSizeKey(int idx){
        return sizeKeys_.getElement(idx);
    }

    /**
     * The Style receives its own StyleParams object built from sp_, while later setter calls keep
     * changing sp_ itself.
     */
    public Style getStyle(){
        if(displayGraphics_ == null){
            displayGraphics_ = getDisplayGraphics();
        }
        return Style.getPlatformInstance( new StyleParams(sp_), displayGraphics_);
    }

    public Style getDefaultStyle(){
        if(displayGraphics_ == null){
            displayGraphics_ = getDisplayGraphics();
        }
        // Built from the current static defaults rather than from sp_.
        return Style.getPlatformInstance( new StyleParams(), displayGraphics_);
    }

    /**
     * Parameter 0 is set to 0 for the printer only; sp_ and displayGraphics_ are left as they are.
     */
    public Style getPrinterStyle(Graphics printerAttributes){
        StyleParams sp = new StyleParams(sp_);
        sp.setStyleParam(0, 0);
        return Style.getPlatformInstance(sp, printerAttributes);
    }

    /**
     * var is a StyleParams parameter index, and the change takes effect on the current problem
     * immediately.
     */
    public void setSpacing(int var, int val){
        sp_.setStyleParam(var, val);
        update();
    }

    public int getCurrentSetting(int var){
        return sp_.getStyleParam(var);
    }

    public void setFontName(int f, String val){
        sp_.setFontName(f, val);
        update();
    }

    public void setFontSize(int f, int val){
        sp_.setFontSize(f, val);
        update();
    }

    public int getFontSize(int font) {
        return sp_.getFontSize(font);
    }

    /**
     * Font 4's defaults are made to match font 1's before the fresh StyleParams is built, so the
     * new object picks them up. The old sp_ is destroyed before it is replaced.
     */
    public void setDefault(){
        StyleParams.setDefaultFontName (4, StyleParams.defaultFontName(1));
        StyleParams.setDefaultFontSize (4, StyleParams.defaultLineSize(1));
        sp_.destroy();
        sp_ = new StyleParams();
        update();
    }

    public int getFontFamilyCount(){
        return fontFamilies_.size();
    }

    public String getFontFamily(int idx){
        return fontFamilies_.getString(idx);
    }

    public String getFontName(int font) {
        return sp_.getFontName(font);
    }

    public boolean isDefault(){
        return sp_.paramsAreDefaults();
    }

    /**
     * Needs MainWindowManager to have an instance with a current problem; the settings are saved
     * before the Style is applied.
     */
    private void update(){
        saveStyleParams(sp_);
        MainWindowManager.getInstance().getCurrentProblem().setStyle(getStyle());
    }
}
