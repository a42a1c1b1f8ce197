/*
 * Builds FigureIO's shape-name table and sets up FigureMath before any figure is used.
 */
package com.lanvetix.q.figure;

import com.lanvetix.q.QObject;

public class FigureInitializer extends QObject {

    public static void init() {
        FigureIO.init();
        FigureMath.init();
    }
}
