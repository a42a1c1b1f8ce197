/*
 * Holds the integer IDs of the trig and log functions and resolves a function name through a
 * dictionary built from a fixed list of names.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.Dictionary;

public class Trig extends QObject
{
    // Trig function IDs.
    public static final int FN_SIN = 0;
    public static final int FN_COS = 1;
    public static final int FN_TAN = 2;
    public static final int FN_ASIN = 3;
    public static final int FN_ACOS = 4;
    public static final int FN_ATAN = 5;
    public static final int FN_LN = 6;
    public static final int FN_EXP = 7;

    // Static data - constant.
    private static final String FUNCTIONS_INITIALIZER = "{sin;cos;tan;asin;acos;atan;ln;exp}";

    // Static data - dynamic.
    private static Dictionary functionsDictionary_;

    // Static initialization.
    static void init()
    {
        // Must run before functionLookup, because the dictionary exists only after this call.
        functionsDictionary_ = new Dictionary(FUNCTIONS_INITIALIZER);
    }

    // Functions lookup.
    public static int functionLookup(String name)
    {
        // Value.createTrig compares the result against the FN_ constants and turns an unmatched
        // name into an error.
        return functionsDictionary_.lookup(name);
    }
}
