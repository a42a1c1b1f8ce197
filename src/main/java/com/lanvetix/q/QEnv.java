/*
 * Gathers fixed environment settings: platform flags, path separator and newline strings, and a
 * custom reference path built from the user.home property. It also holds one Launcher instance,
 * created when the class loads.
 */
package com.lanvetix.q;

import com.lanvetix.mac.PLauncher;
import com.lanvetix.q.gui.Launcher;

public class QEnv extends QObject
{
    public static final boolean IS_MAC = true;
    public static final boolean IS_CS = false;

    public static final String PATH_SEPARATOR = "/";
    public static final String NEWLINE = "\n";
    public static final String CUSTOM_REF_PATH = System.getProperty("user.home") + PATH_SEPARATOR + "Library/Preferences";
    public static final Launcher LAUNCHER = new PLauncher();
}
