/*
 * Double-ended list stored in a circular ObjectArray. Element pos lives at (start_ + pos) %
 * bufferSize(). push and pop work at the front by moving start_, while pushToBottom and
 * popFromBottom work at the end by changing size_. Insertion and removal in the middle shift
 * whichever side the branch picks by one slot. grow replaces the buffer with a larger one whenever
 * an add finds it full.
 */
package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

public class List
  extends QObject
{
  public final static int BUFFER_INCREASE = 10;
  /**
   * The buffer grows by at least 10 slots or by 10%, whichever is larger.
   */
  public final static int BUFFER_INCREASE_PERCENT = 10;

  ObjectArray array_;
  int start_;                                  /* Start location within the array */
  int size_;                                   /* Number of elements in the list */

  public List()
  {
    array_ = ObjectArray.getPlatformInstance(BUFFER_INCREASE);
    size_ = 0;
    start_ = 0;
  }

  public List(int initSize)
  {
    array_ = ObjectArray.getPlatformInstance(initSize);
    size_ = 0;
    start_ = 0;
  }

  public boolean isEmpty()
  {
    return (size_ == 0);
  }

  public int size()
  {
    return size_;
  }

  /**
   * Destroys every element and leaves the list empty, but keeps the buffer.
   */
  public void destroyAllElements()
  {
    while (!isEmpty())
    {
      pop().destroy();
    }
  }

  /**
   * Only the indices are reset. The elements are neither destroyed nor released, so an owner must
   * destroy them first if they need it.
   */
  public void clear()
  {
    size_ = 0;
    start_ = 0;
  }

  public void destroy()
  {
    array_.destroy();
    super.destroy();
  }

  public void push(QObject v)
  {
    grow();

    // Steps start_ back one slot with wraparound. Adding bufferSize() first keeps the value
    // non-negative when start_ is 0.
    start_ = (bufferSize() + start_ -1) % bufferSize();
    size_++;
    array_.setElement(start_, v);
  }

  /**
   * Acts as a bounded stack: once the buffer is full, the bottom element is destroyed so the push
   * needs no growth.
   */
  public void pushNoGrow(QObject v)
  {
    if (size() >= bufferSize())
    {
      popFromBottom().destroy();
    }

    push(v);
  }

  public QObject pop()
  {
    QObject v;

    if (isEmpty())
    {
      return null;
    }

    v = array_.getElement(start_);
    // Advancing start_ with wraparound drops the front element. The slot itself is not cleared.
    start_ = (start_ + 1) % bufferSize();
    size_--;

    return v;
  }

  public QObject peek()
  {
    QObject v;

    if (isEmpty())
    {
      return null;
    }
    else
    {
      v = array_.getElement(start_);
    }

    return v;
  }

  public void pushToBottom(QObject v)
  {
    grow();

    // size_ must be bumped before setElement so that size() - 1 addresses the new slot.
    size_++;

    setElement(size()-1, v);
  }

  public QObject popFromBottom()
  {
    QObject v;

    if (isEmpty())
    {
        return null;
    }

    v = peekFromBottom();

    size_--;

    return v;
  }

  public QObject peekFromBottom()
  {
    QObject v;

    if (isEmpty())
    {
      v = null;
    }
    else
    {
      v = getElement(size_-1);
    }

    return v;
  }

  public QObject getElement(int pos)
  {
    return array_.getElement((start_ + pos) % bufferSize());
  }

  public void setElement(int pos, QObject v)
  {
    array_.setElement((start_+ pos) % bufferSize(), v);
  }

  public QObject removeElement(int pos)
  {
    QObject v;

    if (pos == 0)
    {
      return pop();
    }

    if (pos == size()-1)
    {
      return popFromBottom();
    }

    v = getElement(pos);

    // When the removed slot comes before the wrap point, the pos elements ahead of it shift one
    // slot toward the end and start_ moves up. Otherwise the elements after it shift one slot
    // toward the front.
    if (start_ + pos < bufferSize())
    {
        array_.copyFrom(array_, start_, start_+1, pos);
        start_++;
    }
    else
    {
        array_.copyFrom(array_, start_+pos+1-bufferSize(), start_+pos-bufferSize(), size_-pos-1);
    }


    size_--;

    return v;
  }

  public void insertElement(int pos, QObject v)
  {
    int posInDataArray;

    if (pos == 0)
    {
      push(v);
      return;
    }

    if (pos == size())
    {
      pushToBottom(v);
      return;
    }

    grow();

    posInDataArray = (start_ + pos) % bufferSize();
    // When the target slot comes before the end slot in the buffer, the elements from pos onward
    // shift one slot right. Otherwise the first pos elements shift one slot left and start_ moves
    // down.
    if (posInDataArray < (start_ + size_) % bufferSize())
    {
      array_.copyFrom(array_, posInDataArray, posInDataArray+1, size_-pos);
    }
    else
    {
      array_.copyFrom(array_, start_, start_-1, pos);
      start_--;
    }

    size_++;
    setElement(pos, v);
  }

  private int bufferSize()
  {
    return array_.size();
  }

  private void grow()
  {
    if (size() < bufferSize())
    {
      return;
    }

    // For example, a 10-slot buffer becomes max(20, 11) = 20 slots, and a 200-slot buffer becomes
    // max(210, 220) = 220.
    ObjectArray newArray = ObjectArray.getPlatformInstance(IntUtils.max(array_.size()+BUFFER_INCREASE,
                                                               (array_.size()*(100+BUFFER_INCREASE_PERCENT))/100));
    // Unwrapped contents keep their positions.
    if (start_ + size_ <= bufferSize())
    {
      newArray.copyFrom(array_, start_, start_, size_);
    }
    else
    {
      // Wrapped contents keep the part at the buffer's start in place and move the tail to the end
      // of the new buffer. With 10 slots, start_ 7 and size 10, slots 0 to 6 stay put and slots 7
      // to 9 move to 17 to 19, so start_ becomes 17.
      newArray.copyFrom(array_, 0, 0, start_+size_-bufferSize());

      int endSize = bufferSize()-start_;
      int newStart = newArray.size()-endSize;

      newArray.copyFrom(array_, start_, newStart, endSize);

      start_ = newStart;
    }

    array_.destroy();
    array_ = newArray;
  }
}
