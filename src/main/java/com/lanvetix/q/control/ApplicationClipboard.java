package com.lanvetix.q.control;

import com.lanvetix.q.QObject;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.lines.LineAccumulator;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

/**
 * Clipboard handler.
 *
 */
public class ApplicationClipboard extends QObject
{

    /**
     * The current application-specific clipboard contents (which might be stale), or
     * null if none exist.
     */
    private static Exchange x_;
    
    /**
     * The system clipboard string to which this is guaranteed to be equivalent, including
     * Q markup, or null if the clipboard doesn't contain text.
     */
    private static String s_;

    /**
     * The system clipboard string exactly as obtained from the system, or null if either
     * the clipboard doesn't contain text, or we've placed a string onto it since the last
     * time we got an exact copy.  This is to make it easy for programs like Microsoft
     * Word to copy text out of (and back into) our DLLs.
     */
    private static /* @nullable */ String exact_;
    
    
    /**
     * True if the current system clipboard string was created from the present
     * application-specific clipboard contents.
     */
    private static boolean changedByApp_;

    
    
    /**
     * Called by the app to save data it may need to paste later.
     */                  
    public static void setExchange(Exchange x)
    {
        changedByApp_ = true;
        if (x_ != null)
        {
            x_.destroy();
        }
        x_ = x;
        StringWriter b = StringWriter.getPlatformInstance();
        if (x_.getString() != null)
        {
            b.append(clean(x_.getString()));
        }
        else
        {
            LineEnumerator lenum = x_.getLineEnumerator();
            while (lenum.hasMoreLines())
            {
                lenum.gotoNextLine();
                if (lenum.getLineType() == 3)    // figure line
                {
                    // Not really correct, but I would have to re-decode the figure in
                    // order to be correct.
                    b.append("<FIGURE>");
                }
                else
                {
                    b.append(clean(lenum.getLineText()));
                }
                b.appendChar('\n');
            }
            lenum.destroy();
        }
        s_ = b.getString();
        b.destroy();
    }

    
    /**
     * Called by the app to retrieve clipboard data.
     */
    public static Exchange getExchange()
    {
        return x_;
    }
    

    /**
     * Called by the app to determine system clipboard string (which will include Q
     * markup).
     */
    public static /* @nullable */ String getSystemClipboardString()
    {
        return s_;
    }    
    

    /**
     * Time to update our app-specific clipboard contents.
     * We try to be careful with system cut/copy/paste calls in order to allow external
     * sources (like Word) to copy nicely into QED.  By default, QED copies and pastes to
     * itself using an application-specific data structure, but if the contents of the
     * system clipboard appear to have been replaced by a different application, we'll go
     * ahead and try pasting that in.
     */
    public static void setSystemClipboardString(/* @nullable */ String s)
    {
        changedByApp_ = false;
        exact_ = s;
        if (s != null)
        {
            s = clean(s);    // always go through a cleaning process, for consistency
        }
        
        if ((s == null) && (s_ == null))
        {
            // Unfortunately, we can't preserve s_ and x_ here, because we didn't really
            // check to know that a system cut or copy just happened.
            // We pay a price for not checking, though.  Whenever a system cut or copy
            // happens without us checking in here, then an (unrelated) later pasting
            // operation in QED will cause whatever the current system clipboard is to be
            // pasted into Q, rather than what we were just copying within Q.
            // There is a symmetric predicament for application-specific clipboard data
            // (x_).  If Q does an internal cut or copy, then did a paste from another
            // application leave us pasting the internal stuff, or perhaps pasting stuff
            // that is actually newer than that we were recently just copying to the
            // clipboard?
            return;
        }
        else
        if ((s != null) && (s_ != null) && StringUtils.compare(s, s_))
        {
            // Optimization.
            // Such an operation could have come from a Q cut or copy.
            // In that case, it is nice not to throw away s_ and x_, since they are
            // probably both still up to date.
            // Also, such an operation could have come from a paste where something
            // unknown managed to get abandoned on the system clipboard.  In theory, we
            // are supposed to paste whatever shows up on the clipboard in that case.
            // However, even here, the best thing to do is nothing, since at least
            // the string which just appeared will correctly paste back without any cross
            // contamination.
            // Note that the string's roll in sussing out whether a cut or copy just
            // happened is the reason why it is necessary to clean s.
            // Since the above optimization prevents the system clipboard string from
            // updating if the clone of Q's clipboard is inexact, we'll end up with stale
            // clipboard content if the following case happens in order:
            //    1. Stuff is copied to Q's clipboard.
            //    2. Stuff is copied into Word.
            //    3. The same stuff is copied back out of Word (and into Q).
            // Not a big deal.
            // In order to pay a price even smaller, we could preserve the old s_ and x_
            // even when cleaning is necessary, but why miss on case (2) above?
            return;
        }
        if (x_ != null)
        {
            x_.destroy();
        }
        s_ = s;
        if (s == null)
        {
            x_ = null;
        }
        else if (StringUtils.firstIndexOfChar(s, '\n') < 0)
        {
            x_ = new Exchange(s);
        }
        else
        {
            LineAccumulator a = new LineAccumulator();
            while (s != null)
            {
                String ss;
                int newlineIndex = StringUtils.firstIndexOfChar(s, '\n');
                if (newlineIndex >= 0)
                {
                    ss = StringUtils.substr(s, 0, newlineIndex);
                    s = StringUtils.substrToEnd(s, newlineIndex + 1);
                }
                else
                {
                    ss = s;
                    s = null;
                }
                a.addLine(1, ss);    // text line
            }
            x_ = new Exchange(a.getLineCollection(), true);
            a.destroy();
        }
    }

    
    /**
     * This is run on text going into the program.
     * Replace characters that Q doesn't understand, such as tabs or invalid Unicode.
     * Ideally instead we would handle the full set of Unicode characters that are against
     * the rules as simply something which deserves |.  This is a future idea. =====
     */     
    private static String clean(String s)
    {
        StringWriter b = StringWriter.getPlatformInstance();
        for (int i = 0; i < s.length(); ++i)
        {
            int c = StringUtils.getChar(s, i);
            if ((c == '\u000b') || (c < '\n'))
            {
                c = ' ';    // would like to support  c = '|';
            }
            else if ((c > 255) || (c < 0) || (StringUtils.firstIndexOfChar(OPERATORS, c) >= 0))
            {
                c = '?';
            }
            b.appendChar(c);
        }
        String bs = b.getString();
        b.destroy();
        return bs;
    }
    private static final String OPERATORS = "[]/^`_&~";

    
    public static boolean changedByApp()
    {
        return changedByApp_;
    }
    

    /**
     * Certain programs, such as Microsoft Word require that we report an exact system
     * clipboard string, whenever possible.  Certain alterations to this text, such as
     * treatment by Q, can confuse such programs and make it so pasting our data into them
     * is seen as successful.
     */
    public static String getExactSystemClipboardString()
    {
        return (changedByApp_) ? null : exact_;
    }

}
