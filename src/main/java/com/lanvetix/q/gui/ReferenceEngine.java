package com.lanvetix.q.gui;

import com.lanvetix.q.QObject;
import com.lanvetix.q.lines.Exchange;
import com.lanvetix.q.lines.LineAccumulator;
import com.lanvetix.q.lines.LineCollection;
import com.lanvetix.q.lines.LineEnumerator;
import com.lanvetix.q.model.VariableList;
import com.lanvetix.q.util.Dictionary;
import com.lanvetix.q.util.IntArray;
import com.lanvetix.q.util.List;
import com.lanvetix.q.util.StringArray;
import com.lanvetix.q.util.StringList;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;
import com.lanvetix.q.xml.XmlDocumentReader;

/**
    Retrieves and organizes references for the reference panel.
*/
class ReferenceEngine extends QObject {

    /**
     * A title match scores this minus the match offset, so a token found at offset 3 of a title
     * adds 100 - 3 = 97.
     */
    private static final int WEIGHT_GAINED_FOR_APPEARING_IN_TITLE = 100;
    private static final int WEIGHT_LOST_FOR_OFFSET_IN_TITLE = 1;

    /**
     * Content matches add a fixed amount per matching line, whatever the offset; several hits on
     * one line still count once.
     */
    private static final int WEIGHT_GAINED_FOR_APPEARING_IN_EQUATION = 50;
    private static final int WEIGHT_GAINED_FOR_APPEARING_IN_TABLE = 25;

    private StringList titles_;
    private StringList exclusions_;
    private List previews_;
    private List contents_;

    private Dictionary dictionary_;
    private IntArray codes_;

    private int refCount_;
    private int mruCount_;
    private int searchTokenCount_;

    private IntArray order_;
    private IntArray sortBuffer_;
    private IntArray weights_;
    private IntArray tokenWeights_;

    ReferenceEngine() {
        titles_ = new StringList();
        exclusions_ = new StringList();
        previews_ = new List();
        contents_ = new List();

        // The variable list current before loading is put back after both loads, so building the
        // reference list leaves it unchanged.
        VariableList storedVariableList =
            VariableList.getCurrentVariableList();

        // Custom references load first, and later duplicates are skipped, so a custom title wins
        // over the same title in "@REFERENCES". Titles excluded here also block those titles in
        // the second resource.
        load("@CUSTOMREFS");
        load("@REFERENCES");

        VariableList.setCurrentVariableList(storedVariableList);

        // Titles, previews and contents are pushed together, so one index names the same reference
        // in all three lists.
        refCount_ = titles_.size();
        sortBuffer_ = IntArray.getPlatformInstance(refCount_);
        order_ = IntArray.getPlatformInstance(refCount_);
        weights_ = IntArray.getPlatformInstanceAndFill(refCount_, 0);
        tokenWeights_ = IntArray.getPlatformInstanceAndFill(refCount_, 0);

        // Initial sort by title

        // Make each ranking element correspond to a reference:
        for (int r = 0; r < refCount_; ++r) {
            // order_ maps a rank position to a reference index; it starts as the identity and only
            // its elements are permuted.
            order_.setElement(r, r);
        }

        // With every weight still zero, this sort orders the references by title comparison alone.
        mruCount_ = 1;
        sort(0, order_.size());

        // Establish the dictionary containing Greek character names and
        //   reserved search tokens for squares and subscripts:

        dictionary_ = new Dictionary(16);
        // Both tables are sized for the sixteen entries below. codes_ is indexed by the position
        // each word takes in dictionary_.
        codes_ = IntArray.getPlatformInstance(16);
        addToDictionary("pi",       (int)(0x03c0));
        addToDictionary("lambda",   (int)(0x03bb));
        addToDictionary("rho",      (int)(0x03c1));
        addToDictionary("epsilon",  (int)(0x03b5));
        // search() tests this code to treat delta as a prefix of the following word.
        addToDictionary("delta",    (int)(0x2206));
        addToDictionary("gamma",    (int)(0x03b3));
        addToDictionary("mu",       (int)(0x03bc));
        addToDictionary("emf",      (int)(0x2130));
        addToDictionary("ohm",      (int)(0x2126));
        addToDictionary("phi",      (int)(0x03c6));
        addToDictionary("len",      (int)(0x2113));
        // These three map to ASCII marks; search() gives '_' and '^' special handling, and '`' is
        // handled like a Greek character.
        addToDictionary("sub",      (int)('_'));
        addToDictionary("sqrt",     (int)('`'));
        addToDictionary("sqr",      (int)('^'));
        addToDictionary("tau",      (int)(0x03c4));
        addToDictionary("theta",    (int)(0x03b8));
    }

