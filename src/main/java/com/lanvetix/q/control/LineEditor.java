package com.lanvetix.q.control;

import com.lanvetix.q.QConstants;
import com.lanvetix.q.mathtext.Char;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.StringArray;
import com.lanvetix.q.util.StringUtils;

/**
 * Edits one line of math text. Groups open with '&', '[', '^', '_' or '`' and close with ']', a
 * '/' splits a '[' group into numerator and denominator, and character 11 separates cells. The
 * selection runs from selectionStartPos_ up to but not including selectionEndPos_; an empty
 * selection is the cursor.
 */
public class LineEditor extends QConstants { 

  private static final int ABBREVIATION_COUNT = 24;
  private static final int GROUP_PAREN_COUNT = 2;

  // kinds of text found while selecting an operand
  private static final int TEXT_NONE = 0;
  private static final int TEXT_VARIABLE = 1;
  private static final int TEXT_NUMBER = 2;

  // doAbbreviation results
  public static final int ABBREVIATION_NONE = 0;
  public static final int ABBREVIATION_SYMBOL = 1;
  public static final int ABBREVIATION_OPERATOR = 2;

  private static StringArray abbreviationStringArray_;
  private static IntArray abbreviationActionArray_;
  private static int abbreviationIndex_;
  private static StringArray emptyGroupArray_;
  private static StringArray groupParenArray_;

  /**
   * Must run before any editor is used; the arrays are shared by all instances, and the 24 calls
   * below fill exactly ABBREVIATION_COUNT slots.
   */
  static void init () {
    abbreviationStringArray_ = StringArray.getPlatformInstance (ABBREVIATION_COUNT);
    abbreviationActionArray_ = IntArray.getPlatformInstance (ABBREVIATION_COUNT);
    groupParenArray_ = StringArray.getPlatformInstance (GROUP_PAREN_COUNT);

    // symbols
    setAbbreviation ("alpha", 0x03b1);
    setAbbreviation ("gamma", 0x03b3);
    setAbbreviation ("epsilon", 0x03b5);
    setAbbreviation ("theta", 0x03b8);
    setAbbreviation ("lambda", 0x03bb);
    setAbbreviation ("mu", 0x03bc);
    setAbbreviation ("pi", 0x03c0);
    setAbbreviation ("rho", 0x03c1);
    setAbbreviation ("tau", 0x03c4);
    setAbbreviation ("phi", 0x03c6);
    setAbbreviation ("omega", 0x03c9);
    setAbbreviation ("delta", 0x2206);
    setAbbreviation ("flx", 0x03a6); // magnetic flux
    setAbbreviation ("ohm", 0x2126);
    setAbbreviation ("ang", 0x00c5);
    setAbbreviation ("emf", 0x2130);
    setAbbreviation ("len", 0x2113);
    setAbbreviation ("deg", 0x00b0);

    // commands (action codes below 128)
    setAbbreviation ("sqrt", 5);
    setAbbreviation ("sqr", 6);
    setAbbreviation ("pwr", 7);
    setAbbreviation ("sub", 8);
    setAbbreviation ("ee", 10);
    setAbbreviation ("cvu", 11);

    // Groups with nothing between opener and ']'; "[/]" is an empty fraction. reduce deletes them
    // unless the cursor sits inside.
    emptyGroupArray_ = StringArray.getPlatformInstance (5);
    emptyGroupArray_.setElement (0, "`]");
    emptyGroupArray_.setElement (1, "^]");
    emptyGroupArray_.setElement (2, "_]");
    emptyGroupArray_.setElement (3, "&]");
    emptyGroupArray_.setElement (4, "[/]");

    // A paren pair ending where a group body or a numerator ends; reduceGroupParens drops it when
    // it spans that whole part.
    groupParenArray_.setElement (0, ")]");
    groupParenArray_.setElement (1, ")/");
  } // init

  /**
   * Writes the next free slot and advances; more calls than ABBREVIATION_COUNT would run past the
   * arrays.
   */
  private static void setAbbreviation (String string, int action) {
    abbreviationStringArray_.setElement (abbreviationIndex_, string);
    abbreviationActionArray_.setElement (abbreviationIndex_, action);
    abbreviationIndex_++;
  } // setAbbreviation

  private String text_;
  private int selectionStartPos_;
  private int selectionEndPos_;
  private boolean snapEnabled_;

  public LineEditor (String text) {
    text_ = text;
  } // constructor

