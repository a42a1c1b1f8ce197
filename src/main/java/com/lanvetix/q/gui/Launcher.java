/*
 * Abstract platform hook for opening a web address in a browser and for starting the tutorial.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

public abstract class Launcher extends QObject
{
    abstract public void launchBrowser(String uri);

    abstract public void launchTutorial();
}
