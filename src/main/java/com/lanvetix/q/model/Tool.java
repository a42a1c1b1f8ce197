/*
 * Abstract base for tools that enumerate lines. createInstance builds a table tool for type 0, a
 * calculator tool for 1 and a flip tool for 6, and returns null for any other code.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.mathtext.Node;

public abstract class Tool extends LineEnumerator
{
    // Construction function.
    public static Tool createInstance(int type, Node data)
    {
        switch (type)
        {
            case 0:
                return new TableTool(data);
            case 1:
                return new CalculatorTool(data);
            case 6:
                return new FlipTool(data);
        }
        return null;
    }

    abstract public boolean insertBeforeCurrentLine();
}
