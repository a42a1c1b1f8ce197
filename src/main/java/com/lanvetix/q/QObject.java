package com.lanvetix.q;

// QObject is the generic superclass of the Equator classes

public class QObject
{
    /**
     * Does nothing by default. Overrides should call super.destroy(), as PStyle does.
     */
    public void destroy()
    {
    }
}
