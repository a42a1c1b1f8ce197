/*
 * Maps a tool number from 0 to 6 to its resource name, for example 1 to TOOL_CALCULATOR, and
 * returns null for any other number.
 */
package com.lanvetix.q.paint;

import com.lanvetix.q.QConstants;

public class ToolFileNames extends QConstants {

    public static String getToolFileName(int tool){
        switch(tool){
            case 0:
                return "TOOL_TABLE";
            case 1:
                return "TOOL_CALCULATOR";
            case 2:
                return "TOOL_CHECKMARK";
            case 3:
                return "TOOL_ASSIGNMENT_REJECTED";
            case 4:
                return "TOOL_WARNING_VAL";
            case 5:
                return "TOOL_WARNING_SCALE";
            case 6:
                return "TOOL_FLIP";
            default:
                return null;
        }
    }
}
