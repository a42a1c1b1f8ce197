package com.lanvetix.platform;

import com.lanvetix.q.util.StringArray;

/**
 * This class stores and retrieves string values at offsets.
 */
public class PStringArray extends StringArray {
	/**
	 * The backing array of the access methods.
	 */
	private String[] a_;

	/**
	 * Creates an array of the given size, with every element
	 * set to the empty string.
	 */
	public PStringArray(int size) {
		size_ = size;
		a_ = new String[size_];
		// Elements start as "" rather than null, unlike a plain new String[].
		for (int i = 0; i < a_.length; ++i)
			a_[i] = "";
	}

    /**
     * Creates an array that is initialized to copy of an existing array.
     * @param r the array to copy.
     */
	public PStringArray(PStringArray r) {		
		size_ = r.size_;
		a_ = new String[size_];
        // Copies references; Strings are immutable, so the two arrays stay independent.
        System.arraycopy(r.a_, 0, a_, 0, size_);
	}

	/**
	 * Retrieves an element from the array.
	 * @param i the offset into the array at which to retrieve a value.
	 */
	public String getElement(int i) {
		return a_[i];
	}

	/**
	 * Assigns an element of the array.
     *
     * @param i the offset into the array at which to assign a value.
     * @param v the value to assign to the array offset.
	 */
	public void setElement(int i, String v) {
		// Accepts null, which then replaces the "" default.
		a_[i] = v;
	}
}
