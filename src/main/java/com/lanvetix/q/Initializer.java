/*
 * Offers one static entry point that runs each package initializer in a fixed sequence: util,
 * mathtext, cat, control, model, dnd, figure, then export. Calling it again repeats every step.
 */
package com.lanvetix.q;

import com.lanvetix.q.cat.CatInitializer;
import com.lanvetix.q.control.ControlInitializer;
import com.lanvetix.q.dnd.DndInitializer;
import com.lanvetix.q.export.ExportInitializer;
import com.lanvetix.q.figure.FigureInitializer;
import com.lanvetix.q.mathtext.MathtextInitializer;
import com.lanvetix.q.model.ModelInitializer;
import com.lanvetix.q.util.UtilInitializer;

public class Initializer extends QObject
{
    public static void init()
    {
        UtilInitializer.init();
        MathtextInitializer.init();
        CatInitializer.init();
        ControlInitializer.init();
        ModelInitializer.init();
        DndInitializer.init();
        FigureInitializer.init();
        ExportInitializer.init();
    }
}
