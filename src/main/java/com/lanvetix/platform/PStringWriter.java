/*
 * Collects text in a private StringBuffer. append and appendChar add to its end, getString returns
 * the current contents, and size counts the characters.
 */
package com.lanvetix.platform;

import com.lanvetix.q.util.StringWriter;

public class PStringWriter extends StringWriter
{
    public void append(String s)
    {
        b_.append(s);
    }

    public void appendChar(int c)
    {
        b_.append((char) c);
    }

    public String getString()
    {
        return b_.toString();
    }

    public int size() { return b_.length(); }

    private StringBuffer b_ = new StringBuffer();
}
