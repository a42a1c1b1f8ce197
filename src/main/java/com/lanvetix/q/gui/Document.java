/*
 * Holds an ordered list of problems, the index of the current one, and the state that decides
 * whether the document needs saving. A document starts either with one empty generated problem or
 * with the problems read from an XML reader, and save passes the whole document to an XML writer.
 * It counts as modified when the document-level flag is set by adding, inserting or forgetting
 * problems, when any problem reports itself modified, or when the current index differs from the
 * one recorded at load or at the last save. New problems get the name Unnamed or Unnamed (n), with
 * n above every number already used.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.lines.LineAccumulator;
import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.ListIterator;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.xml.XmlDocumentReader;
import com.lanvetix.q.xml.XmlDocumentWriter;

public class Document extends QObject
{
    public Document()
    {
        addNewProblem();
        currentProblem_ = 0;
        originalProblem_ = currentProblem_;
        // addNewProblem sets the flag, so it is cleared here and a new, untouched document does
        // not ask to be saved.
        isModified_ = false;
    }
    
    public Document(XmlDocumentReader xmlReader)
    {
        int problemCount = xmlReader.getProblemCount();
        if (problemCount == 0)
        {
            addNewProblem();
        }
        else
        {
            for (int i=0; i < problemCount; ++i)
            {
                String problemTitle = xmlReader.getProblemName(i);
                LineCollection lineCollection = xmlReader.getProblemLines(i);
                Problem problem = new Problem(problemTitle, lineCollection); 
                // Each problem copies its lines now, before any later read reuses the reader.
                problem.load();
                problems_.pushToBottom(problem);
            }
        }
        // The index is taken from the reader as is, even when a placeholder problem was added
        // because the reader had none.
        currentProblem_ = xmlReader.getCurrentProblemIndex();
        originalProblem_ = currentProblem_;
        isModified_ = false;
    }
    
    public boolean save(XmlDocumentWriter xmlWriter)
    {
        xmlWriter.save(this);
        // When closing fails, the modified state is left alone, so the document still counts as
        // unsaved.
        if (xmlWriter.close() == false)
        {
            return false;
        }
        originalProblem_ = currentProblem_;
        resetModified();
        return true;
    }
    
    public ListIterator problems()
    {
        return new ListIterator(problems_);
    }

    public boolean hasNextProblem()
    {
        // With three problems only indexes 0 and 1 have a next one: for current 2 the test is 2 <
        // 2, which is false.
        return currentProblem_ < (problems_.size() - 1);
    }

    public boolean hasPriorProblem()
    {
        return currentProblem_ > 0;
    }
    
    public void makeNextProblemCurrent()
    {
        // At the last problem this does nothing, so callers can call it without checking first.
        if (hasNextProblem())
        {
            currentProblem_ += 1;
        }
    }

    public void makePriorProblemCurrent()
    {
        if (hasPriorProblem())
        {
            currentProblem_ -= 1;
        }
    }
    
    public Problem getProblem(int index)
    {
        return (Problem)problems_.getElement(index);
    }

    public Problem currentProblem()
    {
        return (Problem)problems_.getElement(currentProblem_);
    }

    public int getCurrentProblemIndex()
    {
        return currentProblem_;
    }

    public int getProblemCount()
    {
        return problems_.size();
    }

    /**
     * Builds a problem with a single empty line at index 0, named against the problems already in
     * the list; the accumulator is destroyed once the problem holds its line collection.
     */
    private Problem createEmptyProblem()
    {
        LineAccumulator lineAccumulator = new LineAccumulator();
        lineAccumulator.addLine(0, "");
        Problem problem = new Problem(generateNewProblemName(), lineAccumulator.getLineCollection());
        lineAccumulator.destroy();
        return problem;
    }
    
    public Problem addNewProblem()
    {
        Problem problem = createEmptyProblem();
        problems_.pushToBottom(problem);
        // The new problem is the last one and becomes current.
        currentProblem_ = problems_.size() - 1;
        isModified_ = true;
        return problem;
    }
    
    public Problem insertNewProblem()
    {
        Problem problem = createEmptyProblem();
        // The new problem goes right after the current one and becomes current: with current 1 of
        // 3 it lands at 2, and the old problem at 2 moves to 3.
        problems_.insertElement(currentProblem_ + 1, problem);
        currentProblem_++;
        isModified_ = true;
        return problem;
    }
    
    /**
     * Removes only the first entry that is the same object as the given problem, without
     * destroying it; the flag is set even if nothing matched.
     */
    public void forget(Problem problem)
    {
        for (int i=0; i < problems_.size(); ++i)
        {
            Problem problem_ = (Problem)problems_.getElement(i);
            if (problem_ == problem)
            {
                problems_.removeElement(i);
                break;
            }
        }
        isModified_ = true;
    }
    
    /**
     * Replaces the problem list with the caller's list and current problem. The result counts as
     * modified when the counts differ, or when at some index the old problem is modified or is a
     * different object from the new one.
     */
    public void update(List problems, Problem currentProblem)
    {
        boolean isModified = false;
        if (problems_.size() == problems.size())
        {
            for (int i=0; i < problems_.size(); ++i)
            {
                Problem problem = (Problem)problems_.getElement(i);
                if (problem.isModified() || (problem != problems.getElement(i))) 
                {
                    isModified = true;
                    break;
                }
            }
        }
        else
        {
            isModified = true;
        }
        // Taking every problem that survives into the new list out first means destroyAllElements
        // below destroys only the problems the caller dropped; the flag that forget sets is
        // overwritten at the end.
        for (int i=0; i < problems.size(); ++i)
        {
            forget((Problem)problems.getElement(i));
        }
        problems_.destroyAllElements();
        for (int i=0; i < problems.size(); ++i)
        {
            Problem problem = (Problem)problems.getElement(i);
            problems_.pushToBottom(problem);
            if (problem == currentProblem)
            {
                // If currentProblem is not in the list, currentProblem_ keeps its old value.
                currentProblem_ = i;
            }
        }
        isModified_ = isModified;
    }
    
    public boolean isModified()
    {
        if (isModified_)
        {
            return true;
        }
        for (int iProblem=0; iProblem < problems_.size(); ++iProblem)
        {
            if (((Problem)problems_.getElement(iProblem)).isModified())
            {
                return true;
            }
        }
        // Moving to another problem since load or save also counts, because a current problem
        // index is part of what the reader loads.
        return originalProblem_ != currentProblem_;
    }

    public void resetModified()
    {
        for (int iProblem=0; iProblem < problems_.size(); ++iProblem)
        {
            ((Problem)problems_.getElement(iProblem)).resetModified();
        }
        // Recording the current index makes the index comparison in isModified false until the
        // user moves again.
        originalProblem_ = currentProblem_;
        isModified_ = false;
    }
    
    /**
     * Finds the number for the next unnamed problem. For the names Unnamed and Unnamed (4), the
     * first sets thingie to 2 and the second gives 4 >= 2, so thingie becomes 5 and the result is
     * Unnamed (5); with no unnamed names it stays 1 and the result is plain Unnamed.
     */
    private String generateNewProblemName()
    {
        int thingie = 1;
        for (int iProblem=0; iProblem < problems_.size(); ++iProblem)
        {
            String thisString = ((Problem)problems_.getElement(iProblem)).getName();
            if (StringUtils.compare(thisString, UNNAMED))
            {
                if (thingie == 1)
                {
                    thingie = 2;
                }
            }
            else if (StringUtils.beginsWith(thisString, "Unnamed (")
                && StringUtils.finishesWith(thisString, ")"))
            {
                // Position 9 is just after the nine characters of "Unnamed (", and the end leaves
                // out the closing parenthesis, so "Unnamed (12)" yields "12".
                String thisString2 = StringUtils.substr(thisString, 9, thisString.length() - 1);
                if (thisString2.length() != 0 && StringUtils.isUint(thisString2))
                {
                    int chingie = StringUtils.convertToUint(thisString2);
                    if (chingie >= thingie)
                    {
                        thingie = (chingie + 1);
                    }
                }
            }
        }
        String problemName = "";
        if (thingie == 1)
        {
            problemName = UNNAMED;
        }
        else
        {
            problemName = (new StringBuffer()).append(UNNAMED)
                .append(" (")
                .append(StringUtils.convertToString(thingie))
                .append(")")
                .toString();
        }
        return problemName;
    }
    
    /**
     * Removes a trailing ".eqtr" (five characters) and then everything up to the last '/' and then
     * the last '\\', so "C:\\docs/a.eqtr" becomes "a".
     */
    public void setDocumentName(String title)
    {
        title = StringUtils.finishesWith(title, ".eqtr") ? StringUtils.substr(title, 0, title.length() - 5) : title;
        // Each pass cuts at the first separator, so the loop runs until none is left.
        for (int i = 0; (i = StringUtils.firstIndexOfChar(title, '/')) >= 0; )
        {
            title = StringUtils.substrToEnd(title, i + 1);
        }
        for (int i = 0; (i = StringUtils.firstIndexOfChar(title, '\\')) >= 0; )
        {
            title = StringUtils.substrToEnd(title, i + 1);
        }
        documentName_ = title;
    }
    
    public String getDocumentName()
    {
        return documentName_;
    }
    
    public void destroy()
    {
        // The problems themselves are destroyed before the list that holds them and before the
        // base object.
        problems_.destroyAllElements();
        problems_.destroy();
        super.destroy();
    }
    
    /**
     * Created when the field is initialized, before either constructor body runs, so addNewProblem
     * can use it there.
     */
    private List problems_ = new List();
    
    private int currentProblem_;
    
    private int originalProblem_;
    
    private String documentName_;
    
    private boolean isModified_;
    
    private static final String UNNAMED = "Unnamed";
}
