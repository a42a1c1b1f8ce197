/*
 * Keeps a list of display strings and a list of objects in step, so the object at each index
 * belongs to the string shown at that index. Every change is applied to the display list first and
 * then to the object list at the same index. Selection lives only in the display list and is used
 * to look up the matching object.
 */
package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.List;

public class DialogListManager extends QObject
{
    DialogListManager(QList displayList)
    {
        displayList_ = displayList;
        objectList_ = new List();
    }	
    
    public int getItemCount()
    {
        return displayList_.getItemCount();
    }
    
    public void setSelectionIndex(int index)
    {
        displayList_.setSelectionIndex(index);
    }
    
    public int getSelectionIndex()
    {
        return displayList_.getSelectionIndex();
    }
    
    public QObject getSelectedItem()
    {
        // The index comes from the display list, so this only returns the right object while both
        // lists have had exactly the same additions and removals.
        return objectList_.getElement(displayList_.getSelectionIndex());
    }
    
    public QObject getItem(int index)
    {
        return objectList_.getElement(index);
    }
    
    public void addItem(String string, QObject object)
    {
        displayList_.addItem(string);
        // Appending to both lists keeps the new string and its object at the same, last index.
        objectList_.pushToBottom(object);
    }
    
    public void insertItem(String string, QObject object, int index)
    {
        displayList_.insertItem(string, index);
        objectList_.insertElement(index, object);
    }
    
    public void replaceItem(String string, QObject object, int index)
    {
        displayList_.replaceItem(string, index);
        objectList_.setElement(index, object);
    }
    
    public void removeItem(int index)
    {
        displayList_.removeItem(index);
        objectList_.removeElement(index);
    }
    
    public void removeAllItems()
    {
        displayList_.removeAllItems();
        objectList_.clear();
    }
    
    private QList displayList_;
    
    private List objectList_;
}
