/*
 * Holds QObject references in a fixed-size array, with element access, range copying between
 * instances and direct access to the backing array.
 */
package com.lanvetix.platform;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.ObjectArray;

public class PObjectArray extends ObjectArray {
	private Object[] a_;
	
	public PObjectArray(int size) {
		size_ = size;
		a_ = new QObject[size_];
	}

	public QObject getElement(int i) {
		return (QObject)a_[i];
	}

	public void setElement(int i, QObject elem) {
		a_[i] = elem;
	}
	
	public void copyFrom(ObjectArray sa2, int srcStart, int destStart, int length) {
		// sa2 must be a PObjectArray or the cast throws; arraycopy copies correctly even when sa2
		// is this array and the ranges overlap.
		System.arraycopy(((PObjectArray)sa2).a_, srcStart, a_, destStart, length);
	}
	
	public Object[] toArray() {
		return a_;
	}
}
