package com.lanvetix.q.control;

import com.lanvetix.q.QObject;
import com.lanvetix.q.cat.Bookmark;
import com.lanvetix.q.util.IntList;

/**
 * Page breaker.
 *
 */
class Paginator extends QObject
{

    /**
     * The weight of the penalty for leaving white space at the bottom of a page.
     */
    private static final float PENALTY_UNUSED_SPACE = 16;

    /**
     * The penalty for breaking a page between two table lines.
     */
    private static final float PENALTY_TABLE = 1;

    /**
     * The bonus floating-point value to apply at the beginning of any line following a
     * line with a checkmark tool.
     */
    private static final float BONUS_CHECKMARK = 1;
    
    /**
     * The bonus value for page breaks at blank lines.
     */
    private static final float BONUS_BLANK_LINE = 1;
    
    /**
     * The bonus value for a page break at the start of the document.
     */
    private static final float BONUS_SKIP_TO_NEXT_PAGE = 1;
    
    /**
     * The integer list of page boundaries.
     */
    private IntList a_;


    /**
     * Constructor.
     * Compute the page boundaries of a document.
     */
    Paginator(int firstPageBottom, int avgBottom, int endOfDocument, Bookmark bm)
    {
        // A negative first-page bottom means the first page uses the average page height, like the
        // others.
        int nextPageBottom = firstPageBottom;
        if (nextPageBottom < 0)
        {
            nextPageBottom = avgBottom;
        }

        boolean prevAction = false;     // was the previous line a table line?
        float carriedBonus = 0;         // bonus carried over from preceding lines
        // Any proposal scoring at least this replaces it, and it is reset to the same start for
        // each new page.
        float penalty = -42;           // score of the best break found on this page
        int proposedBottom = 0;
        int pageTop = 0;

        a_ = new IntList();
        // The bounds always start at 0 and end with endOfDocument, so n pages give n+1 entries.
        a_.addInt(0);

        bm.gotoY(0);
        for (;;)
        {
            // When this line reaches the page bottom, the best break so far is committed and the
            // bookmark rewinds to it, so lines after that break are scored again on the new page.
            if ((bm.y_ + bm.height_) >= (pageTop + nextPageBottom)
             && (bm.y_ > pageTop || nextPageBottom != avgBottom))
            {
                if (proposedBottom <= pageTop && nextPageBottom == avgBottom)
                {
                    proposedBottom = bm.y_;
                }
                a_.addInt(proposedBottom);

                bm.gotoY(proposedBottom);

                pageTop = proposedBottom;

                nextPageBottom = avgBottom;

                proposedBottom = 0;
                penalty = -42;
            }

            // Penalize for space between the bottom of the page and the position of this
            // line.
            float proposedPenalty = carriedBonus - PENALTY_UNUSED_SPACE
                                  * sqr((float) (pageTop + nextPageBottom - bm.y_) / avgBottom);

            // Slightly penalize for breaking between two table lines.
            boolean action = (bm.lineType_ == 2);    // table line
            // Only a break between two consecutive table lines is penalized.
            if (prevAction
             && action)
            {
                proposedPenalty -= PENALTY_TABLE;
            }
            prevAction = action;

            // Slightly reward for starting a page.
            if (bm.y_ == 0)
            {
                proposedPenalty += BONUS_SKIP_TO_NEXT_PAGE;
            }

            // Slightly reward for breaking at an empty line; runs of empty lines
            // accumulate the reward for the lines that follow them.
            if (bm.text_.length() == 0)
            {
                // A blank line adds its bonus here and to the carried bonus, so each blank in a
                // run raises the score of the lines that follow it.
                proposedPenalty += BONUS_BLANK_LINE;
                carriedBonus += BONUS_BLANK_LINE;
            }
            else
            {
                carriedBonus = 0;
            }

            // Slightly reward for breaking after a line with a checkmark tool.
            if (bm.toolIndex_ == 2)
            {
                // This replaces, rather than adds to, any carried blank-line bonus.
                carriedBonus = BONUS_CHECKMARK;
            }

            // Update best proposal under consideration.
            if (proposedPenalty >= penalty)
            {
                // Using >= means a later line wins a tie. Example: avgBottom 1000, pageTop 0, line
                // at y 500 gives -16*0.25 = -4; at y 900 it gives -0.16, so lines nearer the
                // bottom win.
                penalty = proposedPenalty;
                proposedBottom = bm.y_;
            }

            // This test comes after scoring, so the final line can still be proposed as a break.
            if ((bm.y_ + bm.height_) >= endOfDocument)
            {
                break;
            }

            bm.gotoY(bm.y_ + bm.height_);
        }
        a_.addInt(endOfDocument);
    }


    /**
     * The page boundaries, starting with 0 and ending with the end of the document.
     */
    IntList getPageBounds()
    {
        return a_;
    }


    /**
     * Float square.
     */
    private static float sqr(float f)
    {
        return f * f;
    }

}
