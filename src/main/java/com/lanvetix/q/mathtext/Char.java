/*
 * Classifies characters for the math text parser, and names fixed code points for the special
 * symbols the editor uses. init builds three set strings: standalone symbols, prefix symbols and
 * operators. The is... checks search those strings with StringUtils.firstIndexOfChar, so init runs
 * before any lookup; MathtextInitializer calls it. isDigit and isUnit use direct comparisons and
 * need no setup.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.StringUtils;

public class Char extends QObject
{

public static final int CHAR_SQRT = 0x60;
public static final int CHAR_POWER = 0x5e;
public static final int CHAR_SUB = 0x5f;
public static final int CHAR_EE = 0x26;
public static final int CHAR_PLUS_OR_MINUS = 0x7e;
public static final int CHAR_CELL = 0x0b;
public static final int CHAR_ALPHA = 0x03b1;
public static final int CHAR_GAMMA = 0x03b3;
public static final int CHAR_EPSILON = 0x03b5;
public static final int CHAR_THETA = 0x03b8;
public static final int CHAR_LAMBDA = 0x03bb;
public static final int CHAR_PI = 0x03C0;
public static final int CHAR_RHO = 0x03c1;
public static final int CHAR_TAU = 0x03c4;
public static final int CHAR_PHI = 0x03c6;
public static final int CHAR_OMEGA = 0x03c9;
public static final int CHAR_DELTA = 0x2206;
public static final int CHAR_MU = 0x03bc;
public static final int CHAR_EMF = 0x2130;
public static final int CHAR_FLUX = 0x03a6;
public static final int CHAR_LEN = 0x2113;
public static final int CHAR_OHM = 0x2126;
public static final int CHAR_ANGSTROM = 0xc5;
public static final int CHAR_DEGREE = 0xb0;
public static final int CHAR_CONVERT = 0x2192;
public static final int CHAR_COPYRIGHT = 169;

    /**
     * The operator set mixes literal ASCII characters with the arrow code point. The literals
     * match several constants above: backquote is CHAR_SQRT, caret is CHAR_POWER, underscore is
     * CHAR_SUB, ampersand is CHAR_EE and tilde is CHAR_PLUS_OR_MINUS.
     */
    static void init() {
        standaloneSymbols_ =
            new StringBuffer()
                .append(StringUtils.charToString(Char.CHAR_ALPHA))
                .append(StringUtils.charToString(Char.CHAR_GAMMA))
                .append(StringUtils.charToString(Char.CHAR_EPSILON))
                .append(StringUtils.charToString(Char.CHAR_THETA))
                .append(StringUtils.charToString(Char.CHAR_LAMBDA))
                .append(StringUtils.charToString(Char.CHAR_PI))
                .append(StringUtils.charToString(Char.CHAR_RHO))
                .append(StringUtils.charToString(Char.CHAR_TAU))
                .append(StringUtils.charToString(Char.CHAR_PHI))
                .append(StringUtils.charToString(Char.CHAR_OMEGA))
                .append(StringUtils.charToString(Char.CHAR_EMF))
                .append(StringUtils.charToString(Char.CHAR_FLUX))
                .append(StringUtils.charToString(Char.CHAR_LEN))
                .append(StringUtils.charToString(Char.CHAR_OHM))
                .append(StringUtils.charToString(Char.CHAR_ANGSTROM))
                .toString();

        // The parser does not treat delta and mu as lone symbols. It opens a word token with them,
        // so letters or a symbol that follow join the same token.
        prefixSymbols_ =
            new StringBuffer()
					.append(StringUtils.charToString(Char.CHAR_DELTA))
					.append(StringUtils.charToString(Char.CHAR_MU))
                .toString();


        operators_ =
            new StringBuffer()
                .append("|()[]=+-/`^_&~")
                .append(StringUtils.charToString(Char.CHAR_CONVERT))
                .toString();

    }

    /**
     * A negative index from firstIndexOfChar means the character is absent from the set.
     */
    public static boolean isStandaloneSymbol(int ch) {
        return StringUtils.firstIndexOfChar(standaloneSymbols_, ch) >= 0;
    }

    public static boolean isPrefixSymbol(int ch) {
        return StringUtils.firstIndexOfChar(prefixSymbols_, ch) >= 0;
    }

    public static boolean isOperator(int ch) {
        return StringUtils.firstIndexOfChar(operators_, ch) >= 0;
    }

    /**
     * Only the ASCII digits '0' to '9' count here.
     */
    public static boolean isDigit(int ch) {
        return ch >= 0x30 && ch <= 0x39;
    }

    /**
     * Only the ohm and angstrom signs count as units, and both are also in the standalone set.
     */
    public static boolean isUnit(int ch) {
        return ch == CHAR_OHM || ch == CHAR_ANGSTROM;
    }
    
    
    /**
     * These stay unset until init fills them.
     */
    private static String standaloneSymbols_;
    private static String prefixSymbols_;
    private static String operators_;

}
