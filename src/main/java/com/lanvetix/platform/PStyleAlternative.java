/*
 * Pairs an integer value with a display label: intValue returns the number and toString returns
 * the label.
 */
package com.lanvetix.platform;

import com.lanvetix.q.paint.StyleAlternative;

public class PStyleAlternative extends StyleAlternative
{
    public PStyleAlternative(int i, String s)
    {
        i_ = i;
        s_ = s;
    }

    public String toString()
    {
        return s_;
    }

    public int intValue()
    {
        return i_;
    }

    private int i_;
    private String s_;
}
