/*
 * Runs the static setup of Char, SimpleTile and RowTile, in that order.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;

public class MathtextInitializer extends QObject {

    public static void init() {
        Char.init();
        SimpleTile.init();
        RowTile.init();
    }
}
