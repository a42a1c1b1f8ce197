/*
 * Regroups the editor's variable-definition lines (line type 2) in the catalog text. doCommand
 * first pulls every such line out of the catalog, sorts them, then reinserts them either all at
 * the top or next to the first type-0 line that uses each name. The use-based placement relies on
 * initParser and parseNextToken, which share parseString_ and parsePos_ and must be called in that
 * order for each line. createDictionaryOfVariableNames supplies the set of names that tokens are
 * looked up in.
 */
package com.lanvetix.q.control;

import com.lanvetix.q.QObject;
import com.lanvetix.q.cat.Bookmark;
import com.lanvetix.q.mathtext.Char;
import com.lanvetix.q.util.Dictionary;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.VariableSorter;

/**
 * This class is used to sort tables of variable lines.
 */
class TableMover extends QObject {
    
    /** The document that contains the catalog text. */
    private EditorBase editor_;

    /** The string being parsed for variables. */
    private String parseString_;

    /** Offset for the next parse operation. */
    private int parsePos_;

    /**
     * Constructor.
     */
    TableMover(EditorBase editor) {
        editor_ = editor;
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() {
    }

    /**
     * Do sort operation on a table.
     *
     * @param command QCommand sort operation identifier.
     */
    void doCommand(int command) {
        // Two bookmarks are needed: line tracks where the selection sits, and buildingLine walks
        // the catalog while lines are removed and inserted.
        Bookmark line = editor_.catalog_.createBookmark();
        Bookmark buildingLine = editor_.catalog_.createBookmark();
        StringList variables = new StringList();
        line.gotoPos(editor_.selectionReachPos_);
        int anchorLineRel, reachLineRel;
        // The selection ends are kept as offsets within the reach line, so they can be reapplied
        // after the lines around them move.
        reachLineRel = editor_.selectionReachPos_ - line.pos_;
        anchorLineRel = editor_.selectionAnchorPos_ - line.pos_;
        // An anchor outside the reach line cannot be expressed as an offset into it, so the
        // selection collapses to the reach point.
        if (anchorLineRel < 0 || anchorLineRel > line.s_.length()) {
            anchorLineRel = reachLineRel;
        }

        // The selected line may itself be a variable line that is about to move, so the selection
        // is shifted forward to the start of the next line. If that runs off the end of the
        // catalog, both offsets become -1 and the selection is later placed at the end.
        while (line.lineType_ == 2) {
            if (line.pos_ + line.s_.length() >= editor_.catalog_.getLength()) {
                anchorLineRel = -1;
                reachLineRel = -1;
                break;
            }

            line.gotoPos(line.pos_ + line.s_.length() + 1);
            anchorLineRel = 0;
            reachLineRel = 0;
        }

        //  Gather up all variables to be re-arranged into a StringList.
        int pos = 0;
        // pos only advances past lines that stay. A removed line's successor slides into pos, so
        // it is examined next.
        while (pos < editor_.catalog_.getLength()) {
            buildingLine.gotoPos(pos);
            if (buildingLine.lineType_ == 2) {
                variables.push(buildingLine.s_);
                editor_.removeLine(pos);
            } else {
                pos += buildingLine.s_.length() + 1;
            }
        }

        // Both styles below depend on this sorted order. pop takes from the end and each insert
        // goes to the same position, so inserting in reverse keeps the sorted order in the
        // document.
        VariableSorter.sort(variables);

        //  Sort using whatever style was chosen.
        Dictionary varNames;
        switch (command) {
        case 59:
            // Each popped line is inserted at position 0, pushing earlier inserts down. With
            // sorted [a, b, c], c goes in first, then b above it, then a, leaving a, b, c at the
            // top.
            while (variables.size() > 0) {
                editor_.insertLine(0, 2, variables.pop());
            }
            break;

        case 60:
            // Only type-0 lines are scanned. Each token that names a variable pulls in all
            // remaining definitions whose text begins with that name followed by character 11, and
            // places them just above the line.
            varNames = createDictionaryOfVariableNames(variables);
            pos = 0;
            while (pos < editor_.catalog_.getLength()) {
                buildingLine.gotoPos(pos);
                if (buildingLine.lineType_ == 0) {
                    initParser(buildingLine.s_);
                    String word;
                    while ((word = parseNextToken()) != null) {
                        if (varNames.lookup(word) >= 0) {
                            String patternWithLhs = word + StringUtils
                                    .charToString(11);
                            for (int i = 0; i < variables.size();) {
                                String s = variables.getString(i);
                                if (StringUtils.beginsWith(s, patternWithLhs)) {
                                    editor_.insertLine(pos, 2, s);
                                    // pos is moved past each inserted line plus its line break so
                                    // that it keeps pointing at the line being scanned.
                                    pos += s.length() + 1;
                                    variables.removeString(i);
                                } else {
                                    i++;
                                }
                            }
                        }
                    }
                }
                // The + 1 skips the line break after the scanned line.
                pos += buildingLine.s_.length() + 1;
            }

            // Definitions whose names no type-0 line uses are appended after the last line, in
            // sorted order.
            while (variables.size() > 0) {
                editor_.insertLine(pos, 2, variables.pop());
            }

            varNames.destroy();
            break;
            
        default:
            break;
        }

        // The bookmark is refreshed before its offsets are reapplied, because the lines before it
        // have changed.
        if (anchorLineRel >= 0) {
            line.refresh();
            editor_.selectionAnchorPos_ = line.pos_ + anchorLineRel;
            editor_.selectionReachPos_ = line.pos_ + reachLineRel;
        } else {
            editor_.selectionAnchorPos_ =
                editor_.selectionReachPos_ = editor_.catalog_.getLength();
        }

        // The list, the bookmarks and, in case 60, the dictionary are released here in every path.
        variables.destroy();
        line.destroy();
        buildingLine.destroy();
    }

    /**
     * Starts to parse a string for variables.
     */
    private void initParser(String s) {

        parseString_ = s;
        parsePos_ = 0;
        // The empty check comes first because the space-skipping loop below reads position 0
        // before any bounds test.
        if (s.length() == 0) {
            return;
        }

        while (StringUtils.getChar(parseString_, parsePos_) == ' ') {
            parsePos_++;
            if (parsePos_ >= parseString_.length()) {
                return;
            }
        }

        // After any leading spaces, a line that starts with '=' yields no tokens, because
        // parsePos_ is set to the end.
        if (StringUtils.getChar(parseString_, parsePos_) == '=') {
            // A line starting with '=' is not parsed.
            parsePos_ = parseString_.length();
        }
    }

    /**
     * Returns the next variable token in the parse string, or returns null
     * if it is finished.
     */
    private String parseNextToken() {
        int c, nc;
        // Spaces, digits, operators, units and pi are skipped, so each call returns the next name
        // or null. For "ab c" the first call returns "ab" and the second returns "c".
        while (parsePos_ < parseString_.length()) {
            c = StringUtils.getChar(parseString_, parsePos_);
            if (c == ' '
                    || Char.isDigit(c)
                    || Char.isOperator(c)
                    || Char.isUnit(c)
                    || c == '\u03C0') { // pi
                parsePos_++;
                continue;
            }

            int end = parsePos_ + 1;

            // A standalone symbol without a subscript is a token by itself.
            if (Char.isStandaloneSymbol(c) && c != '\u2206') {
                // A standalone symbol such as a single letter ends at once unless a '_' follows,
                // which makes it the start of a subscripted name.
                if (parsePos_ == parseString_.length() - 1
                        || StringUtils.getChar(parseString_, parsePos_ + 1)
                        != '_') {

                    parsePos_++;
                    return StringUtils.charToString(c);
                }
            }

            /* Special case: the increment sign (delta) followed by
             * another character.
             */
            if (c == '\u2206' && parsePos_ < parseString_.length() - 1) {
                // After a delta, a following space, digit, non-'_' operator, unit or prefix symbol
                // leaves the delta alone as the token. A following standalone symbol with no '_'
                // after it gives a two-character token.
                nc = StringUtils.getChar(parseString_, parsePos_ + 1);
                if (nc == ' '
                        || Char.isDigit(nc)
                        || (Char.isOperator(nc)
                                && nc != '_')
                        || Char.isUnit(nc)
                        || Char.isPrefixSymbol(nc)) {

                    parsePos_++;
                    return StringUtils.charToString('\u2206');

                } else if (Char.isStandaloneSymbol(nc)) {
                    if (parsePos_ == parseString_.length() - 2
                            || StringUtils.getChar(parseString_, parsePos_ + 2)
                            != '_') {

                        parsePos_ += 2;
                        return StringUtils.substr(parseString_, parsePos_ - 2,
                                parsePos_);
                    }
                }

                // Otherwise a delta not followed by '_' is joined with its next character before
                // the scan below.
                if (StringUtils.getChar(parseString_, parsePos_ + 1)
                        != '_') {
                    end++;
                }
            }

            /*
             * Push end forward over the characters of the name. Inside a
             * subscript, keep going until the nesting count drops to zero.
             */
            int parenCount = 0;
            // Each '_' opens a subscript and raises parenCount. While the count is positive,
            // characters are consumed with the nesting rules below, and the token ends once the
            // count returns to zero. Outside a subscript, a delimiter character ends the token.
            while (end < parseString_.length()) {
                c = StringUtils.getChar(parseString_, end);

                if (c == '_') {
                    parenCount++;
                    end++;
                    continue;
                }

                if (parenCount > 0) {
                    switch (c) {
                    // opening characters raise the nesting count.
                    case '&':
                    case '[':
                    case '^':
                    case '_':
                        parenCount++;
                        break;

                    case ']':
                        parenCount--;
                        break;

                    default:
                        break;
                    }

                    end++;

                    if (parenCount == 0) {
                        break;
                    }
                } else if (c == ' '
                        || Char.isDigit(c)
                        || Char.isOperator(c)
                        || Char.isUnit(c)
                        || Char.isStandaloneSymbol(c)
                        || Char.isPrefixSymbol(c)) {

                    // The delimiter is not consumed here, so the next call skips it.
                    break;
                } else {
                    end++;
                }
            }

            //  OK, we're sure that we have a token.  Here is it.
            String token = StringUtils.substr(parseString_, parsePos_, end);
            parsePos_ = end;
            return token;
        }

        return null;
    }

    /**
     * This is used while sorting expressions.  It fills a Dictionary with
     * the names of the variables in the list.
     *
     * @return Dictionary A dictionary of variable names.
     */
    private Dictionary createDictionaryOfVariableNames(StringList s) {
        int i;
        // Capacity equals the list size, which is the most distinct names possible.
        Dictionary varNames = new Dictionary(s.size());
        String buffer;
        String varName;
        for (i = 0; i < s.size(); i++) {
            buffer = s.getString(i);
            // A name is the text before the first character 11 in a definition line.
            varName = StringUtils.substr(buffer, 0,
                    StringUtils.firstIndexOfChar(buffer, 11));
            // Names defined on several lines are added only once.
            if (varNames.lookup(varName) < 0) {
                varNames.add(varName);
            }
        }

        return varNames;
    }
}