    //------------------------------------------------------------------------
    /**
        Retrieves and stores the references from the named resource.

        Enforces the following rules:

        -   A reference whose title was excluded before is skipped.
        -   A reference rejected by "mustExclude()" is disabled, and its
            title is remembered as excluded.
        -   All titles must be unique, ignoring case; later duplicates are
            skipped.

        @param name The name of the resource containing references.
    */
    private void load(String name) {
        XmlDocumentReader xmlDocReader = XmlDocumentReader.getInstance();

        // A resource that fails to read adds nothing and leaves the lists as they were.
        if (xmlDocReader.read(name) != 0) {
            return;
        }

        Document doc = new Document(xmlDocReader);

        for (int n = 0; n < doc.getProblemCount(); ++n) {
            Problem ref = doc.getProblem(n);
            String title = ref.getName();

            // Exclusion is checked first, ignoring case, so a title disabled once stays out even
            // if a later reference with that title is valid.
            if (contains(exclusions_, title)) continue;

            // mustExclude() advances the enumerator it is given, so the preview and the content
            // each take their own enumerator below.
            if (mustExclude(ref.getLineEnumerator())) {
                exclusions_.pushToBottom(title);
                continue;
            }

            if (contains(titles_, title)) continue;

            RLabel preview = new RLabel(ref.getLineEnumerator());

            LineEnumerator e = ref.getLineEnumerator();
            LineAccumulator acc = new LineAccumulator();

            // Copies every line into a collection owned by this engine, so the content outlives
            // the document it was read from.
            while (e.hasMoreLines()) {
                e.gotoNextLine();
                acc.addLine(e.getLineType(), e.getLineText());
            }

            LineCollection content = acc.getLineCollection();

            titles_.pushToBottom(title);
            previews_.pushToBottom(preview);
            contents_.pushToBottom(content);
        }
    }

    //------------------------------------------------------------------------
    /**
        Determines whether a string list contains an element that matches
        a string, ignoring case.

        @param list The string list to search.
        @param match The string to match.
        @return "true" if a match is found; "false" otherwise.
    */
    private boolean contains(StringList list, String match) {
        String lowerCaseItem;
        // Both sides are lower-cased, so "Ohm" matches "ohm". An empty list never matches.
        String lowerCaseMatch = StringUtils.getLowerCase(match);

        for (int i = 0; i < list.size(); ++i) {
            lowerCaseItem = StringUtils.getLowerCase(list.getString(i));

            if (StringUtils.compare(lowerCaseItem, lowerCaseMatch))
                return true;
        }

        return false;
    }

    //------------------------------------------------------------------------
    /**
        Determines whether a reference should be disabled or not.  A
        reference is disabled if it has no lines or if its first line is
        not of line type 2.

        @param e A line enumerator for the reference.
        @return "true" is the reference should be disabled; "false" otherwise.
    */
    private boolean mustExclude(LineEnumerator e) {
        // A reference with no lines is disabled.
        if (!e.hasMoreLines()) return true;

        // Consumes the first line of the enumerator.
        e.gotoNextLine();
        return (e.getLineType() != 2);
    }

