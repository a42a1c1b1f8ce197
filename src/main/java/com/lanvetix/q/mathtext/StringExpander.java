/*
 * Replaces named tags in angle brackets with single characters given as code points, one tag after
 * another in a fixed order. Every occurrence of a tag is replaced, and text matching no tag is
 * left unchanged.
 */
package com.lanvetix.q.mathtext;

import com.lanvetix.q.QObject;
import com.lanvetix.q.util.StringUtils;

public class StringExpander extends QObject {
   public static String expand(String exp) {
      exp = expand1(exp, "<alpha>", /* '\u03b1' */ 945);
      exp = expand1(exp, "<gamma>", /* '\u03b3' */ 947);
      exp = expand1(exp, "<egrave>", /* '\u00e8' */ 232);
      exp = expand1(exp, "<epsilon>", /* '\u03b5' */ 949);
      exp = expand1(exp, "<theta>", /* '\u03b8' */ 952);
      exp = expand1(exp, "<lambda>", /* '\u03bb' */ 955);
      exp = expand1(exp, "<pi>", /* '\u03c0' */ 960);
      exp = expand1(exp, "<rho>", /* '\u03c1' */ 961);
      exp = expand1(exp, "<tau>", /* '\u03c4' */ 964);
      exp = expand1(exp, "<pi>", /* '\u03c0' */ 960);
      exp = expand1(exp, "<omega>", /* '\u03c9' */ 969);
      exp = expand1(exp, "<delta>", /* '\u2206' */ 8710);
      exp = expand1(exp, "<mu>", /* '\u03bc' */ 956);
      exp = expand1(exp, "<phi>", /* '\u03c6' */ 966);
      exp = expand1(exp, "<emf>", /* '\u2130' */ 8496);
      exp = expand1(exp, "<flux>", /* '\u03a6' */ 934);
      exp = expand1(exp, "<len>", 8467 /* '\u2113' */);
      exp = expand1(exp, "<ohm>", 8486 /* '\u2126' */);
      exp = expand1(exp, "<angstrom>", 197 /* '\u00c5' */);
      exp = expand1(exp, "<degree>", 176);
      exp = expand1(exp, "<convert>", /* '\u2192' */ 8594);
      exp = expand1(exp, "<singlequote>", '\'');
      exp = expand1(exp, "<doublequote>", '\"');
      exp = expand1(exp, "<copyright>", 169 /* '\u00a9' */);
      exp = expand1(exp, "<box>", /* '\u2501' */ 9473);
      // Becomes character 11, the '\013' separator on which RowTile splits a row into cells.
      exp = expand1(exp, "<cell>", /* cell separator */ 11);
      return exp;
   }

   private static String expand1(String s, String pat, int c) {
      int pos = 0;
      String ps = StringUtils.charToString(c);
      // The search resumes at the match position, which now holds the inserted character;
      // "a<pi>b<pi>" becomes "aπb<pi>" and then "aπbπ".
      while ((pos = StringUtils.nextIndexOfString(s, pat, pos)) >= 0) {
         String s1 = StringUtils.substr(s, 0, pos) + ps;
         s = s1 + StringUtils.substrToEnd(s, pos + pat.length());
      }
      return s;
   }
}
