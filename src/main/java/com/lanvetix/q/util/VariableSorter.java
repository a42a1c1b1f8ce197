package com.lanvetix.q.util;

import com.lanvetix.q.QObject;

/**
 Allows to sort string variables.<br>
 
 Sorts the variable names of a StringList and drops duplicates.
 */

public class VariableSorter extends QObject 
{

	private static Dictionary sortOrder_;
	private static int sortLast_;

	/**
	 Initializes the variable sorter. The sort order table is built on first use.
	 */

	public static void init()
	{
		// Dropping the table makes the next compare rebuild it.
		sortOrder_ = null;
	}

	/**
	 Sorts an array.
	 */

	public static void sort(StringList list)
	{
		// Copied into an array so that quicksort can swap elements by index.
		StringArray array = StringArray.getPlatformInstance(list.size());

		int i;
		for (i = 0; i < list.size(); i++)
			array.setElement(i, list.getString(i));
		
		// For an empty list high is -1, so nothing is sorted.
		sort(array, 0, array.size() - 1);

		list.clear();
		for (i = 0; i < array.size(); i++)
			{
			// Equal means equal ranks at every position. Characters missing from the table all
			// share sortLast_, so names that differ only in such characters are dropped as
			// duplicates.
			if (list.size() == 0 || compare(list.getString(0), 
				array.getElement(i)) != 0)
				list.push(array.getElement(i));
			}
	}

	/**
	 Recursive Quicksort<br>
	 */

	private static void sort(StringArray array, int low, int high)
	{
		int i;
		// Ranges with fewer than two elements are already sorted.
		if (high > low)
			{
			i = partition(array, low, high);
			sort(array, low, i - 1);
			sort(array, i + 1, high);
			}
	}

	/**
	 Compares two names character by character using the sort order table. Names
	 containing two consecutive characters 11 are sorted after the other names.
	 */

	private static int compare(String l, String r)
	{
		if (sortOrder_ == null) defineSortOrder();

		/* character 11 acts as a small space */

		int i, j;
		i = StringUtils.firstIndexOfChar(l, 11);
		j = StringUtils.firstIndexOfChar(r, 11);

		boolean leftNumbered = (StringUtils.getChar(l, i + 1) 
			== 11);
		boolean rightNumbered = (StringUtils.getChar(r, j + 1) 
			== 11);

		int a, b, c = 0;
		String ch;

		if (leftNumbered != rightNumbered)
			{
			/*
				Either left or right name is a numbered one, the other is a non-numbered. Sort
				the numbered one to the end.
			*/

			if (leftNumbered) c = 1; else c = -1;
			}
		else
			for (i = 0; true; i++)
				{
				/*
					End of either string
				*/

				if (i >= l.length())
					{
					/*
						Equal if both strings end here, otherwise the left one is shorter.
					*/

					if (i >= r.length())
						c = 0;
					else
						c = -1;

					break;
					}
				else if (i >= r.length())
					{
					/*
						The left string is longer than the right one.
					*/

					c = 1;
					break;
					}

				/*
					Compare the characters at the current index
				*/

				ch = StringUtils.substr(l, i, i + 1);
				// The table interleaves the cases, so "Ab" sorts before "aB", and "a" before "B".
				a = sortOrder_.lookup(ch);
				if (a < 0) a = sortLast_;

				ch = StringUtils.substr(r, i, i + 1);
				b = sortOrder_.lookup(ch);
				if (b < 0) b = sortLast_;

				if (a < b)
				{
						c = -1;
						break;
					}
				else if (a > b)
				{
						c = 1;
						break;
					}
			}

		return (c);
	}

	/**
	 Builds the sort order table
	 */

	private static void defineSortOrder()
	{
		/*
			The small space, space and underscore come first, then digits and letters,
			followed by some Unicode characters.
		*/

		String sortTable = "" + StringUtils.charToString(11)
			+ " " + StringUtils.charToString(95)
			+ "0123456789AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz" 
			/* Some Unicode characters */
			+ StringUtils.charToString(945) // alpha
			+ StringUtils.charToString(8710) // increment (delta)
			+ StringUtils.charToString(947) // gamma
			+ StringUtils.charToString(949) // epsilon
			+ StringUtils.charToString(955) // lambda
			+ StringUtils.charToString(956) // mu
			+ StringUtils.charToString(969) // omega
			+ StringUtils.charToString(966) // phi
			+ StringUtils.charToString(961) // rho
			+ StringUtils.charToString(964) // tau
			+ StringUtils.charToString(952) // theta
			+ StringUtils.charToString(8496) // script-E
			+ StringUtils.charToString(8467) // script-l
			;

		/*
			The position of a character in the dictionary is its rank.
		*/

		sortOrder_ = new Dictionary(sortTable.length());
		int i;

		for (i = 0; i < sortTable.length(); i++)
			sortOrder_.add(StringUtils.substr(sortTable, i, i + 1));

		/*
			Characters not in the table get the rank sortLast_, so they are sorted
			after all listed characters.
		*/

		sortLast_ = sortTable.length();
	}

	/**
	 Exchange two values in a string list. Required by quick sort.
	 */

	private static void swap(StringArray array, int x, int y)
	{
		String temp = array.getElement(x);
		array.setElement(x, array.getElement(y));
		array.setElement(y, temp);
	}

	/**
	 Partition method needed by quick sort.
	 */

	private static int partition(StringArray array, int low, int high)
	{
		int up, down;

		up = low - 1; /* yes -1 is valid, it conceptualy denotes a fictive element before first element */
		down = high;

		// The last element is the pivot. It stops the upward scan at high, and is swapped into
		// place at the end.
		String pivot = array.getElement(high);

		// up stops at the first element not less than the pivot, and down at the first not
		// greater, bounded by low.
		do {
			while (compare(pivot, array.getElement(++up)) == 1 && up != high);

			while (compare(pivot, array.getElement(--down)) == -1 && down != low);

			// Once the scans meet or cross, every element before up is at most the pivot.
			if (up >= down) break;
			
			swap(array, up, down);
		} while (true);

		swap(array, up, high);

		// The pivot now sits at its final index, which both recursive calls exclude.
		return(up);
	}
}