  public void setSelection (int newStart, int newEnd) {
    if (selectionStartPos_ == newStart && selectionEndPos_ == newEnd) {
      // selection unchanged
      return;
    } // if
    selectionStartPos_ = newStart;
    selectionEndPos_ = newEnd;
    snapEnabled_ = false; // user changed the cursor position ; suppress "snappability" behavior

    // A start past the text keeps the values as given, with no widening.
    if (selectionStartPos_ > text_.length ()) {
      // didn't select anything (beyond end of text)
      return;
    } // if

    if (selectionContainsCellSeparator ()) {
      // contains cell separator; just select all of text
      selectionStartPos_ = 0;
      selectionEndPos_ = text_.length ();
      return;
    } // if

    // find the net bracket depth of the selection and the lowest depth reached in it
    int depth = 0;
    int minDepth = 0;
    // Openers raise depth and ']' lowers it. A '/' counts as reaching one level below, because
    // selecting a fraction's divider needs that fraction's '[' too. Example: in "[1/2]" selecting
    // "/2" (2 to 4) gives depth 0 and minDepth -1, so start moves back to 0 and end forward to 5,
    // covering the whole fraction.
    for (int i = selectionStartPos_; i < selectionEndPos_; i++) {
      switch (StringUtils.getChar (text_, i)) {
        case '&' :
        case '[' :
        case '^' :
        case '_' :
        case '`' :
          depth++;
          break;

        case '/' :
          minDepth = IntUtils.min (depth - 1, minDepth);
          break;

        case ']' :
          depth--;
          minDepth = IntUtils.min (depth, minDepth);
          break;
      } // switch
    } // for

    // include the open brackets of unmatched close brackets by pushing selection start to the left
    int startDepth = minDepth;
    // Walking left, each opener cancels one unmatched close; a ']' passed on the way starts a
    // nested group that needs one more opener.
    while (selectionStartPos_ > 0 && startDepth < 0) {
      switch (StringUtils.getChar (text_, --selectionStartPos_)) {
        case '&' :
        case '[' :
        case '^' :
        case '_' :
        case '`' :
          startDepth++;
          break;

        case ']' :
          startDepth--;
          break;
      } // switch
    } // while

    // include the close brackets of unmatched open brackets by pushing selection end to the right
    int endDepth = depth - minDepth;
    while (selectionEndPos_ < text_.length () && endDepth > 0) {
      switch (StringUtils.getChar (text_, selectionEndPos_++)) {
        case '&' :
        case '[' :
        case '^' :
        case '_' :
        case '`' :
          endDepth++;
          break;

        case ']' :
          endDepth--;
          break;
      } // switch
    } // while
  } // setSelection

  public String getText () {
    return text_;
  } // getText

  public int getTextLength () {
    return text_.length ();
  } // getTextLength

  public int getSelectionStart () {
    return selectionStartPos_;
  } // getSelectionStart

  public int getSelectionEnd () {
    return selectionEndPos_;
  } // getSelectionEnd

  /**
   * Space may expand an abbreviation or snap out of groups and is then swallowed; operators and
   * digits first expand a pending abbreviation. The key then replaces the selection.
   */
  public void doKeystroke (int key) {
    if (key == ' ') {
      // The space is inserted only when no abbreviation matched and snap did not move the cursor.
      switch (doAbbreviation ()) {
        case LineEditor.ABBREVIATION_NONE :
          if (snap ()) {
            return;
          } // if
          break;

        // The symbol is already typed; the space only snaps past close brackets and is not
        // inserted.
        case LineEditor.ABBREVIATION_SYMBOL :
          snap ();
          return;

        // A command has already reshaped the text and placed the cursor.
        case LineEditor.ABBREVIATION_OPERATOR :
          return;
      } // switch
    } else if (Char.isOperator (key)) {
      doAbbreviation ();
      // '(' and a sign minus stay inside the current group, so only other operators snap out of it
      // first. Example: with the cursor before ']' in "x^2]", typing '+' gives "x^2]+".
      boolean appliesParens = false;
      switch (key) {
        case '(' :
          appliesParens = true;
          break;

        case '-' :
          if (selectionStartPos_ > 0) {
            // minus right after the opening of a group is a sign
            switch (StringUtils.getChar (text_, selectionStartPos_ - 1)) {
              case '&' :
              case '/' :
              case '[' :
              case '^' :
              case '_' :
              case '`' :
                appliesParens = true;
                break;
            } // switch
          } // if
          break;
      } // switch

      if (!appliesParens) {
        snap ();
      } // if
    } else if (key >= '0' && key <= '9') {
      // A digit expands an "ee" typed after a number, so typing '5' after "2ee" gives "2&5]".
      doAbbreviation ();
    } // if

    // insert key
    text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append (StringUtils.charToString (key)).append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

    // adjust cursor to after insertion
    selectionEndPos_ = ++selectionStartPos_;

    // Typing re-enables snap; setSelection turns it off so a placed cursor stays in its group.
    snapEnabled_ = true;
  } // doKeystroke

  /**
   * Finds a table entry ending right at the cursor; the first match wins. It removes the word,
   * spaces just before it and the selected text, then runs a command for codes below 128 or types
   * the code as a character.
   */
  public int doAbbreviation () {
    for (int i = 0; i < ABBREVIATION_COUNT; i++) {
      String abbreviation = abbreviationStringArray_.getElement (i);

      if (isAbbreviation (abbreviation)) {
        // replace abbreviation
        selectionStartPos_ -= abbreviation.length ();

        // trim off any skipped preceding spaces
        while (selectionStartPos_ > 0 && StringUtils.getChar (text_, selectionStartPos_ - 1) == ' ') {
          selectionStartPos_--;
        } // while

        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();
        selectionEndPos_ = selectionStartPos_;

        int actionCode = abbreviationActionArray_.getElement (i);

        if (((int)actionCode) < 128) {
          doCommand (actionCode);
          return LineEditor.ABBREVIATION_OPERATOR;
        } else {
          // Re-enters doKeystroke with a non-space key, which inserts the symbol.
          doKeystroke (actionCode);
        } // if

        return LineEditor.ABBREVIATION_SYMBOL;
      } // if
    } // for

    return LineEditor.ABBREVIATION_NONE;
  } // doAbbreviation

