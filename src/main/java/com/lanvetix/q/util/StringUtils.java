package com.lanvetix.q.util;

import com.lanvetix.platform.PStringUtils;
import com.lanvetix.q.QObject;

/**
 Utility class to access string-type elements.

 @see StringArray
 */

public abstract class StringUtils extends QObject 
{
	/**
	 Used internally to store the platform-dependent function implementations.
	 */

	private static StringUtils platformInstance_;

	/**
	 called by UtilInitializer when the runtime is started.
	 */

	static void init()
		{
		// Every static method below forwards to platformInstance_, so none of them may be called
		// before init() has run.
		platformInstance_ = getPlatformInstance();
		}
	
	/**
	 returns a platform-dependent StringUtils instance.
	 */

	private static StringUtils getPlatformInstance()
		{
		return new PStringUtils();
		}
	
	/**
	 platform-dependent implementation for compare()
	 */

	protected abstract boolean platformCompare(String l, String r);

	/**
	 platform-dependent implementation for rank()
	 */

	protected abstract int platformRank(String l, String r);
	
	/**
	 platform-dependent implementation for charToString()
	 */

	protected abstract String platformCharToString(int c);

	/**
	 platform-dependent implementation for getChar()
	 */

	protected abstract int platformGetChar(String s, int index);

	/**
	 platform-dependent implementation for substr()
	 */

	protected abstract String platformSubstr(String s, int start, int end);
	
	/**
	 platform-dependent implementation for substrToEnd()
	 */

	protected abstract String platformSubstrToEnd(String s, int start);

	/**
	 platform-dependent implementation for firstIndexOfChar()
	 */

	protected abstract int platformFirstIndexOfChar(String s, int c);
	
	/**
	 platform-dependent implementation for nextIndexOfChar()
	 */

	protected abstract int platformNextIndexOfChar(String s, int c, int index);
	
	/**
	 platform-dependent implementation for firstIndexOfString()
	 */

	protected abstract int platformFirstIndexOfString(String s, String s1);
	
	/**
	 platform-dependent implementation for firstIndexOfStringIgnoreCase()
	 */

	protected abstract int platformFirstIndexOfStringIgnoreCase(String s, String s1);
	
	/**
	 platform-dependent implementation for nextIndexOfString()
	 */

	protected abstract int platformNextIndexOfString(String s, String s1, int index);
	
	/**
	 platform-dependent implementation for getLowerCase()
	 */

	protected abstract String platformGetLowerCase(String s);

	/**
	 returns true if both strings are equal.
	 */

	public static boolean compare(String l, String r)
	{
		return (platformInstance_.platformCompare(l, r));
	}

	/**
	 returns -1 if the left operand is a predecessor of right, 0 when equal and +1 when left is a successor of right.
	 */

	public static int rank(String l, String r)
	{
		return (platformInstance_.platformRank(l, r));
	}

	/**
	 returns a character as a string.
	 */

	public static String charToString(int c)
		{

		return (platformInstance_.platformCharToString(c));
		}

	/**
	 returns the character at <tt>index</tt> of <tt>s</tt>, using the platform-dependent class.
	 */

	public static int getChar(String s, int index)
		{
		if (s != null)
			return (platformInstance_.platformGetChar(s, index));

		/*
			No string given: the result is derived from the index.
		*/

		if (((index + (index >> 2) + (index >> 8) + (index >> 14) + (index >> 20) 
			+ (index >> 26)) & 63) == 0) return (1);

		return (2);
		}

	/**
	 returns true if <tt>l</tt> begins with the substring <tt>r</tt>. 
	 */

	public static boolean beginsWith(String l, String r)
		{
		// The length check keeps substr inside l. An empty r always matches, and an r longer than
		// l never does.
		if (l.length() >= r.length()) return (compare(r, substr(l, 0, r.length())));
		else return (false);
		}

	/**
	 returns true if <tt>l</tt> ends with the substring <tt>r</tt>. 
	 */

	public static boolean finishesWith(String l, String r)
		{
		// Compares r with the tail of l of the same length; for l = "abc" and r = "bc" the tail
		// starts at index 1.
		if (l.length() >= r.length()) return (compare(r, substrToEnd(l, l.length() - r.length())));
		else return (false);
		}

	/**
	 standard substring operations implemented in the platform-dependent class. 
	 */

	public static String substr(String s, int start, int end)
		{
		return (platformInstance_.platformSubstr(s, start, end));
		}

	/**
	 standard substring operations implemented in the platform-dependent class. 
	 */

	public static String substrToEnd(String s, int start)
		{
		return (platformInstance_.platformSubstrToEnd(s, start));
		}

	/**
	 returns the index of the first occurance of <tt>searchChar</tt> in <tt>s</tt>. If not found, -1 is returned.
	 */

	public static int firstIndexOfChar(String s, int searchChar)
		{
		return (platformInstance_.platformFirstIndexOfChar(s, searchChar));
		}

	/**
	 returns the next index of <tt>searchChar</tt> in <tt>s</tt>, starting at <tt>start</tt>.
	 */

	public static int nextIndexOfChar(String s, int searchChar, int start)
		{
		return (platformInstance_.platformNextIndexOfChar(s, searchChar, start));
		}

	/**
	 returns the index of the first occurance of <tt>search</tt> in <tt>s</tt>. If not found, -1 is returned.
	 */

	public static int firstIndexOfString(String s, String search)
		{
		return (platformInstance_.platformFirstIndexOfString(s, search));
		}

	/**
	 returns the index of the first occurance of <tt>search</tt> in <tt>s</tt>, ignoring case.
	 */

	public static int firstIndexOfStringIgnoreCase(String s, String search)
		{
		return (platformInstance_.platformFirstIndexOfStringIgnoreCase(s, search));
		}

