/*
 * A list of Strings built on List, with each string wrapped in a StringHolder it owns. Every path
 * that takes a string out of the list destroys its holder: pop, removeString, clear and destroy.
 * push adds at the front and pushToBottom adds at the end.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public class StringList
  extends QObject
{
  private List strings_;

  public StringList()
  {
    strings_ = new List();
  }

  public void push(String str)
  {
    StringHolder holder = new StringHolder(str);
    strings_.push(holder);
  }

  public void pushToBottom(String str)
  {
    StringHolder holder = new StringHolder(str);
    strings_.pushToBottom(holder);
  }

  public String pop()
  {
    String str;

    // On an empty list this returns null. A stored null string reads back the same way, so the two
    // cases look alike.
    if (strings_.size_ == 0)
    {
      str = null;
    }
    else
    {
      StringHolder holder = (StringHolder)(strings_.pop());
      str = holder.theString_;
      // The holder is destroyed once its string is taken, and the string itself is returned.
      holder.destroy();
    }

    return str;
  }

  public String getString(int i)
  {
    String str;
    StringHolder holder;

    // Any index at or past the end yields null.
    if (i < strings_.size_)
    {
      holder = ((StringHolder)(strings_.getElement(i)));
      str = holder.theString_;
    }
    else
    {
      str = null;
    }

    return str;
  }

  public void removeString(int pos)
  {
    if (pos < strings_.size_)
    {
      // The holder has to be read and destroyed before removeElement takes it out of the list. An
      // index at or past the end is ignored.
      strings_.getElement(pos).destroy();
      strings_.removeElement(pos);
    }
  }

  public void clear()
  {
    // Destroys every holder and leaves the list empty but usable.
    strings_.destroyAllElements();
  }

  public int size()
  {
    return strings_.size();
  }

  public void destroy()
  {
    strings_.destroyAllElements();
    strings_.destroy();

    super.destroy();
  }
}