  private boolean isAbbreviation (String abbreviation) {
    if (selectionStartPos_ < abbreviation.length ()) {
      // not enough text before the cursor
      return false;
    } // if

    for (int i = 0; i < abbreviation.length (); i++) {
      // Or-ing 0x20 lowers ASCII capitals, so "Pi" matches "pi" ('P' 0x50 becomes 'p' 0x70); table
      // entries must therefore be lowercase.
      if (StringUtils.getChar (abbreviation, i) != (StringUtils.getChar (text_, selectionStartPos_ - abbreviation.length () + i) | 0x20)) {
        // doesn't match, ignoring case
        return false;
      } // if
    } // for

    if (StringUtils.compare (abbreviation, "ee")) {
      // Example: "2ee" with the cursor at 3 checks index 0, the '2'; at 2 or less there is no room
      // for a digit.
      if (selectionStartPos_ <= 2) {
        return false;
      } // if

      // "ee" only counts right after a digit
      return Char.isDigit (StringUtils.getChar (text_, selectionStartPos_ - 3));
    } // if

    return true; // abbreviation
  } // isAbbreviation

  /**
   * Commands 5 to 10 depend on the selection; any other number reports enabled.
   */
  public boolean isCommandEnabled (int command) {
    switch (command) {
      case 5 : // sqrt
        if (selectionStartPos_ < selectionEndPos_) {
          return isRightOperatorEnabled ();
        } else {
          return true;
        } // if

      case 6 : // sqr
      case 7 : // pwr
      case 9 : // ratio
        return isRightOperatorEnabled ();

      case 8 : // sub
        return isSubEnabled ();

      case 10 : // ee
        return isEEEnabled ();

      default :
        return true;
    } // switch
  } // isCommandEnabled

  /**
   * EE needs a number with at most one decimal point: a selection must hold only digits and points
   * with no digit or point on either side; at the cursor no digit or point may follow.
   */
  private boolean isEEEnabled () {
    int decimalCount = 0;

    if (selectionEndPos_ < text_.length ()) {
      int key = StringUtils.getChar (text_, selectionEndPos_);

      if (Char.isDigit (key)) {
        return false;
      } // if

      if (key == '.') {
        return false;
      } // if
    } // if

    if (selectionStartPos_ < selectionEndPos_) {
      if (selectionStartPos_ > 0) {
        int key = StringUtils.getChar (text_, selectionStartPos_ - 1);

        if (Char.isDigit (key)) {
          return false;
        } // if

        if (key == '.') {
          return false;
        } // if
      } // if

      for (int i = selectionStartPos_; i < selectionEndPos_; i++) {
        int key = StringUtils.getChar (text_, i);

        if (!Char.isDigit (key)) {
          if (key == '.') {
            ++decimalCount;
          } else {
            return false;
          } // if
        } // if
      } // for
    } else {
      // at insertion point; count decimal points of the number to the left
      for (int i = selectionEndPos_ - 1; i >= 0; i--) {
        int key = StringUtils.getChar (text_, i);

        if (!Char.isDigit (key)) {
          if (key == '.') {
            ++decimalCount;
          } else {
            break;
          } // if
        } // if
      } // for
    } // if

    return decimalCount <= 1;
  } // isEEEnabled

  /**
   * The following character must end a name (space, operator, digit, standalone or prefix symbol,
   * or end of text). At the cursor, the character before must be no operator, space, point, digit
   * or unit. A selection must be a lone standalone symbol, optionally after one prefix symbol, or
   * name characters with a prefix symbol only at the start.
   */
  private boolean isSubEnabled () {
    if (selectionEndPos_ < text_.length ()) {
      int key = StringUtils.getChar (text_, selectionEndPos_);

      if (key != ' ' &&
          !Char.isOperator (key) &&
          !Char.isDigit (key) &&
          !Char.isStandaloneSymbol (key) &&
          !Char.isPrefixSymbol (key)) {
        return false;
      } // if
    } // if

    if (selectionStartPos_ == selectionEndPos_) {
      // at insertion point
      if (selectionStartPos_ == 0) {
        return false;
      } // if

      int key = StringUtils.getChar (text_, selectionStartPos_ - 1);

      if (Char.isOperator (key)) {
        return false;
      } // if

      if (key == ' ') {
        return false;
      } // if

      if (key == '.') {
        return false;
      } // if

      if (Char.isDigit (key)) {
        return false;
      } // if

      if (Char.isUnit (key)) {
        return false;
      } // if

      return true;
    } // if

    if (selectionStartPos_ > 0) {
      int key = StringUtils.getChar (text_, selectionStartPos_ - 1);

      if (key != ' ' &&
          !Char.isOperator (key) &&
          !Char.isDigit (key) &&
          !Char.isStandaloneSymbol (key)) {
        return false;
      } // if
    } // if

    int key = StringUtils.getChar (text_, selectionEndPos_ - 1);

    if (Char.isStandaloneSymbol (key)) {
      if (selectionStartPos_ == selectionEndPos_ - 1) {
        return true;
      } // if

      if (selectionStartPos_ < selectionEndPos_ - 2) {
        return false;
      } // if

      key = StringUtils.getChar (text_, selectionEndPos_ - 2);

      if (Char.isPrefixSymbol (key)) {
        return true;
      } // if

      return false;
    } else {
      // check all selected characters
      for (int i = selectionStartPos_; i < selectionEndPos_; i++) {
        key = StringUtils.getChar (text_, i);

        if (key == ' ') {
          return false;
        } // if

        if (Char.isOperator (key)) {
          return false;
        } // if

        if (Char.isDigit (key)) {
          return false;
        } // if

        if (Char.isStandaloneSymbol (key)) {
          return false;
        } // if

        if (Char.isPrefixSymbol (key) && i != selectionStartPos_) {
          return false;
        } // if
      } // for
    } // if

    return true;
  } // isSubEnabled

