/*
 * Caches one image per tool. init loads each tool's file name plus .gif into an array indexed by
 * tool constant, which getImage reads, so init must run first.
 */
package com.lanvetix.platform;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.paint.ToolFileNames;

import java.awt.Image;

public class ToolImages extends QConstants
{
    public static void init()
    {
        b_ = new Image[TOOL_COUNT];

        for (int i=0; i<TOOL_COUNT; i++)
        {
            b_[i] = ImageLoader.getImage(ToolFileNames.getToolFileName(i)+".gif");
        }
    }

    public static Image getImage(int tool)
    {
        return b_[tool];
    }

    private static Image[] b_;
}
