package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;

/**
* A QList is an abstract base class for a platform-specific list box (list control).
*/

public abstract class QList extends QObject
{
	/**
	* Get the number of entries in the list box.
	* @return the number of entries
	*/
	public abstract int getItemCount();

	/**
	* Set the currently selected entry in the list.
	* @param index the selection index (base zero)
	*/
	public abstract void setSelectionIndex(int index);

	/**
	* Get the currently selected entry in the list.
	* @return the selection index (base zero)
	*/
	public abstract int getSelectionIndex();

	/**
	* Add an entry to the end of the list.
	* @param text the text of the entry
	*/
	public abstract void addItem(String text);

	/**
	* Add an entry to the end of the list.  Add the given object as
	* item data for the element.
	* @param obj the item data object
	*/
	public abstract void addItem(QObject obj);

	/**
	* Add an entry at the given index.
	* @param index the selection index (base zero)
	*/
	public abstract void insertItem(String text, int index);

	/**
	* Add an entry at the given index.  Add the given object as
	* item data for the element.
	* @param index the selection index (base zero)
	*/
	public abstract void insertItem(QObject obj, int index);

	/**
	* Replace the text for the entry at the given index.
	* @param text the text of the entry
	* @param index the selection index (base zero)
	*/
	public abstract void replaceItem(String text, int index);

	/**
	* Remove the entry at the given index.
	* @param index the selection index (base zero)
	*/
	public abstract void removeItem(int index);

	/**
	* Remove all of the entries from the list.
	*/
	public abstract void removeAllItems();
}