  /**
   * Square, power and ratio need an operand on the left. At the cursor that is any non-operator,
   * with ')' and ']' always accepted; a selection needs parens that balance and never go negative,
   * no '=', no leading ')' or '+', and no trailing '(', '+' or '-'.
   */
  private boolean isRightOperatorEnabled () {
    // check for an empty selection
    if (selectionStartPos_ == selectionEndPos_) {
      // at insertion point
      if (selectionStartPos_ == 0) {
        return false;
      } // if

      int key = StringUtils.getChar (text_, selectionStartPos_ - 1);

      // allow (e.g.) ")^2"
      switch (key) {
        case ')' :
        case ']' :
          return true;

        default :
          // allow (e.g.) "2^", but disallow (e.g.) "+^"
          return !Char.isOperator (key);
      } // switch
    } // if

    // check paren pairs between selectionStartPos_ and selectionEndPos_
    int depth = 0;
    for (int i = selectionStartPos_; i < selectionEndPos_; i++) {
      switch (StringUtils.getChar (text_, i)) {
        case '(' :
          depth++;
          break;

        case ')' :
          depth--;

          if (depth < 0) {
            return false;
          } // if
          break;

        case '=' :
          // don't apply across an equals sign
          return false;
      } // switch
    } // for

    switch (StringUtils.getChar (text_, selectionStartPos_)) {
      case ')' :
      case '+' :
        return false;
    } // switch

    switch (StringUtils.getChar (text_, selectionEndPos_ - 1)) {
      case '(' :
      case '+' :
      case '-' :
        return false;
    } // switch

    return depth == 0;
  } // isRightOperatorEnabled

  /**
   * Parens are added for a top-level space, '+' or '-', a top-level fraction or root, or a top
   * level mixing digits, standalone symbols and other characters. Example: "1x", with x neither
   * operator nor standalone symbol, becomes "(1x)".
   */
  private void addParensAboutSelectionIfNeeded () {
    boolean appliesParens = false;
    boolean containsDigit = false;
    boolean containsSymbol = false;
    boolean containsOther = false;
    int parenDepth = 0;
    int bracketDepth = 0;

    for (int i = selectionStartPos_; i < selectionEndPos_; i++) {
      int key = StringUtils.getChar (text_, i);

      switch (key) {
        case ' ' :
        case '+' :
        case '-' :
          if (parenDepth == 0 && bracketDepth == 0) {
            appliesParens = true;
          } // if
          break;

        case '&' :
        case '[' :
        case '^' :
        case '_' :
          bracketDepth++;
          break;

        case '(' :
          parenDepth++;
          break;

        case ')' :
          parenDepth--;
          break;

        case '/' :
          if (parenDepth == 0 && bracketDepth == 1) {
            appliesParens = true;
          } // if
          break;

        case ']' :
          bracketDepth--;
          break;

        case '`' :
          bracketDepth++;

          if (parenDepth == 0 && bracketDepth == 1) {
            appliesParens = true;
          } // if
          break;
      } // switch

      // Only characters outside parens and groups are sorted; a group opener already counts as
      // inside.
      if (parenDepth == 0 && bracketDepth == 0) {
        if (Char.isDigit (key)) {
          containsDigit = true;
        } else if (Char.isStandaloneSymbol (key)) {
          containsSymbol = true;
        } else if (!Char.isOperator (key)) {
          containsOther = true;
        } // if
      } // if
    } // for

    // add parens when the top level mixes digits, standalone symbols and other characters
    if ((containsDigit && containsOther) ||
        (containsDigit && containsSymbol) ||
        (containsOther && containsSymbol)) {
      appliesParens = true;
    } // if

    if (appliesParens) {
      text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append ('(').append (StringUtils.substr (text_, selectionStartPos_, selectionEndPos_)).append (')').append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

      // extend the selection over the added parens
      selectionEndPos_ += 2;
    } // if
  } // addParensAboutSelectionIfNeeded

