package com.lanvetix.mac;

import com.lanvetix.q.gui.Launcher;

/**
 * The Mac build's launcher: it hands each URI to the system's open command.
 */
public class PLauncher extends Launcher
{
    public void launchBrowser(String uri)
    {
        try
        {
            Runtime.getRuntime().exec(new String[] { "open", uri });
        }
        catch (Exception ex)
        {
            // A failure to launch is ignored.
        }
    }

    public void launchTutorial()
    {
        launchBrowser("http://www.mathdesk.example/tutorial.html");
    }
}
