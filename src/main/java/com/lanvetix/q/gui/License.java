/*
 * Wraps a license string written in the CODE_CHARS alphabet, where each character's value is its
 * position in that string and each working value is the XOR of that value with the previous
 * character's. isValid checks two totals of those working values, getValue packs the first eight
 * into one int, and getLicensee decodes the characters after the eighth into licensee lines.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

class License extends QObject
{
    public License(String string)
    {
        text_ = string;
    }

    public String getString()
    {
        return text_;
    }

    public boolean isValid()
    {
        // Strings shorter than 7 characters are rejected before any decoding.
        if (text_.length() < 7)
        {
            return false;
        }
        int last = 0;
        int sum = 0;
        int product = 0;
        for (int i=0; i < text_.length(); ++i)
        {
            int b = decodeChar(i);
            if (b < 0)
            {
                // A character missing from CODE_CHARS decodes to a negative index and makes the
                // whole license invalid.
                return false;
            }
            int x = (last ^ b);
            last = b;
            sum = sum + x;
            product = product + sum;
        }
        // Both the total of the XOR values and the total of the running sums must have their low
        // six bits clear.
        return (sum & 63) == 0 && (product & 63) == 0;
    }

    /**
     * Each of the first eight working values adds six bits; eight of them make 48 bits, so only
     * the low 32 survive in the int and the earliest values are shifted out.
     */
    public int getValue()
    {
        int last = 0;
        int x = 0;
        for (int i=0; i < 8; ++i)
        {
            int b = decodeChar(i);
            x = (x << 6) + (last ^ b);
            last = b;
        }
        return x;
    }
    
    public StringList getLicensee()
    {
        StringList licenseeLines = new StringList();
        StringWriter line = StringWriter.getPlatformInstance();
        // The chain starts from character 7, the last one that getValue reads.
        int lastb = decodeChar(7);
        for (int i=8; i < text_.length(); ++i)
        {
            int b = decodeChar(i);
            int x = (lastb ^ b);
            switch (x)
            {
                case 62:
                {
                    licenseeLines.pushToBottom(line.getString());
                    line.destroy();
                    line = StringWriter.getPlatformInstance();
                    break;
                }
                case 63:
                {
                    // the next two code characters carry a full character value
                    line.appendChar(((b ^ decodeChar(++i)) << 6)
                            + (decodeChar(i) ^ decodeChar(++i)));
                    // b becomes the last character consumed, so the next XOR continues the chain
                    // from it.
                    b = decodeChar(i);
                    break;
                }
                default:
                {
                    // Other values index QUICK_CHARS directly, so 0 gives a space and 1 gives 'A'.
                    line.appendChar(StringUtils.getChar(QUICK_CHARS, x));
                    break;
                }
            }
            lastb = b;
        }
        // The line being built is always added, so the list has at least one line, possibly empty.
        licenseeLines.pushToBottom(line.getString());
        line.destroy();
        return licenseeLines;
    }
    
    private int decodeChar(int iChar)
    {
        return StringUtils.firstIndexOfChar(CODE_CHARS, StringUtils.getChar(text_, iChar));
    }

    private String text_;
    
    private static final String CODE_CHARS = "vh1uMA07gVYs5f*EcD2dJRXPFrj8t4mBkTlbx#W9UqoNHyzQwaOLe6ZKIpSnGC3i";
    
    private static final String QUICK_CHARS = " ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.,&-()";
    
    private static final int EXTENSION_CODE = 63;
    
    private static final int LINE_BREAK_CODE = 62;
}