  public boolean doCommand (int command) {
    switch (command) {
      // Example: "ab" fully selected becomes "`ab]" with the cursor at 4; with no selection at 0
      // the text becomes "`]" and the cursor is at 1, inside.
      case 5 : { // sqrt
        // wrap the selection in "`...]"
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append (StringUtils.charToString ('`')).append (StringUtils.substr (text_, selectionStartPos_, selectionEndPos_)).append ("]").append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

        // cursor inside an empty group, or after the close bracket
        int offset = selectionEndPos_ > selectionStartPos_ ? 1 : 0;
        selectionStartPos_ = selectionEndPos_ = selectionEndPos_ + 1 + offset;
        return true;
      }

      // Example: "x" with the cursor at 1 becomes "x^2]" with the cursor at 4.
      case 6 : // sqr
        if (selectionStartPos_ == selectionEndPos_) {
          // empty selection
          selectOperand ();
        } // if

        // add parens as needed to allow self-application
        addParensAboutSelectionIfNeeded ();

        // insert exponentiation and close bracket at end of selection
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionEndPos_)).append ("^2]").append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

        // adjust cursor
        selectionEndPos_ += "^2]".length ();
        selectionStartPos_ = selectionEndPos_;
        return true;

      // Example: "x" with the cursor at 1 becomes "x^]" with the cursor at 2, between '^' and ']'.
      case 7 : // pwr
        if (selectionStartPos_ == selectionEndPos_) {
          // empty selection
          selectOperand ();
        } // if

        // add parens as needed to allow self-application
        addParensAboutSelectionIfNeeded ();

