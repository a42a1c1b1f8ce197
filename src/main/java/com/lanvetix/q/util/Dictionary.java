/*
 * Maps strings to their insertion indices through a fixed-capacity hash table with chaining kept
 * in int arrays. firstIndexForHash_ holds, for each bucket, the newest index whose string hashed
 * there. nextIndexForIndex_ links each index to the next older one in the same bucket, and -1 ends
 * a chain. The string-data constructor reads the elements of a TreeReader and adds each one in
 * order.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public class Dictionary
  extends QObject
{
  private int size_;
  private StringArray strings_;

  /**
   * Both tables are as long as the capacity and start filled with -1, meaning empty bucket or end
   * of chain.
   */
  private IntArray firstIndexForHash_;
  private IntArray nextIndexForIndex_;

  private void init(int size)
  {
    size_ = 0;

    strings_ = StringArray.getPlatformInstance(size);

    firstIndexForHash_ = IntArray.getPlatformInstanceAndFill(size, -1);
    nextIndexForIndex_ = IntArray.getPlatformInstanceAndFill(size, -1);
  }

  public Dictionary(int size)
  {
    init(size);
  }

  /**
   * The capacity equals the number of elements the reader reports, so the table is exactly full
   * after loading.
   */
  public Dictionary(String data)
  {
    TreeReader reader = new TreeReader(data);

    int size = reader.getElementCount();
    init(size);

    for(int i = 0; i < size; i++)
    {
      String aString = reader.getNextElementAsString();
      add(aString);
    }

    reader.destroy();
  }

  public void add(String string)
  {
    strings_.setElement(size_, string);

    int hash = hash(string);

    int firstIndex = firstIndexForHash_.getElement(hash);

    // The new index becomes the head of its bucket and links to the old head. A duplicate string
    // gets a new index, and lookup finds it before the older copy.
    firstIndexForHash_.setElement(hash, size_);
    if (firstIndex>-1)
    {
      nextIndexForIndex_.setElement(size_, firstIndex);
    }

    size_++;
  }

  public void destroy()
  {
    strings_.destroy();
    firstIndexForHash_.destroy();
    nextIndexForIndex_.destroy();

    super.destroy();
  }

  public String getElement(int index)
  {
    return strings_.getElement(index);
  }

  public int size()
  {
    return size_;
  }

  public int capacity()
  {
    return strings_.size();
  }

  public int lookup(String string)
  {
    int index;

    // On an empty dictionary this returns -1 without hashing.
    if (size_ == 0)
    {
      return -1;
    }

    int hash = hash(string);

    index = firstIndexForHash_.getElement(hash);

    // The chain is walked from newest to oldest, and the first string for which
    // StringUtils.compare returns true wins.
    while(index >= 0)
    {
      if (StringUtils.compare(string, strings_.getElement(index)))
      {
        return index;
      }

      index = nextIndexForIndex_.getElement(index);
    }

    return -1;
  }

  private int hash(String string)
  {
    int hash = 0;

    for(int i = 0; i < string.length(); i++)
    {
      hash += (int)(StringUtils.getChar(string, i));
    }

    // The hash is the sum of the character codes modulo capacity. For example, "ab" with capacity
    // 10 gives (97 + 98) % 10 = 5.
    hash = hash % capacity();

    return hash;
  }

}