    //------------------------------------------------------------------------
    /**
        Adds a word and its associated Unicode character to the character
        dictionary.

        @param word The word.
        @param code The associated Unicode code value.
    */
    private void addToDictionary(String word, int code) {
        // The word's position in the dictionary is used as its index into codes_; search() depends
        // on lookup() returning that same position.
        int idx = dictionary_.size();
        dictionary_.add(word);
        codes_.setElement(idx, code);
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the reference count.

        @return Total number of references loaded internally.
    */
    int getRefCount() {
        return refCount_;
    }

    //------------------------------------------------------------------------
    /**
        Sorts the references to rank by which have titles most closely
        matching a specified search token.

        @param searchToken The search token to use to rank references.
    */
    void rankByMatchQuality(String searchToken) {
        search(searchToken);
        sort(0, order_.size());
    }

    //------------------------------------------------------------------------
    /**
        Sorts the references by which ones were most recently accessed.

        @param mruList The list of references to place at the top of the
            list, with the most recent occurring first.
    */
    void rankByMostRecent(StringArray mruList) {
        // Weights here come only from the list, so any earlier values are cleared first.
        for (int i = 0; i < tokenWeights_.size(); ++i) {
            tokenWeights_.setElement(i, 0);
        }

        mruCount_ = 1;
        int refIdx;

        // Walks from the end so earlier entries receive larger weights. For [A, B, C], C gets 2, B
        // gets 3 and A gets 4, so A ranks first. Titles not in the list stay at 0.
        for (int mruIdx = mruList.size() - 1; mruIdx >= 0; --mruIdx) {
          refLoop : {
                for (refIdx = 0; refIdx < titles_.size(); ++refIdx) {

                    if (StringUtils.compare(
                        mruList.getElement(mruIdx),
                        titles_.getString(refIdx)))
                    {
                        ++mruCount_;
                        tokenWeights_.setElement(refIdx, mruCount_);
                        // Stops at the first matching title; a title repeated in mruList keeps the
                        // weight from its earliest position.
                        break refLoop;
                    }
                }
            }
        }

        for (int i = 0; i < refCount_; ++i) {
            weights_.setElement(i, tokenWeights_.getElement(i));
        }

        sort(0, order_.size());
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the reference count with a nonzero rank.  Used to display
        a count of relevant references.

        @return Count of references with nonzero ranks.
    */
    int getRankedCount() {
        int i;
        for (i = 0; i < refCount_; ++i) {
            // Relies on order_ being sorted by descending weight, so the first zero marks the end
            // of the ranked prefix.
            if (weights_.getElement(order_.getElement(i)) == 0) break;
        }
        return i;
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the title of the <CODE>i'th</CODE> reference.

        @param  i The index of the reference.
        @return The title of that reference.
    */
    String getTitle(int i) {
        // i is a rank position, not a reference index.
        return titles_.getString(order_.getElement(i));
    }

    //------------------------------------------------------------------------
    /**
        Retrieves the preview graph label of the <CODE>i'th</CODE> reference.

        @param  i The index of the reference.
        @return The preview graph label.
    */
    RLabel getPreview(int i) {
        return (RLabel) previews_.getElement(order_.getElement(i));
    }

    //------------------------------------------------------------------------
    /**
        Inserts the <CODE>i'th</CODE> reference into the current document.

        @param  i The index of the reference to insert into the document.
    */
    void doInsert(int i) {
        int refIdx = order_.getElement(i);

        ++mruCount_;
        tokenWeights_.setElement(refIdx, mruCount_);

        LineCollection content = (LineCollection) contents_.getElement(refIdx);
        // "false" leaves the content owned by this engine, so destroying the exchange keeps it
        // available for later inserts.
        Exchange xc = new Exchange(content, false);

        Document doc = MainWindowManager.getDocument();
        doc.currentProblem().doInsert(xc);

        xc.destroy();

    }

    //------------------------------------------------------------------------
    /**
        Sorts the ranking array via recursive merge sort.

        @param p The start of the sample.
        @param r One-past-the-end of the sample.
    */
    private void sort(int p, int r) {
        int n = r - p;
        if (n < 2) return;

        // Sorts the half-open range [p, r). Both halves are fully sorted before merging, so
        // sortBuffer_ can be shared across the recursion.
        int q = (p + r) / 2;
        sort(p, q);
        sort(q, r);

        int ai = p;
        int bi = q;
        int ci;
        int d;

        for (ci = p; ci < r;) {
            if (ai >= q) {
            //  Case 1: Array A is finished.
            //      Place element of B under C and advance both B and C.
                d = 1;
            } else if (bi >= r) {
            //  Case 2: Array B is finished.
            //      Place element of A under C and advance both A and C.
                d = -1;
            } else {
            //  Case 3: Arrays A and B are both unfinished.
            //      Compare element of B with element of A.
            //      Higher weights rank higher.
            //      Use second factor for equal weights.
                d = weights_.getElement(order_.getElement(bi)) -
                    weights_.getElement(order_.getElement(ai));
                // Title comparison breaks ties. getTitle() reads order_, which is not yet changed
                // within [p, r) until the copy back below.
                if (d == 0) d = StringUtils.rank(getTitle(ai), getTitle(bi));
            }

            // Ties take the element from A, so equal elements keep their order. Weights 100 (A)
            // and 90 (B) give d = -10 and A goes first.
            if (d <= 0) {
            //  Case A:
            //      Element of A belongs under C.
            //      Copy A element under C.
                sortBuffer_.setElement(ci++, order_.getElement(ai));
                ++ai;
            } else {
            //  Case B:
            //      Element of B belongs under C.
            //      Copy B element under C.
                sortBuffer_.setElement(ci++, order_.getElement(bi));
                ++bi;
            }
        }

        // Writes the merged range back over the same positions of order_.
        for (int i = p; i < r; ++i) {
            order_.setElement(i, sortBuffer_.getElement(i));
        }
    }

    //------------------------------------------------------------------------
    /**
        Search for a specified phrase across all external reference
        titles and contents, and weight title matches heavily over
        matches within the reference contents.

        @param phrase A search phrase to match against words within the
            titles and contents.
    */
    private void search(String phrase) {
        // Results from earlier searches are discarded; each search starts with every weight at
        // zero.
        searchTokenCount_ = 0;

        int n;
        for (n = 0; n < refCount_; ++n) {
            weights_.setElement(n, 0);
        }

        //  Append extra whitespace character to ensure there is
        //  some whitespace at the end for the loop.

        phrase = phrase + " ";

        StringWriter word = null;
        StringWriter prevWord = null;

        int c;
        int code;

        // Every character at or below 0x20 separates words. prevWord holds one finished word back,
        // so "sub" and "sqr" can change it before it is searched.
        for (n = 0; n < phrase.length(); ++n) {
            c = StringUtils.getChar(phrase, n);

            if (c > 0x20) {
                //  Non-whitespace character found.
                //  Append character to end of current word.
                if (word == null) {
                    word = StringWriter.getPlatformInstance();
                }

                word.appendChar(c);
            } else {
                //  Whitespace character found.

                //  Skip over all consecutive whitespace, not just the
                //  first one.
                while (n < (phrase.length() - 1)
                    && StringUtils.getChar(phrase, n + 1) <= 0x20)
                {
                    ++n;
                }

                //  Process word if one exists:
                if (word != null) {
                    //  Interpret character combination in dictionary:
                    int idx = dictionary_.lookup(word.getString());

                    if (idx >= 0) {
                        //  Handle special characters such as subscript
                        //  and square:

                        code = codes_.getElement(idx);

                        switch (code) {
                        // "x sub 1" becomes the single token "x_1". The continue keeps word open,
                        // so the next characters append to it.
                        case (int)('_'):
                            //  Handle subscript:
                            //      Store word as var_ and keep appending
                            //      the following word to it.

                            word.destroy();
                            if (prevWord != null) {
                                word = prevWord;
                                prevWord = null;
                            } else {
                                word = StringWriter.getPlatformInstance();
                            }

                            word.appendChar((int)('_'));
                            continue;

                        // "x sqr" searches "x^2]" in place of "x". With no previous word, "sqr" is
                        // dropped.
                        case (int)('^'):
                            //  Handle square:
                            //      Attach "^2" to previous word.

                            if (prevWord != null) {
                                prevWord.appendChar((int)('^'));
                                prevWord.append("2]");
                                searchToken(prevWord);
                                prevWord = null;
                            }

                            word.destroy();
                            word = null;
                            break;

                        // "delta x" becomes one token made of the delta character followed by "x".
                        // The continue keeps the word open.
                        case (int)(0x2206):
                            //  Handle special case delta:
                            //  Delta does not couple with the previous
                            //  word; it prefixes the following word.

                            searchToken(prevWord);
                            prevWord = null;

                            word.destroy();
                            word = StringWriter.getPlatformInstance();
                            word.appendChar(code);
                            continue;

                        default:
                            //  Translate long Greek code to character token:

                            word.destroy();
                            word = StringWriter.getPlatformInstance();
                            word.appendChar(code);
                            break;
                        }
                    }

                    // Searches the word held back and holds the current one in its place.
                    searchToken(prevWord);

                    prevWord = word;
                    word = null;
                }
            }
        }

        // Flushes the held word, then any word left open by "sub" or "delta" at the end of the
        // phrase. An empty phrase searches nothing and leaves all weights at zero.
        searchToken(prevWord);
        searchToken(word);
    }

    //------------------------------------------------------------------------
    /**
        Weights the references by how well they match a single token and
        combines the result with the weights of earlier tokens.  See
        "search()" for additional information.

        @param token The string to match.
    */
    private void searchToken(StringWriter token) {
        // Takes ownership of the token and destroys it once its text is read.
        if (token == null) return;

        String cookedToken = token.getString();
        token.destroy();

        int n;
        for (n = 0; n < refCount_; ++n) {
            tokenWeights_.setElement(n, 0);
        }

        int refIndex = 0;
        int m;
        LineEnumerator e;
        LineCollection content;

        for (n = 0; n < refCount_; ++n) {
            m = StringUtils.firstIndexOfStringIgnoreCase(titles_.getString(n),
                cookedToken);

            // A match near the start of a title scores higher; the score drops by one per
            // character of offset.
            if (m >= 0) {
                addWeight(refIndex,
                    WEIGHT_GAINED_FOR_APPEARING_IN_TITLE -
                        (WEIGHT_LOST_FOR_OFFSET_IN_TITLE * m));
            }

            content = (LineCollection) contents_.getElement(n);
            e = content.getLineEnumerator();

            while (e.hasMoreLines()) {
                e.gotoNextLine();
                m = StringUtils.firstIndexOfStringIgnoreCase(e.getLineText(),
                    cookedToken);

                if (m < 0) continue;

                // Only lines of type 0 and type 2 add weight; matches on other line types are
                // ignored.
                switch (e.getLineType()) {
                case 0:
                    addWeight(refIndex, WEIGHT_GAINED_FOR_APPEARING_IN_EQUATION);
                    break;
                case 2:
                    addWeight(refIndex, WEIGHT_GAINED_FOR_APPEARING_IN_TABLE);
                    break;
                }
            }

            e.destroy();
            ++refIndex;
        }

        // The first token sets the weights. Each later token keeps only references matched by
        // every token so far and adds its score. A reference whose total is not positive counts as
        // unmatched.
        if (searchTokenCount_++ == 0) {
            for (n = 0; n < refCount_; ++n) {
                weights_.setElement(n, tokenWeights_.getElement(n));
            }
        } else {
            int userWeight, tokenWeight;

            for (n = 0; n < refCount_; ++n) {
                userWeight = weights_.getElement(n);
                tokenWeight = tokenWeights_.getElement(n);

                if (userWeight > 0 && tokenWeight > 0) {
                    weights_.setElement(n, userWeight + tokenWeight);
                } else {
                    weights_.setElement(n, 0);
                }
            }
        }
    }

    private void addWeight(int refIndex, int weight) {
        tokenWeights_.setElement(refIndex,
            tokenWeights_.getElement(refIndex) + weight);
    }
}
