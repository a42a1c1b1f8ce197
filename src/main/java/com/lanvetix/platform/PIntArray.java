package com.lanvetix.platform;

import com.lanvetix.q.util.IntArray;

/**
 * This class stores and retrieves integer values at offsets.
 */
public class PIntArray extends IntArray {
	/**
	 * The backing array of the access methods.
	 */
	private int[] a_;

	/**
	 * Creates an array of the given size.
	 */
	public PIntArray(int size) {
		size_ = size;
		// Elements start at 0; a negative size throws NegativeArraySizeException.
		a_ = new int[size_];
	}

    /**
     * Creates an array that is initialized to copy of an existing array.
     * @param r the array to copy.
     */
	public PIntArray(PIntArray r) {		
		size_ = r.size_;
		a_ = new int[size_];
        // Copies the values, so later writes to either array leave the other unchanged.
        System.arraycopy(r.a_, 0, a_, 0, size_);
	}

    /**
     * Definition of the IntArray constructor.
     * @param size the size of the array.
     * @param initialValue the initial value of each element in the array.
     */
    public PIntArray(int size, int initialValue) {
        this(size);
        for (int i = 0; i < size; ++i)
            a_[i] = initialValue;
    }

	/**
	 * Retrieves an element from the array.
	 * @param i the offset into the array at which to retrieve a value.
	 */
	public int getElement(int i) {
		// An offset outside 0 to size - 1 throws ArrayIndexOutOfBoundsException.
		return a_[i];
	}

	/**
	 * Assigns an element of the array.
     *
     * @param i the offset into the array at which to assign a value.
     * @param v the value to assign to the array offset.
	 */
	public void setElement(int i, int v) {
		a_[i] = v;
	}
}