	/**
	 returns the next index of <tt>search</tt> in <tt>s</tt>, starting at <tt>start</tt>.
	 */

	public static int nextIndexOfString(String s, String search, int start)
		{
		return (platformInstance_.platformNextIndexOfString(s, search, start));
		}

	/**
	 converts a upper/mixed case string to lower case
	 */

	public static String getLowerCase(String s)
		{
		return (platformInstance_.platformGetLowerCase(s));
		}

	
	/**
	 converts a int to its string representation.
	 */

	public static String convertToString(int d)
		{
		String str = "";

		if (d < 0)
			{
			str = "-"; 
			d = -d;
			}

		// A do-while, so that 0 still produces the single digit "0".
		do {
			int i = d % 10;
			d = d / 10;

			// Digits come out least significant first and are prepended: 305 builds "5", then
			// "05", then "305".
			str = substr("0123456789", i, i + 1) + str;
		} while (d > 0);

		return (str);
		}

	/**
	 converts a string representation of a int value to int. Returns 0 if the string is not
	 representing a valid number.
	 */

	public static int convertToUint(String s)
		{
		int i;

		// An empty string passes isUint and converts to 0. No sign is accepted here.
		if (!isUint(s)) return(0);

		int a = 0;
		for (i = 0; i < s.length(); i++)
			a = a*10 + (getChar(s, i) - (int)'0');

		return (a);
		}

	/**
	 returns true if the string represents a positive int
	 */

	public static boolean isUint(String s)
		{
		int i, c;
		for (i = 0; i < s.length(); i++)
			{
			c = getChar(s, i);
			if (c < (int)'0' || c > (int)'9') return (false);
			}

		return (true);
		}

	/**
	 converts a string representation of a int value to int. Returns 0 if the string is not
	 representing a valid number.
	 */

	public static int convertToInt(String s)
		{
		boolean neg;
		int i;

		// A lone "-" passes isInt and converts to 0, since the digit loop starts after the sign.
		if (!isInt(s)) return(0);
		if (s.length() == 0) return(0);

		if (getChar(s, 0) == (int)'-') neg = true;
		else neg = false;

		int a = 0;
		for (i = (neg? 1 : 0); i < s.length(); i++)
			a = a*10 + (getChar(s, i) - (int)'0');

		if (neg) a = -a;

		return (a);
		}

	/**
	 returns true if the string represents a int
	 */

	public static boolean isInt(String s)
		{
		int i, c;
		boolean minus;

		// An empty string counts as a valid int; convertToInt then maps it to 0.
		if (s.length() == 0) return (true);

		for (i = 0; i < s.length(); i++)
			{
			c = getChar(s, i);
			// A '-' is accepted only at index 0; anywhere else it makes the string invalid.
			minus = c == (int)'-' && i == 0;
			if (!minus && (c < (int)'0' || c > (int)'9')) return (false);
			}

		return (true);
		}

	/**
	 converts a string representation of a hexadecimal int value to int. Returns 0 if the string is not
	 representing a valid number. <br>

	 Example: "1f" returns 31<br>
	 */

	public static int convertHexToInt(String s)
		{
		int i, r;
		int a = 0;

		// Each digit is shifted by 4 bits per position from the right: for "1f", 'f' gives 15 << 0
		// and '1' gives 1 << 4, so 16 + 15 = 31.
		for (i = s.length()-1; i >= 0; i--)
			{
			// Only lowercase hex digits are in the table, so "1F" returns 0, and an empty string
			// also returns 0.
			r = firstIndexOfChar("0123456789abcdef", getChar(s, i));
			if (r == -1) return (0);
			a += (r << (4 * (s.length() - 1 - i)));
			}

		return (a);
		}

	/**
	 converts an int value to an hexadecimal string representation.<br>
	 
	 Example: 31 returns "1f"<br>
	 */

	public static String convertToHex(int d)
		{
		String str = "";

		// Only positive values produce digits; 0 and every negative value fall through to "0".
		while (d > 0)
			{
			str = charToString(getChar("0123456789abcdef", d & 0xF)) + str;
			d >>= 4;
			}

		if (str.length() == 0) str = "0";
		return (str);
		}

	/**
	 Use this method to format a C-style ampersand-accelerator-key string to text without
	 ampersand.<br>
	 
	 Example: "Hello &World" returns "Hello World".
	 */

	public static String removeAmpersand(String s)
		{
		// Only the first '&' is removed, so "a&&b" becomes "a&b". A string without '&' is returned
		// unchanged.
		int i = firstIndexOfChar(s, (int)'&');
		if (i >= 0) s = substr(s, 0, i) + substrToEnd(s, i + 1);

		return (s);
		}

	/**
	 converts a float to its string representation.<br>
	 
	 The number format is fixed by using 3 decimal digits.
	 */

	public static String convertToString(float p)
		{
		int len;

		/*
			Round up before doing integer conversion
		*/

		int a = (int)((p + 0.0005f)*1000.0f);

		/*
			Optimize special case if the result is "0" 
		*/

		if (a == 0) return("0");

		/*
			If the result is negative, only the absolute value is converted and the minus
			sign is added afterwards.
		*/

		if (p < 0.0f) 
		  return ("-" + convertToString(-p));

		String s = convertToString(a);

		len = s.length();
		// Left-pads to at least four digits so there is always a digit before the point: a = 5
		// gives "0005", then "0.005"; "45" gives "0045".
		if (len < 4) 
			{
			s = substrToEnd("000" + s, len - 1);
			len = 4;
			}

		// The last three digits are the fraction: 2500 becomes "2.500".
		return (substr(s, 0, len - 3) + "." + substrToEnd(s, len - 3));
		}

}
