/*
 * Lays out one or more problems of a document as printed pages. The constructor wraps each problem
 * in a PrintProblem, asks it for vertical break offsets, and walks those slices. Whenever a slice
 * plus its problem header doesn't fit in the space left, it starts a new page holding a header and
 * a footer. Each slice then becomes a ProblemHeader and a ProblemBody, stacked downward. Callers
 * read the result page by page through getPageCount, getSegmentCount and getSegment, and release
 * everything with destroy.
 */
package com.lanvetix.q.print;

import com.lanvetix.q.QObject;
import com.lanvetix.q.gui.Document;
import com.lanvetix.q.gui.Problem;
import com.lanvetix.q.paint.Font;
import com.lanvetix.q.paint.Style;
import com.lanvetix.q.util.IntList;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.ListIterator;

public class PrintJob
  extends QObject
{
  /**
   * Any printType other than PRINT_DOCUMENT takes the else branch and prints only the document's
   * current problem.
   */
  public static final int PRINT_DOCUMENT = 1;
  public static final int PRINT_PROBLEM = 2;

  /**
   * Each band is one text line (rise + descent) times its factor. For example, rise 10 and descent
   * 2 give a page header (12 * 1.5) = 18 high.
   */
  private final static double PAGE_HEADER_HEIGHT_FACTOR = 1.5;
  private final static double PAGE_FOOTER_HEIGHT_FACTOR = 1.5;
  private final static double PROBLEM_HEADER_HEIGHT_FACTOR = 2.0;

  /**
   * Each element is a List of PrintSegments for one page, in the order added: page header, page
   * footer, then one problem header and one problem body per slice.
   */
  private List pages_;
  /**
   * The PrintProblems are owned here. ProblemBody segments only point at them.
   */
  List problems_;

  private Font pageHeaderFont_;
  private Font problemHeaderFont_;
  private Font pageFooterFont_;

  public PrintJob(Document document, PageFormat format, int printType, Style style)
  {
    pages_ = new List();
    problems_ = new List();

    List pageProblems = null;

    Font pageHeaderFont = Font.getPlatformInstance(2, false, 1.0, style);
    Font problemHeaderFont = Font.getPlatformInstance(3, false, 1.0, style);
    Font pageFooterFont = Font.getPlatformInstance(2, false, 1.0, style);

    ListIterator problemIterator;
    PrintProblem problem;

    /* first, we create PrintProblems for all the Problems to print.  PrintProblems are a
       View-like class that know how to paint themselves off-screen.  They are then
       paginated and split into page segments */

    if (printType == PRINT_DOCUMENT)
    {
      problemIterator = document.problems();
      while (problemIterator.hasNext())
      {
        // Each PrintProblem gets its own style clone and is laid out at the body width.
        problem = new PrintProblem(style.createClone(), format.getBodyWidth(), (Problem)(problemIterator.next()));
        problems_.pushToBottom(problem);
      }

      problemIterator.destroy();
    }
    else
    {
      problem = new PrintProblem(style.createClone(), format.getBodyWidth(), document.currentProblem());
      problems_.pushToBottom(problem);
    }

    int pageHeaderHeight = (int)((pageHeaderFont.getRise() + pageHeaderFont.getDescent()) * (double)PAGE_HEADER_HEIGHT_FACTOR);
    int pageFooterHeight = (int)((pageFooterFont.getRise() + pageFooterFont.getDescent()) * (double)PAGE_FOOTER_HEIGHT_FACTOR);

    int problemHeaderHeight = (int)((problemHeaderFont.getRise() + problemHeaderFont.getDescent()) * (double)PROBLEM_HEADER_HEIGHT_FACTOR);

    // This is the room between the page header and footer. A body 1000 high with 18-high header
    // and footer leaves 964.
    int pageHeight = format.getBodyHeight() - pageHeaderHeight - pageFooterHeight;
    // Starting at zero makes the first slice of the first problem open a new page.
    int spaceLeftOnPage = 0;

    for(int i = 0; i < problems_.size(); i++)
    {
      problem = (PrintProblem)(problems_.getElement(i));
      // The first argument is the room on the current page after a problem header, and the second
      // is the room on a fresh page after one. The returned values are used as y offsets into the
      // problem: slice s runs from getInt(s-1) to getInt(s).
      IntList breaks = problem.paginate(spaceLeftOnPage - problemHeaderHeight,
                                        pageHeight - problemHeaderHeight);

      int firstSegment = 1;
      if (breaks.getInt(1) == 0)   /* if first break is 0, the problem starts at top of a new page; the empty first segment is skipped */
      {
        // Zeroing the space guarantees the new-page branch fires for the first slice that is kept.
        spaceLeftOnPage = 0;
        firstSegment++;
      }

      for(int segment = firstSegment; segment < breaks.size(); segment++)
      {
        /* if spaceLeftOnPage is smaller the height of the segment, we make a new page (List of
           PrintSegments) */

        if (spaceLeftOnPage - problemHeaderHeight < (breaks.getInt(segment)-breaks.getInt(segment-1)))
        {
          pageProblems = new List();
          pages_.pushToBottom(pageProblems);
          // The full space is pageHeight, which already excludes the page header and footer.
          spaceLeftOnPage = pageHeight;

          // pages_.size() is read after the page list is pushed, so it is this page's 1-based
          // number.
          PageHeader pageHeader = new PageHeader(format, pageHeaderFont, pages_.size(), document.getDocumentName());
          pageHeader.segmentOriginX_ = format.getBodyLeft();
          pageHeader.segmentOriginY_ = format.getBodyTop();
          pageHeader.segmentHeight_ = pageHeaderHeight;
          pageProblems.pushToBottom(pageHeader);


          PageFooter pageFooter = new PageFooter(format, pageFooterFont, pages_.size());
          pageFooter.segmentOriginX_ = format.getBodyLeft();
          pageFooter.segmentHeight_ = pageFooterHeight;
          // Puts the footer flush with the bottom of the body: body top + body height - footer
          // height.
          pageFooter.segmentOriginY_ = format.getBodyTop() + format.getBodyHeight() - pageFooter.getSegmentHeight();
          pageProblems.pushToBottom(pageFooter);
        }

        String problemName = problem.getName();
        // Only the first kept slice keeps the plain name. When firstSegment is 2, slice 2 is the
        // unsuffixed one.
        if (segment > firstSegment)
        {
          problemName += " (continued)";
        }

        ProblemHeader problemHeader = new ProblemHeader(format, problemHeaderFont, problemName);
        problemHeader.segmentOriginX_ = format.getBodyLeft();
        // The y position is found from the space already used. With body top 50, pageHeight 964,
        // footer 18 and a fresh page (spaceLeft 964), it is 50 + 964 + 18 - 964 = 68.
        problemHeader.segmentOriginY_ = format.getBodyTop() + pageHeight + pageFooterHeight - spaceLeftOnPage;
        problemHeader.segmentHeight_ = problemHeaderHeight;
        pageProblems.pushToBottom(problemHeader);

        // The header's height must be consumed before the body origin is computed, or the body
        // would overlap the header.
        spaceLeftOnPage -= problemHeaderHeight;

        ProblemBody problemBody = new ProblemBody(problem);
        problemBody.segmentOriginX_ = format.getBodyLeft();
        // The origin is where the problem's own y = 0 would fall. Continuing the example with a
        // 24-high header and a slice starting at 800, the origin is 50 + 964 + 18 - 940 - 800 =
        // -708, so y 800 lands at 92, just under the header.
        problemBody.segmentOriginY_ = format.getBodyTop() + pageHeight + pageFooterHeight - spaceLeftOnPage - breaks.getInt(segment-1);
        // segmentY_ and segmentHeight_ name the slice of the problem, in problem coordinates, that
        // this segment covers.
        problemBody.segmentY_ = breaks.getInt(segment-1);
        problemBody.segmentHeight_  = breaks.getInt(segment) - breaks.getInt(segment-1);

        pageProblems.pushToBottom(problemBody);

        spaceLeftOnPage -= problemBody.getSegmentHeight();

      }

      // The break list belongs to this loop and is released once its slices are placed.
      breaks.destroy();
    }

    // The fonts are kept only so destroy can release them. Every header and footer segment shares
    // these instances.
    pageHeaderFont_ = pageHeaderFont;
    problemHeaderFont_ = problemHeaderFont;
    pageFooterFont_ = pageFooterFont;
  }



  public int getPageCount()
  {
    return pages_.size();
  }

  /**
   * Both page and segment indices count from 0, and segments come back in the order they were
   * pushed onto the page.
   */
  public int getSegmentCount(int page)
  {
    return (((List)pages_.getElement(page)).size());
  }

  public PrintSegment getSegment(int page, int segment)
  {
    return (PrintSegment)(((List)pages_.getElement(page)).getElement(segment));
  }


  /**
   * Releases the PrintProblems, then every segment of every page, then the page lists, then the
   * shared fonts. No segment can be painted after this.
   */
  public void destroy()
  {
    problems_.destroyAllElements();
    problems_.destroy();

    for(int page = 0; page < pages_.size(); page++)
    {
      ((List)pages_.getElement(page)).destroyAllElements();
    }

    pages_.destroyAllElements();
    pages_.destroy();

    pageHeaderFont_.destroy();
    problemHeaderFont_.destroy();
    pageFooterFont_.destroy();

    super.destroy();
  }

}