        // insert exponentiation and close bracket at end of selection
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionEndPos_)).append ("^]").append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

        // adjust cursor into the exponent
        selectionStartPos_ = selectionEndPos_ + 1;
        selectionEndPos_ = selectionStartPos_;
        return true;

      // No parens are added; the cursor lands between '_' and ']'.
      case 8 : // sub
        if (selectionStartPos_ == selectionEndPos_) {
          selectOperand ();
        } // if

        // insert "_]" at selection end
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionEndPos_)).append ("_]").append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

        // adjust cursor
        ++selectionEndPos_;
        selectionStartPos_ = selectionEndPos_;
        return true;

      case 9 : { // ratio
        if (selectionStartPos_ == selectionEndPos_) {
          // empty selection
          snap ();
          selectOperand ();
        } // if

        // wrap the selection in "[.../]"
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append ("[").append (StringUtils.substr (text_, selectionStartPos_, selectionEndPos_)).append ("/]").append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

        // cursor into the numerator when empty, otherwise into the denominator
        int offset = selectionEndPos_ > selectionStartPos_ ? 1 : 0;
        selectionStartPos_ = selectionEndPos_ = selectionEndPos_ + 1 + offset;
        return true;
      }

      // Example: "5" selected becomes "&5]" with the cursor at 2, after the 5 and before ']'.
      case 10 : // ee
        // wrap the selection in "&...]"
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append ("&").append (StringUtils.substr (text_, selectionStartPos_, selectionEndPos_)).append ("]").append (StringUtils.substrToEnd (text_, selectionEndPos_)).toString ();

        // adjust cursor
        ++selectionEndPos_;
        selectionStartPos_ = selectionEndPos_;
        return true;

      case 11 : // cvu
        // type a right arrow instead
        doKeystroke ('\u2192');
        return true;

      // A group character at the cursor is stepped over, not deleted, which keeps openers and ']'
      // paired; min and max accept a selection whose end is before its start.
      case 17 : // delete
        if (selectionStartPos_ == selectionEndPos_) {
          if (selectionStartPos_ >= text_.length ()) {
            // nothing after the cursor
            return false;
          } // if

          // empty selection; step over structure characters instead of deleting them
          switch (StringUtils.getChar (text_, selectionStartPos_)) {
            case '&' :
            case '/' :
            case '[' :
            case ']' :
            case '^' :
            case '_' :
            case '`' :
              selectionStartPos_ = ++selectionEndPos_;
              break;

            default :
              text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_)).append (StringUtils.substrToEnd (text_, selectionStartPos_ + 1)).toString ();
              break;
          } // switch
        } else {
          // delete selection
          int start = IntUtils.min (selectionStartPos_, selectionEndPos_);
          int end = IntUtils.max (selectionStartPos_, selectionEndPos_);

          text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, start)).append (StringUtils.substrToEnd (text_, end)).toString ();

          // adjust cursor
          selectionStartPos_ = selectionEndPos_ = start;
        } // if

        return true;

      // A group character left of the cursor is only stepped over, anything else is deleted; the
      // cursor moves left by one either way.
      case 18 : // backspace
        if (selectionStartPos_ == selectionEndPos_) {
          if (selectionStartPos_ == 0) {
            // nothing before the cursor
            return false;
          } // if

          // empty selection; step over structure characters instead of deleting them
          switch (StringUtils.getChar (text_, selectionStartPos_ - 1)) {
            case '&' :
            case '/' :
            case '[' :
            case ']' :
            case '^' :
            case '_' :
            case '`' :
              break;

            default :
              text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, selectionStartPos_ - 1)).append (StringUtils.substrToEnd (text_, selectionStartPos_)).toString ();
              break;
          } // switch

          // adjust cursor
          selectionStartPos_ = --selectionEndPos_;
        } else {
          // delete selection
          int start = IntUtils.min (selectionStartPos_, selectionEndPos_);
          int end = IntUtils.max (selectionStartPos_, selectionEndPos_);

          text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, start)).append (StringUtils.substrToEnd (text_, end)).toString ();

          // adjust cursor
          selectionStartPos_ = selectionEndPos_ = start;
        } // if

        return true;

      // Example: with a separator at 2, the cursor at 5 goes to 3; at 3, right after the
      // separator, that separator is not counted and the cursor goes to 0, the previous cell's
      // start.
      case 26 : { // start of cell
        // place cursor at the beginning of the cell holding the character left of the cursor
        if (selectionStartPos_ == 0) {
          return false;
        } // if

        int cellStart = 0;
        while (true) {
          // 11 is the cell separator
          int separatorPos = StringUtils.nextIndexOfChar (text_, 11, cellStart);

          if (separatorPos < 0 || separatorPos >= selectionStartPos_ - 1) {
            selectionEndPos_ = cellStart;
            selectionStartPos_ = cellStart;
            return true;
          } // if

          cellStart = separatorPos + 1;
        } // while
      }

      case 27 : { // next cell
        // place cursor just after the next cell separator
        int separatorPos = StringUtils.nextIndexOfChar (text_, 11, selectionEndPos_);

        if (separatorPos < 0) {
          // no following cell; leave cursor where it is
          return false;
        } // if

        selectionEndPos_ = separatorPos + 1;
        selectionStartPos_ = selectionEndPos_;

        return true;
      }

      default :
        return false;
    } // switch
  } // doCommand

  private boolean selectionContainsCellSeparator () {
    // 11 is the cell separator
    return StringUtils.firstIndexOfChar (StringUtils.substr (text_, selectionStartPos_, selectionEndPos_), 11) >= 0;
  } // selectionContainsCellSeparator

  // extend the selection start leftwards over the operand preceding the cursor
  private void selectOperand () {
    // Walks left one character per step. The depths count groups and parens closed left of the
    // cursor whose openers are still needed, and textState records whether a number or a name was
    // passed at top level. The selection end never changes.
    int bracketDepth = 0;
    int parenDepth = 0;
    int textState = TEXT_NONE;

    while (selectionStartPos_ > 0) {
      int key = StringUtils.getChar (text_, --selectionStartPos_);

      switch (key) {
        case 11 : // cell separator
        case '=' :
          ++selectionStartPos_;
          return;

        case ' ' :
          if (textState != TEXT_NONE && bracketDepth == 0 && parenDepth == 0) {
            ++selectionStartPos_;
            return;
          } // if
          break;

        // Exponent, subscript and EE groups attach to what precedes them, so the walk goes on past
        // their opener to take the base. Example: "x^2]" with the cursor at 4 selects from 0.
        case '&' :
        case '^' :
        case '_' :
          // the opener of the group holding the cursor stops the walk just after it
          if (bracketDepth == 0) {
            ++selectionStartPos_;
            return;
          } // if

          --bracketDepth;
          break;

        // An unmatched '(' at top level bounds the operand; the '(' matching a taken ')' is
        // included and ends the walk.
        case '(' :
          if (bracketDepth == 0) {
            if (parenDepth == 0) {
              ++selectionStartPos_;
              return;
            } // if

            // this open paren matches
            if (--parenDepth == 0) {
              return;
            } // if
          } // if
          break;

        case ')' :
          if (bracketDepth == 0) {
            // stop at a close paren that follows the operand
            if (parenDepth == 0 && textState != TEXT_NONE) {
              ++selectionStartPos_;
              return;
            } // if

            // go to opening paren
            ++parenDepth;
          } // if
          break;

        case '+' :
        case '-' :
        case '\u2192' :
          if (bracketDepth == 0 && parenDepth == 0) {
            ++selectionStartPos_;
            return;
          } // if
          break;

        // A point leaves textState unchanged, so "1.5" reads as one number.
        case '.' :
          continue;

        case '0' :
        case '1' :
        case '2' :
        case '3' :
        case '4' :
        case '5' :
        case '6' :
        case '7' :
        case '8' :
        case '9' :
          // Example: before the cursor in "2x" the walk takes "x" and stops before the '2'.
          if (bracketDepth == 0 && parenDepth == 0) {
            if (textState == TEXT_VARIABLE) {
              ++selectionStartPos_;
              return;
            } // if

            textState = TEXT_NUMBER;
          } // if
          break;

        // A fraction or root opener ends the operand on the left; the opener of the group holding
        // the cursor stops the walk just after it.
        case '[' :
        case '`' :
          // stop bracket parsing at matching outermost open bracket
          if (bracketDepth == 0) {
            ++selectionStartPos_;
            return;
          } // if

          if (--bracketDepth == 0 && parenDepth == 0) {
            return;
          } // if
          break;

        // A ']' met after some text at top level closes a separate term, so the walk stops;
        // otherwise its group is taken whole.
        case ']' :
          if (bracketDepth == 0 && parenDepth == 0 && textState != TEXT_NONE) {
            ++selectionStartPos_;
            return;
          } // if

          bracketDepth++;
          break;

        default :
          if (bracketDepth == 0 && parenDepth == 0) {
            // A standalone symbol is the operand only when nothing was taken yet; otherwise the
            // walk stops after it.
            if (Char.isStandaloneSymbol (key)) {
              if (textState != TEXT_NONE) {
                ++selectionStartPos_;
              } // if

              return;
            } // if

            // Example: in "x2" the walk takes "2" and stops before 'x'.
            if (textState == TEXT_NUMBER) {
              // cases like 1x
              ++selectionStartPos_;
              return;
            } // if

            textState = TEXT_VARIABLE;
          } // if
          break;
      } // switch
    } // while
  } // selectOperand

  // returns whether any expressions were reduced
  public boolean reduce () {
    boolean reduced = false;

    boolean reducedThisTime;
    do {
      reducedThisTime = false;

      // One removal per pass, rescanning because the text shifted; removing a group can empty the
      // group around it, so passes repeat until none is found.
      for (int i = 0; i < emptyGroupArray_.size (); i++) {
        if (reduceEmptyGroup (emptyGroupArray_.getElement (i))) {
          reduced = true;
          reducedThisTime = true;
          break;
        } // if
      } // for
    }  while (reducedThisTime);

    // Empty fractions "[/]" are gone here unless they hold the cursor, so each "/]" removed has a
    // numerator and its '[' can be found by walking back.
    do {
      reducedThisTime = reduceEmptyDenominator ();
      reduced |= reducedThisTime;
    }  while (reducedThisTime);

    // remove extraneous parens
    for (int i = 0; i < GROUP_PAREN_COUNT; i++) {
      reduced |= reduceGroupParens (groupParenArray_.getElement (i));
    } // for

    return reduced;
  } // reduce

  /**
   * Removes the first occurrence not holding the cursor. Positions after it shift left by its
   * length; a position inside it moves to its start.
   */
  private boolean reduceEmptyGroup (String substring) {
    int substringLength = substring.length ();

    // look for occurrences of substring in the text
    for (int i = StringUtils.firstIndexOfString (text_, substring); i >= 0; i = StringUtils.nextIndexOfString (text_, substring, i + substringLength)) {
      if (i >= 0) {
        // Example: for "^]" at i, a cursor at i + 1 keeps the group.
        if (selectionStartPos_ == selectionEndPos_ &&
            selectionStartPos_ > i &&
            selectionEndPos_ < i + substringLength) {
          // cursor is inside the empty group; keep it
          continue;
        } // if

        // found a substring; remove it
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, i)).append (StringUtils.substrToEnd (text_, i + substringLength)).toString ();

        // adjust cursor to account for text movement
        if (selectionStartPos_ > i) {
          selectionStartPos_ = IntUtils.max (i, selectionStartPos_ - substringLength);
        } // if

        if (selectionEndPos_ > i) {
          selectionEndPos_ = IntUtils.max (i, selectionEndPos_ - substringLength);
        } // if

        return true;
      }
    } // for

    return false;
  } // reduceEmptyGroup

  /**
   * Removes paren pairs that make up a whole group body or numerator; "^(a+b)]" becomes "^a+b]".
   */
  private boolean reduceGroupParens (String substring) {
    boolean reduced = false;

    // look for occurrences of substring in the text
    for (int i = StringUtils.firstIndexOfString (text_, substring); i >= 0; i = StringUtils.nextIndexOfString (text_, substring, i + 0)) {
      // i is the ')' and j the group opener or '/', so the matching '(' must sit at j + 1.
      int j = getGroupParenMatch (i);

      if (j >= 0 && StringUtils.getChar (text_, j + 1) == '(') {
        // remove the parens directly inside the group
        text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, j + 1)).append (StringUtils.substr (text_, j + 2, i)).append (StringUtils.substrToEnd (text_, i + 1)).toString ();

        // adjust cursor to account for text movement
        if (selectionStartPos_ > i) {
          --selectionStartPos_;
        } // if

        if (selectionStartPos_ > j + 1) {
          --selectionStartPos_;
        } // if

        if (selectionEndPos_ > i) {
          --selectionEndPos_;
        } // if

        if (selectionEndPos_ > j + 1) {
          --selectionEndPos_;
        } // if

        reduced = true;

        // rescan from before the removed text
        i -= 3;
      } else {
        // Moves the search start past a match that cannot be reduced.
        i++;
      } // if
    } // for

    return reduced;
  } // reduceGroupParens

  /**
   * Unwraps the first fraction with an empty denominator, "[1/]" becoming "1", unless the cursor
   * sits in that denominator or in its empty numerator; returns false when none is removed.
   */
  private boolean reduceEmptyDenominator () {
    int denominatorPos = StringUtils.firstIndexOfString (text_, "/]");

    if (denominatorPos < 0) {
      return false;
    } // if

    if (selectionStartPos_ == denominatorPos + 1 &&
        selectionEndPos_ == denominatorPos + 1) {
      // cursor is in the empty denominator; keep it
      return false;
    } // if

    if (selectionStartPos_ == denominatorPos &&
        selectionEndPos_ == denominatorPos &&
        denominatorPos > 0 &&
        StringUtils.getChar (text_, denominatorPos - 1) == '[') {
      // cursor is in the empty numerator of an empty fraction; keep it
      return false;
    } // if

    // remove "/]" in e.g. "[1/]"
    text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, denominatorPos)).append (StringUtils.substrToEnd (text_, denominatorPos + 2)).toString ();

    // adjust cursor to account for text movement
    if (selectionStartPos_ > denominatorPos) {
      selectionStartPos_ = IntUtils.max (denominatorPos, selectionStartPos_ - 2);
    } // if

    if (selectionEndPos_ > denominatorPos) {
      selectionEndPos_ = IntUtils.max (denominatorPos, selectionEndPos_ - 2);
    } // if

    // search backwards for matching open bracket
    int i = denominatorPos;
    // Each nested fraction in the numerator adds a '/' that pairs with its own '[' before the '['
    // of this fraction is reached.
    int depth = 1;
    while (depth > 0) {
      switch (StringUtils.getChar (text_, --i)) {
        case '/' :
          ++depth;
          break;

        case '[' :
          --depth;
          break;
      } // switch
    } // while

    // remove "[" in e.g. "[1/]"
    text_ = new StringBuffer ().append (StringUtils.substr (text_, 0, i)).append (StringUtils.substrToEnd (text_, i + 1)).toString ();

    // adjust cursor to account for text movement
    if (selectionStartPos_ > i) {
      --selectionStartPos_;
    } // if

    if (selectionEndPos_ > i) {
      --selectionEndPos_;
    } // if

    return true;
  } // reduceEmptyDenominator

  // returns the position of the group opening whose content is a whole paren pair ending left of leftPos, or -1
  private int getGroupParenMatch (int leftPos) {
    int parenDepth = 1;
    int bracketDepth = 1;

    while (leftPos > 0) {
      int key = StringUtils.getChar (text_, --leftPos);

      // Once the parens balance at the group's own level, only spaces, an opener or '/' may come
      // next; anything else means the parens cover only part of the group.
      if (bracketDepth == 1 && parenDepth == 0) {
        // the matched open paren must directly follow the group opening
        switch (key) {
          case ' ' :
          case '&' :
          case '/' :
          case '[' :
          case '^' :
          case '_' :
          case '`' :
            break;

          default :
            return -1;
        } // switch
      } // if

      switch (key) {
        case '&' :
        case '[' :
        case '^' :
        case '_' :
        case '`' :
          if (--bracketDepth == 0) {
            if (parenDepth == 0) {
              return leftPos;
            } // if

            return -1;
          } // if
          break;

        case '(' :
          if (bracketDepth == 1) {
            --parenDepth;
          } // if
          break;

        case ')' :
          if (bracketDepth == 1) {
            ++parenDepth;
          } // if
          break;

        // A '/' at this level starts a denominator, which counts as the group start for ")]".
        case '/' :
          if (bracketDepth == 1) {
            return leftPos;
          } // if
          break;

        case ']' :
          ++bracketDepth;
          break;
      } // switch
    } // while

    return -1;
  } // getGroupParenMatch

  // move the cursor past following close brackets; returns whether it moved
  private boolean snap () {
    // Only after typing; a cursor placed by setSelection stays put.
    if (!snapEnabled_) {
      return false;
    } // if

    if (selectionStartPos_ != selectionEndPos_) {
      // must be at insertion point
      return false;
    } // if

    boolean snapped = false;

    // Example: in "x^2]" with the cursor at 3, the cursor moves to 4.
    while (selectionStartPos_ < text_.length ()) {
      if (StringUtils.getChar (text_, selectionStartPos_) != ']') {
        // next key isn't close bracket; stop
        return snapped;
      } // if

      // Example: in "^(2]" with the cursor at 3, the '(' is unclosed, so the cursor stays inside.
      if (parenPending (selectionStartPos_)) {
        // an open paren inside this group is still unclosed
        return snapped;
      } // if

      // advance cursor past the bracket
      ++selectionStartPos_;
      ++selectionEndPos_;
      snapped = true;
    } // while

    return snapped;
  } // snap

  // returns whether an open paren left of rightPos, within the enclosing group, is still unmatched
  private boolean parenPending (int rightPos) {
    int parenDepth = 0;
    int bracketDepth = 0;

    // Reaching the group's own opener ends the search; nested groups on the way are skipped whole
    // via their ']'.
    while (rightPos > 0) {
      switch (StringUtils.getChar (text_, --rightPos)) {
        case '&' :
        case '[' :
        case '^' :
        case '_' :
        case '`' :
          --bracketDepth;

          if (bracketDepth < 0) {
            return false;
          } // if

          break;

        case '(' :
          if (bracketDepth == 0) {
            --parenDepth;

            if (parenDepth < 0) {
              return true;
            } // if
          } // if

          break;

        case ')' :
          if (bracketDepth == 0) {
            ++parenDepth;
          } // if

          break;

        case ']' :
          ++bracketDepth;
          break;
      } // switch
    } // while

    return false;
  } // parenPending

  /**
   * Lets a caller make the next snap apply without a keystroke.
   */
  public void enableSnap () {
    snapEnabled_ = true;
  } // enableSnap
} // LineEditor
