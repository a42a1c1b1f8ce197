package com.lanvetix.q.control;

import com.lanvetix.q.QObject;

/**
 * Control initializer.
 *
 */
public class ControlInitializer extends QObject
{

    /**
     * Call this once during startup.
     */
    public static void init()
    {
        // LineEditor is the only component this startup step prepares.
        LineEditor.init();
    }

}
