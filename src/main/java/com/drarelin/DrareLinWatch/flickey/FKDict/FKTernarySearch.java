/*
 * Stores a dictionary of words and phrases in a ternary search tree built from four parallel int
 * arrays, and uses it for lookup, prefix completion and spelling suggestions. insert builds the
 * tree node by node, search and getNode walk it, and getCompletions walks everything below a
 * prefix node to collect the best-ranked words. getSuggestions combines these steps: it splits off
 * any preceding phrase, gathers completions of the whole text and of the last word, adds one- and
 * two-edit corrections from edits2, restores the typed capitalisation, then trims and sorts the
 * result. The completion and edit caches are static fields, so every instance reads and writes the
 * same state. edits2 reuses that state when each call's word extends the previous call's word by
 * one character.
 */
package com.drarelin.DrareLinWatch.flickey.FKDict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Ternary search tree stored in parallel int arrays.
 * <p>
 * Each data[] entry packs one node: bit 31 (0x80000000) set means it is the last character of a word,
 * bits 30-16 store the word's frequency and the low 16 bits store the character
 * (character = data[index] & 0xFFFF).
 * <p>
 * Pointers middle, left and right are indexes into the same arrays; 0 means no node.
 */

public class FKTernarySearch {
    private static final boolean log = false;
    /**
     * Last character of the prefix given to getCompletions, or '0' for an empty prefix. FKtraverse
     * reads it to decide whether to cross spaces and whether low-frequency words may be listed;
     * being static, one value serves every instance.
     */
    private static char lastChar;
    /**
     * One-edit candidates kept between edits2 calls, including prefix-only matches (type 1), so
     * that the next typed character can extend them.
     */
    private static ArrayList<FKSuggestion> lastEditsWords1;
    /**
     * Two-edit candidates kept between edits2 calls; each newly typed character extends them.
     */
    private static ArrayList<FKSuggestion> lastEditsWords2;
    /**
     * Word passed to the previous edits2 call; the caches above are reused only when the new word
     * is this one plus one character.
     */
    private static String lastEditsWord;
    /**
     * Prefix of the previous getCompletions call; with lastCompList it makes a repeated call
     * return the very same list object.
     */
    private static String lastWord = "";
    /**
     * Result list of the previous getCompletions call; callers that change its entries change what
     * the next identical call returns.
     */
    private static ArrayList<FKSuggestion> lastCompList;
    // characters tried by the edit searches
    char[] TSTcharset;
    /**
     * Locale for the lower- and upper-case conversions in search, getCompletions and
     * getSuggestions.
     */
    Locale locale;
    /**
     * Collects the words listed by traverse; toString and completionsStr replace it on each call.
     */
    private ArrayList<String> al;
    /**
     * Lowest-probability entry of the suggestion chain FKtraverse builds; following the higher
     * links from it visits the collected suggestions in ascending probability.
     */
    private FKSuggestion lowest;
    /**
     * Frequency char of the last word match, '0' after a miss or a prefix-only match.
     */
    private char retFrequency;
    /**
     * The first freqWordsSize (15) words passed to insert, in call order and repeats included,
     * with their frequency chars; getFreqWords reads them.
     */
    private int freqWordsSize = 15;
    private int freqWordsIndex = 0;
    private String freqWords[] = new String[freqWordsSize];
    private char freqWordsFreq[] = new char[freqWordsSize];
    /**
     * Limit for the lists built by getCompletions and getSuggestions and for the pruning in
     * FKtraverse; see setMaxCompletions.
     */
    private int maxSuggestions = 5;
    /**
     * Because slot 0 is never used, this is also the index of the newest node, and getProbability
     * divides by it.
     */
    private int size = 0; // nodes in use
    /**
     * Length of each array; stays 0 when the constructor got a size below 1 or ran out of memory.
     */
    int maxSize = 0;
    /**
     * Node i is data[i] with child links left[i], middle[i] and right[i]: left and right lead to
     * siblings with a smaller or larger character at the same position, middle to the next
     * character of words through node i.
     */
    private int[] data;
    private int[] right;
    private int[] middle;
    private int[] left;
    /**
     * Index of the first node, 0 while the tree is empty.
     */
    private int root;
    boolean latin;

    /**
     * Constructor for a tst
     *
     * @param maxSize maximum number of nodes that can be stored
     */
    public FKTernarySearch(int maxSize) {
        // A size below 1 leaves the arrays null and maxSize 0, so inserts add nothing and clear
        // returns at once.
        if (maxSize < 1)
            return;

        // If an allocation fails the error is swallowed and maxSize stays 0, so newTSTNode refuses
        // every node.
        try {
            data = new int[maxSize];
            right = new int[maxSize];
            middle = new int[maxSize];
            left = new int[maxSize];
            this.maxSize = maxSize;
        } catch (OutOfMemoryError oome) {
        }
        root = 0;
        latin = false;
    }

    /**
     * Hands out slots from 1 upward and keeps 0 as the null link, so capacity is maxSize - 1
     * nodes. Example: with maxSize 4 the nodes get 1, 2 and 3, and the fourth request returns 0.
     */
    private int newTSTNode(char chr, char frequency) {
        if (size >= maxSize - 1)
            return 0;
        size++;
        data[size] = setCharAndFreq(chr, frequency);
        return size;
    }

    private void setRetFrequency(char freq) {
        this.retFrequency = freq;
    }

    /**
     * Returns the frequency value of the last search resulting in
     * a successful "match".
     */
    public char retSearchFrequency() {
        return retFrequency;
    }

    /**
     * Returns true if the structure is empty.
     */
    public boolean isEmpty() {
        // Counts nodes, not words: delete never lowers size, so deleting every word still leaves
        // this false.
        return size == 0;
    }

    /**
     * Clear the TST using the maxSize specified for the {@link #FKTernarySearch(int)} constructor.
     */
    public void clear() {
        // Zeroes all four arrays; the frequent-word list kept by insert is not reset.
        if (maxSize < 1)
            return;

        for (int i = 0; i < maxSize; i++) {
            data[i] = 0;
            right[i] = 0;
            middle[i] = 0;
            left[i] = 0;
        }

        root = 0;
        size = 0;
    }

    /**
     * Current number of nodes in the ternary search tree.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the maximum number of nodes that can be stored in the ternary search tree
     */
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Adds a word to the tree
     * <p/>
     * If the word already exists, the frequency for that word is set to the given frequency
     *
     * @param word      the word to be added, ignored if null or empty
     * @param frequency the frequency for the word
     */
    public void insert(String word, char frequency) {
        if ((word == null) || (word.length() < 1))
            return;
        else if (freqWordsIndex < freqWordsSize) {
            // The first freqWordsSize calls that carry a word fill the frequent-word list, in call
            // order.
            freqWords[freqWordsIndex] = word;
            freqWordsFreq[freqWordsIndex] = frequency;
            freqWordsIndex++;
        }
        // root takes the result, which is the existing root index, or the new node's index on the
        // first insert.
        root = insert(root, word.toCharArray(), 0, frequency);
    }

    public void insert16(String word, char frequency) {
        insert(word, frequency);
    }

    /**
     * Inserts key from charIndex on below node p and returns p, or the new node's index when p was
     * 0. Left and right keep charIndex and move to siblings; a match moves to the middle child
     * with the next character. The node for the last character gets the given frequency and the
     * end flag, so re-inserting a word overwrites its frequency.
     */
    public int insert(int p, char[] key, int charIndex, char frequency) {
        try {
            if (p == 0) {
                p = newTSTNode(key[charIndex], frequency);
                if (p == 0) return 0; // the arrays are full
            }

            if (key[charIndex] < getWordChar(data[p])) {
                left[p] = insert(left[p], key, charIndex, frequency);
            } else if (key[charIndex] > getWordChar(data[p])) {
                right[p] = insert(right[p], key, charIndex, frequency);
            } else {
                charIndex++;

                if (charIndex < key.length) {
                    middle[p] = insert(middle[p], key, charIndex, frequency);
                } else {
                    data[p] = setCharAndFreq(getWordChar(data[p]), frequency);
                    data[p] = setIsEnd(data[p], true);
                }
            }

            // A node that ends no word keeps the smallest frequency of all insertions that visit
            // it, sibling comparisons included. Example: inserting 'tea' with 'M' and then 'ten'
            // with 'F' leaves the 't' and 'e' nodes at 'F' while the 'a' node keeps 'M'.
            if (!isEnd(data[p])) {
                if (frequency < getWordFreq(data[p])) {
                    data[p] = setCharAndFreq(getWordChar(data[p]), frequency);
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index past the arrays, makes this call return 0 instead of
            // p.
            p = 0;
        }
        return p;
    }

    /**
     * Clears the end flag of s when s is stored; does nothing when it is absent.
     */
    public void delete(String s) {
        delete(root, s.toCharArray(), 0);
    }

    private void delete(int currentNode, char[] key, int charIndex) {
        if (currentNode == 0) {
            return;
        }

        if (key[charIndex] < getWordChar(data[currentNode])) {
            delete(left[currentNode], key, charIndex);
        } else if (key[charIndex] > getWordChar(data[currentNode])) {
            delete(right[currentNode], key, charIndex);
        } else {
            // Only the end flag is cleared. The nodes stay in place, so the string still matches
            // as a prefix of longer words, and size, the last node in use, stays.
            if (isEnd(data[currentNode]) && charIndex == key.length - 1) {
                data[currentNode] = setIsEnd(data[currentNode], false);
            } else {
                charIndex++;
                if (charIndex < key.length) {
                    delete(middle[currentNode], key, charIndex);
                }
            }
        }
    }

    /**
     * Searches for a word.
     * <p>Use {@link #retSearchFrequency()} to retrieve the associated frequency char.
     * @return 0 = no match, 1 = word is a prefix for another word, 2 = is word, 3 = word is a prefix AND an independent word;
     * 4 is added when found with the other first-letter case, 8 when the frequency char is '>'
     */
    public int search(String word) {
        if ((word == null) || (word.length() < 1) || root == 0) {
            return 0;
        }

        // 0 = no match, 1 = is prefix, 2 = is word, 3 = is word and is prefix
        retFrequency = '0';
        // First try the word exactly as typed.
        int retVal = search(root, word.toCharArray(), 0);

        // also check one other word case
        if (retVal < 2 && Character.isUpperCase(word.charAt(0))) {
            // A capitalised word that is not a full match is retried in lower case. A word hit
            // there returns the lower-case result plus 4, and plus 8 for frequency '>'; a
            // lower-case prefix hit counts only when the exact search found nothing, giving 5.
            // Otherwise the exact result is returned.
            int retVal2 = search(root, word.toLowerCase(locale).toCharArray(), 0);

            if (retVal2 > 1 && retFrequency == '>') retVal2 |= 8; // "is end"
            if (retVal2 > 1) return (retVal2 | 4); // "is proper case"
            else if (retVal2 > 0 && retVal == 0) return retVal2 | 4; // "is proper case"

        } else if (word.length() > 2 && retVal < 2 && Character.isLowerCase(word.charAt(0))) {
            // FK: if simple lower case was not a hit, try "Upper" case too
            word = word.substring(0, 1).toUpperCase() + word.substring(1);
            // Words of three or more letters starting lower case are retried with the first letter
            // upper-cased by the default locale, under the same result rules. Example: with only
            // 'Paris' stored, search("paris") misses, 'Paris' gives 2, and 6 is returned.
            int retVal2 = search(root, word.toCharArray(), 0);

            if (retVal2 > 1 && retFrequency == '>') retVal2 |= 8; // "is end"
            if (retVal2 > 1) return (retVal2 | 4); // "is proper case"
            else if (retVal2 > 0 && retVal == 0) return retVal2 | 4; // "is proper case"

        } else if (retVal > 1 && retFrequency == '>') retVal |= 8; // "is end"

        return retVal;
    }

    /**
     * Like search(String) but without the other-case retries, so 'paris' does not match a stored
     * 'Paris'. It returns 2 or 3 for a word, or 10 or 11 when that word's frequency is '>'.
     */
    private int searchForSpecificCase(String word) {

        if ((word == null) || (word.length() < 1) || root == 0) {
            return 0;
        }

        // 0 = no match, 1 = is prefix, 2 = is word, 3 = is word and is prefix
        retFrequency = '0';
        int retVal = search(root, word.toCharArray(), 0);

        if (retVal > 1 && retFrequency == '>') retVal |= 8; // "is end"

        return retVal;
    }

    /**
     * Left or right on a smaller or larger char without consuming it, middle on a match. At the
     * last char it returns 3 if the node ends a word and has continuations, 2 if it ends a word
     * only, and 1 if it ends no word; it returns 0 when a link runs out.
     */
    private int search(int p, char[] word, int charIndex) {
        if (p == 0) {
            setRetFrequency('0');
            return 0; // not found
        }

        if (word[charIndex] < getWordChar(data[p])) {
            return search(left[p], word, charIndex);
        } else if (word[charIndex] > getWordChar(data[p])) {
            return search(right[p], word, charIndex);
        } else {
            // return 0 = no match, 1 = is prefix, 2 = is word, 3 = is word and is prefix
            if (isEnd(data[p]) && charIndex == word.length - 1) {
                setRetFrequency(getWordFreq(data[p]));
                if (middle[p] != 0)
                    return 3;
                else
                    return 2;
            } else if (charIndex == word.length - 1) {
                setRetFrequency('0');
                return 1; // match
            }

            return search(middle[p], word, charIndex + 1);
        }
    }

    /**
     * Returns the index of the node holding the last char of prefix, or 0 if not found.
     *
     * @param prefix
     * @return
     */

    public int getNode(String prefix) {
        if ((prefix == null) || (prefix.length() < 1) || root == 0)
            return 0;

        return getNode(root, prefix.toCharArray(), 0);
    }

    /**
     * Same descent as search, but it returns the node index: both branches at the last char return
     * p, so a whole word and a bare prefix are treated alike. The node's middle child starts every
     * continuation.
     */
    private int getNode(int p, char[] word, int charIndex) {
        if (p == 0)
            return 0; // String not found

        if (word[charIndex] < getWordChar(data[p])) {
            return getNode(left[p], word, charIndex);
        } else if (word[charIndex] > getWordChar(data[p])) {
            return getNode(right[p], word, charIndex);
        } else // follow equal
        {
            if (isEnd(data[p]) && charIndex == word.length - 1) {
                return p;
            } else if (charIndex == word.length - 1) {
                return p;
            }

            return getNode(middle[p], word, charIndex + 1);
        }
    }

    /**
     * Convert elements of ternary tree into an ArrayList for testing.
     */
    @Override
    public String toString() {
        // Lists every stored word in character-code order, for example 'tea', 'ten', 'to'.
        al = new ArrayList<String>();
        traverse(root, "");

        return "\nTernary Search Tree : " + al;
    }

    /**
     * Lists all words that continue the given prefix.
     */
    public String completionsStr(String str) {
        // Returns "[]" when the prefix is unknown or nothing follows it. Each listed word includes
        // str, and str alone is not listed even when it is a word.
        al = new ArrayList<String>();
        int prefixPtr = getNode(str);
        if (prefixPtr == 0 || middle[prefixPtr] == 0)
            return "" + al;
        traverse(middle[prefixPtr], str);
        return "" + al;
    }

    /**
     * Recursive method to find all leaves; characters
     * are placed in a String.
     * <p/>
     * FK: push ArrayList with all words in the ternary tree (to test convert TST back into an ArrayList of words).
     * Uses depth-first search to traverse the TST.
     */
    private void traverse(int p, String str) {
        // In-order walk: left subtree, then this node with its middle subtree, then right subtree,
        // which yields the words sorted by char code.
        if (p != 0) {
            traverse(left[p], str);                         // all words with lesser chars go farther left
            String tempStr = str + getWordChar(data[p]);    // chain of chars in this node
            if (isEnd(data[p])) {
                al.add(tempStr);                            // completed word, so output
            }
            traverse(middle[p], tempStr);                   // all words with middle chars go center
            // Drop this node's char so that right siblings continue from the same prefix str.
            tempStr = tempStr.substring(0, tempStr.length() - 1);
            traverse(right[p], tempStr);                    // all words with greater chars go farther right
        }
    }


    /**
     * set limit for getCompletions() and getSuggestions() lists
     */
    public void setMaxCompletions(int maxCompletions) {
        maxSuggestions = maxCompletions;
    }

    /**
     * get a list of word suggestions based on prefix input
     */
    public ArrayList<FKSuggestion> getCompletions(String str) {
        // A repeat of the previous prefix returns the cached list object itself, even if other
        // calls changed its entries; the cache is static and shared by all instances.
        if ((lastWord != null) && (lastWord.equals(str)) && (lastCompList != null)) {
            return lastCompList;
        } else {

            ArrayList<FKSuggestion> al = new ArrayList<FKSuggestion>();
            int prefixPtr = getNode(str);

            // When the exact prefix is missing and contains upper case, the lower-case prefix is
            // looked up instead; the completions still start with str as typed.
            if (prefixPtr == 0 && str.length() > 0 && !str.toLowerCase().contentEquals(str)) {
                prefixPtr = getNode(str.toLowerCase(locale));
            } else if (prefixPtr == 0 && str.length() > 4) {
                int ind = str.indexOf("n't ");
                if (ind > 0) prefixPtr = getNode(str.substring(ind));
            }

            if (str.length() > 0) {
                // FKtraverse reads this static char, so it must be set before the walk.
                lastChar = str.charAt(str.length() - 1);
            } else lastChar = '0';

            // Start a fresh suggestion chain for this walk.
            lowest = null;

            if (prefixPtr == 0 || middle[prefixPtr] == 0) {
                // return -- "not found" == success here as well
            } else {
                // The walk starts below the prefix node, so the prefix itself is never listed.
                FKtraverse(middle[prefixPtr], str, al);
            }
            lastWord = str;
            lastCompList = al;
            return al;
        }
    }

    /**
     * Depth-first walk that adds the string of each word-ending node to al and links it into the
     * lowest/higher chain in probability order, evicting the weakest entry whenever al exceeds
     * maxSuggestions. Branches whose text has three or more chars are always walked; shorter ones
     * only under the condition below.
     */
    private void FKtraverse(int p, String accum, ArrayList<FKSuggestion> al) {

        if (p != 0) {
            // For text of at most two chars, a branch is skipped when the list is full, this node
            // ends no word, and the probability of the node's stored frequency does not beat the
            // lowest kept suggestion.
            if (accum.length() > 2)
                FKtraverse(left[p], accum, al);
            else if (isEnd(data[p]) || al.size() < maxSuggestions || lowest == null || lowest != null && getProbability(getWordFreq(data[p]), size) > lowest.getsuggestionProbability())
                FKtraverse(left[p], accum, al); // short prefix: only go on while a better suggestion is possible

            char splitchar = getWordChar(data[p]);
            String tempStr = accum + splitchar;

            if (isEnd(data[p])) {
                FKSuggestion suggestion = new FKSuggestion();
                suggestion.mSuggestionString = tempStr; // push completed word into AL
                suggestion.setsuggestionType(2); // word
                char suffixFrequency = getWordFreq(data[p]);

                // Probability is (frequency - 64) / size; for example 'C' with 1000 nodes gives
                // 0.003.
                suggestion.setsuggestionProbability(getProbability(suffixFrequency, size));

                // Words with a frequency below 'A' are listed only after a prefix ending in '>',
                // as getSuggestions requests for the entries after 'word>'.
                if (suffixFrequency >= 'A' || lastChar == '>') {
                    al.add(suggestion);

                    // keep a linked list ordered by probability (shorter word first if prob same)

                    if (al.size() == 1) {
                        // The first entry starts the chain.
                        lowest = suggestion;
                    } else if (al.size() > 1 && lowest != null) {
                        FKSuggestion curr = lowest;
                        // Walk up from lowest past every entry the new one outranks, meaning a
                        // higher probability, or an equal probability with a shorter string.
                        while (curr.higher != null && (suggestion.getsuggestionProbability() > curr.higher.getsuggestionProbability() || (suggestion.getsuggestionProbability() == curr.higher.getsuggestionProbability() && suggestion.getsuggestionString().length() < curr.higher.getsuggestionString().length()))) {
                            curr = curr.higher;
                        }
                        // Insert after curr. Only a new entry whose probability is below lowest's
                        // takes the else branch, and it becomes the new lowest.
                        if (suggestion.getsuggestionProbability() >= curr.getsuggestionProbability()) {
                            suggestion.higher = curr.higher;
                            suggestion.lower = curr;
                            curr.higher = suggestion;

                            if (curr == lowest) lowest.lower = null;

                        } else {
                            lowest.lower = suggestion;
                            suggestion.higher = lowest;
                            lowest = suggestion;
                            suggestion.lower = null;
                        }
                    }

                    // One entry too many: unlink lowest, remove it from al by its string, and make
                    // its higher neighbour the new lowest. Example: with maxSuggestions 5, the
                    // sixth word found evicts the weakest, which may be that word itself.
                    if (al.size() > maxSuggestions && lowest != null) {
                        if (lowest.higher != null) lowest.higher.lower = null;

                        // lowestPrev is "lowest->higher" with AL updated
                        FKSuggestion lowestPrev = null;
                        for (int i = 0; i < al.size(); i++) {
                            if (al.get(i).mSuggestionString.equals(lowest.mSuggestionString)) {
                                lowestPrev = al.get(i).higher;
                                al.remove(i);
                            }
                        }
                        if (lowestPrev != null)
                            lowest = lowestPrev;

                        if (lowest != null) lowest.lower = null;
                    }
                }
            }

            // middle pass
            if (splitchar != ' ' || lastChar == ' ') {
                if (tempStr.length() > 2)
                    FKtraverse(middle[p], tempStr, al);
                else if (isEnd(data[p]) || al.size() < maxSuggestions || lowest == null || lowest != null && getProbability(getWordFreq(data[p]), size) > lowest.getsuggestionProbability())
                    FKtraverse(middle[p], tempStr, al); // short prefix: only go on while a better suggestion is possible
            }

            // Right siblings share accum, so drop this node's char first.
            tempStr = tempStr.substring(0, tempStr.length() - 1);
            if (tempStr.length() > 2)
                FKtraverse(right[p], tempStr, al);
            else if (isEnd(data[p]) || al.size() < maxSuggestions || lowest == null || lowest != null && getProbability(getWordFreq(data[p]), size) > lowest.getsuggestionProbability())
                FKtraverse(right[p], tempStr, al); // short prefix: only go on while a better suggestion is possible
        }
    }

    /**
     * List suggestions, highest to lowest, separated by spaces.  (up to same number as .setMaxCompletions();)
     */
    public String suggestionsToString(String str) {
        // Sorts the list getCompletions returns, which is also its cached list, into descending
        // probability before joining; every word is followed by a space.
        StringBuilder tempSuggestions = new StringBuilder();
        ArrayList<FKSuggestion> al = getCompletions(str);

        Comparator<FKSuggestion> comparator = new Comparator<FKSuggestion>() {
            @Override
            public int compare(FKSuggestion o1, FKSuggestion o2) {
                // Higher probability sorts first; Collections.sort is stable, so ties keep their
                // order.
                if (o1.getsuggestionProbability() < o2.getsuggestionProbability()) return 1; // rev order
                else if (o1.getsuggestionProbability() == o2.getsuggestionProbability()) return 0;
                return -1;
            }
        };

        Collections.sort(al, comparator); // probability, descending order

        if (al == null || al.size() < 1) return "";
        for (int i = 0; i < al.size(); i++) {
            tempSuggestions.append(al.get(i).mSuggestionString + " ");
        }

        return tempSuggestions.toString();
    }

    // FK: 'consolidate' removes dup suggestions from al[]
    private void trimSuggestions(ArrayList<FKSuggestion> al, int size, double currentLowestProbability) {
        // FK: trim AL to size if above size
        if (al == null || size < 1) return;
        // Works on al in place. First, for lists of three or more, each later entry whose string
        // matches an earlier one is removed, and the earlier entry keeps the higher probability.
        // Then, while al is longer than size, entries scanned from the end at or below the
        // threshold are removed, and the threshold is recomputed as the list minimum after each
        // removal. The parameter size shadows the node-count field.
        int i;
        String mPhrase = "";
        Double mProb;
        // consolidate
        if (al.size() > 2) {
            for (i = (al.size() - 1); i > 0; i--) {
                mPhrase = al.get(i).getsuggestionString();
                mProb = al.get(i).getsuggestionProbability();
                for (int j = i - 1; j >= 0; j--) {
                    if ((al.get(j) == null) || (mPhrase == null) || (al.get(j).getsuggestionString() == null))
                        continue;
                    else if (mPhrase.contentEquals(al.get(j).getsuggestionString())) {
                        if (mProb > al.get(j).getsuggestionProbability()) {
                            al.get(j).setsuggestionProbability(mProb);
                        }
                        if (i < al.size())
                            al.remove(i);
                        break;
                    }
                }
            }
        }

        // trim size
        int currSize = al.size();

        if (currSize > size) {
            for (int i2 = 0; i2 < currSize - size; i2++) {
                for (int i3 = al.size() - 1; i3 >= 0; i3--) {
                    // AL gets smaller too
                    if (i3 >= al.size())
                        continue;
                    // Example: probabilities 0.3, 0.1, 0.2, 0.1 with size 2 and threshold 0.1 lose
                    // the last 0.1, then the second entry, leaving 0.3 and 0.2.
                    if (al.size() > size && al.get(i3).getsuggestionProbability() <= currentLowestProbability) {
                        al.remove(i3);

                        // Recompute the minimum over the remaining entries.
                        currentLowestProbability = 127;
                        for (int j = 0; j < al.size(); j++) {
                            if (al.get(j).getsuggestionProbability() < currentLowestProbability)
                                currentLowestProbability = al.get(j).getsuggestionProbability();
                        }
                    }
                }
            }
        }
    }

    /**
     * FK: dig one char deeper in the TST and look for words near the one given as param
     * suggestions for a single char
     */

    private ArrayList<FKSuggestion> edits1(String word, String preChars) {
        // Builds a fresh static lastEditsWords1 holding every one-edit variant of word that
        // searchWordAndPhrase finds as a word or a prefix. Deletions need more than three chars
        // and transpositions more than two. Replacements and insertions need TSTcharset, and
        // insertions go only between existing chars, never at either end. Replacements keep the
        // full probability; the other edits get 0.75 of it.
        int i, k;
        char c;
        lastEditsWords1 = new ArrayList<FKSuggestion>();
        int iSearchRet;
        int wordLength = word.length();
        String tmpWord;

        if (wordLength > 3) {
            for (i = 0; i < wordLength; i++) {  // deletion
                tmpWord = word.substring(0, i) + word.substring(i + 1);
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);
                if (iSearchRet > 0) {
                    FKSuggestion suggestion = new FKSuggestion();
                    suggestion.setsuggestionType(iSearchRet);
                    suggestion.setsuggestionString(tmpWord);
                    // Example: a deletion that hits a word with frequency 'K' in a 1000-node tree
                    // scores 11 / 1000 * 0.75 = 0.00825.
                    suggestion.setsuggestionProbability(getProbability(retSearchFrequency(), size) * .75d);
                    lastEditsWords1.add(suggestion);
                }
            }

        }

        if (wordLength > 2) {
            for (i = 0; i < wordLength - 1; i++) {  // transposition
                tmpWord = word.substring(0, i) + word.substring(i + 1, i + 2) + word.substring(i, i + 1) + word.substring(i + 2);
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);
                if (iSearchRet > 0) {
                    FKSuggestion suggestion = new FKSuggestion();
                    suggestion.setsuggestionType(iSearchRet);
                    suggestion.setsuggestionString(tmpWord);
                    suggestion.setsuggestionProbability(getProbability(retSearchFrequency(), size) * .75d);
                    lastEditsWords1.add(suggestion);
                }
            }
        }

        if (TSTcharset == null) return lastEditsWords1;

        for (i = 0; i < wordLength; i++) { // replacement
            for (k = 0; k < TSTcharset.length; k++) {
                c = TSTcharset[k];
                tmpWord = word.substring(0, i) + (String.valueOf(c)) + word.substring(i + 1);

                iSearchRet = searchWordAndPhrase(tmpWord, preChars);
                // Trying the original char would find word itself, so that hit is dropped.
                if (iSearchRet > 0 && word.charAt(i) != c) {
                    FKSuggestion suggestion = new FKSuggestion();
                    suggestion.setsuggestionType(iSearchRet);
                    suggestion.setsuggestionString(tmpWord);
                    suggestion.setsuggestionProbability(getProbability(retSearchFrequency(), size));
                    lastEditsWords1.add(suggestion);
                }

            }
        }

        for (i = 1; i < wordLength; i++) { // insertion
            for (k = 0; k < TSTcharset.length; k++) {
                c = TSTcharset[k];
                tmpWord = word.substring(0, i) + (String.valueOf(c)) + word.substring(i);
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);
                if (iSearchRet > 0) {
                    FKSuggestion suggestion = new FKSuggestion();
                    suggestion.setsuggestionType(iSearchRet);
                    suggestion.setsuggestionString(tmpWord);
                    suggestion.setsuggestionProbability(getProbability(retSearchFrequency(), size) * .75d);
                    lastEditsWords1.add(suggestion);
                }
            }
        }

        return lastEditsWords1;
    }

    /**
     * Looks word up after preChars, the text typed before it, when preChars is longer than one
     * char or is a single space; otherwise, or on a phrase miss, it searches word alone. On a
     * phrase word match it returns the phrase result and sets the frequency to 5 above the
     * phrase's, or above the word's own when that is a higher word match, capped at 'Z'. Callers
     * read retSearchFrequency() straight after this call.
     */
    private int searchWordAndPhrase(String word, String preChars)
    {
        int iRetSearch1, iRetSearch2;
        if (word == null) {
            return 0;
        } else if (preChars != null && preChars.length() > 0
                && (preChars.length() != 1 || preChars.charAt(0) == ' ')) {
            iRetSearch1 = search(preChars + word);
        } else
            iRetSearch1 = 0;

        if ((iRetSearch1 & 2) > 0) {
            int f1;

            f1 = retSearchFrequency();
            iRetSearch2 = search(word);
            int f2 = retSearchFrequency();

            // boost the frequency of a word found after the phrase, capped at 'Z'
            if ((iRetSearch2 & 2) > 0 && f2 > f1) {
                // Example: phrase 'M' and word 'K' give 'R'; a phrase at 'X' gives 'Z', because
                // 'X' + 5 is past 'Z'.
                char f3 = (char) (f2 + 5);
                setRetFrequency(f3 > 'Z' ? 'Z' : f3);
            } else {
                char f3 = (char) (f1 + 5);
                setRetFrequency(f3 > 'Z' ? 'Z' : f3);
            }

            return iRetSearch1;
        } else {
            return search(word);
        }
    }

    /**
     * FK: dig two chars deeper in the TST and look for words near the one given as param
     * suggestions for two-char edits
     */
    private ArrayList<FKSuggestion> edits2(String str, String preChars, ArrayList<FKSuggestion> al, int maxCount) {
        // Two-edit suggestions for str. Old results are reused when str is the previous call's
        // word plus one char; otherwise the method starts from a fresh edits1 of str without its
        // last char. Cached edits are extended by the new char and kept only if still found, and
        // one-edit words pick up further variants from TSTcharset. Word hits (type above 1) from
        // both caches are appended to al, which is then trimmed to maxCount.
        if (str == null || str.length() < 2 || maxCount < 1)
            return al;

        if (al == null)
            al = new ArrayList<FKSuggestion>();

        String lastChar = str.substring(str.length() - 1);

        // Weights for two-edit results; strings under three chars use much lower ones, 0.30 and
        // 0.10.
        double factor2 = .67;
        double factor3 = .50d;

        // shorter distance words
        if (str.length() < 3) {
            factor2 = .30;
            factor3 = .10;
        }

        // only search for "Words+charAtEnd" if last edit is different
        if (lastEditsWord == null ||
                ((str.length() - 1) != lastEditsWord.length()) ||
                !lastEditsWord.equals(str.substring(0, str.length() - 1))) {

            // Rebuild happens when str does not extend the previous word by one char, for example
            // 'tha' after 'ta' or on a first call. edits1 then covers 'th', and old two-edit
            // results are dropped.
            if (lastEditsWords1 == null) lastEditsWords1 = new ArrayList<FKSuggestion>();
            lastEditsWords1.clear();
            // Edits1 only rebuilds when last edit different
            lastEditsWords1 = edits1(str.substring(0, str.length() - 1), preChars);
            if (lastEditsWords2 != null) lastEditsWords2.clear();
        }
        // Remember str so the next call can extend these caches.
        lastEditsWord = str;
        int iSearchRet;

        // lastEditsWord2 + one char
        if (lastEditsWords2 != null) {
            // Each two-edit candidate gets the new char appended: a match stores the longer string
            // at factor3, a miss removes it. Walking backwards keeps the indexes valid while
            // removing.
            for (int i = lastEditsWords2.size() - 1; i >= 0; i--) {

                String tmpWord = lastEditsWords2.get(i).getsuggestionString() + lastChar;
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);
                if (iSearchRet > 0) {
                    lastEditsWords2.get(i).setsuggestionString(tmpWord);
                    lastEditsWords2.get(i).setsuggestionType(iSearchRet);
                    double value = getProbability(retSearchFrequency(), size) * factor3;
                    lastEditsWords2.get(i).setsuggestionProbability(value);
                } else lastEditsWords2.remove(i);
            }
        }

        if (lastEditsWords1 != null && lastEditsWords1.size() > 0) {
            if (lastEditsWords2 == null) {
                lastEditsWords2 = new ArrayList<FKSuggestion>();
            }

            int i;

            // Prefix + lastChar
            for (i = lastEditsWords1.size() - 1; i >= 0; i--) { // each word in edits1 list

                // The one-edit string without the new char becomes a two-edit candidate at factor2
                // of its old probability. A copy is stored so that the original can still be
                // extended below.
                FKSuggestion tempSuffixWord = new FKSuggestion();
                tempSuffixWord.setsuggestionString(lastEditsWords1.get(i).getsuggestionString());
                tempSuffixWord.setsuggestionProbability(lastEditsWords1.get(i).getsuggestionProbability());
                tempSuffixWord.setsuggestionType(lastEditsWords1.get(i).getsuggestionType());

                String prefixStr = tempSuffixWord.getsuggestionString();
                tempSuffixWord.setsuggestionProbability(lastEditsWords1.get(i).getsuggestionProbability() * factor2);
                lastEditsWords2.add(tempSuffixWord);

                // For each charset char c, try prefix+c, where c stands in for the typed last char
                // (at factor2), and prefix+c+last char, an extra insertion (at factor3); neither
                // may equal str itself.
                for (int j = 0; j < TSTcharset.length; j++) {
                    FKSuggestion tempFKSuggestion2 = new FKSuggestion();
                    tempFKSuggestion2.setsuggestionString(prefixStr + TSTcharset[j]);
                    iSearchRet = searchWordAndPhrase(tempFKSuggestion2.getsuggestionString(), preChars);
                    if (iSearchRet > 0) {
                        // if not already there
                        if (lastChar.charAt(0) != TSTcharset[j] && !str.contentEquals(tempFKSuggestion2.getsuggestionString())) {
                            tempFKSuggestion2.setsuggestionType(iSearchRet);
                            tempFKSuggestion2.setsuggestionProbability(getProbability(retSearchFrequency(), size) * factor2);
                            lastEditsWords2.add(tempFKSuggestion2);
                        }
                    }

                    FKSuggestion tempFKSuggestion3 = new FKSuggestion();
                    tempFKSuggestion3.setsuggestionString(prefixStr + TSTcharset[j] + lastChar);
                    iSearchRet = searchWordAndPhrase(tempFKSuggestion3.getsuggestionString(), preChars);
                    if (iSearchRet > 0 && !str.contentEquals(tempFKSuggestion3.getsuggestionString())) {
                        tempFKSuggestion3.setsuggestionType(iSearchRet);
                        tempFKSuggestion3.setsuggestionProbability(getProbability(retSearchFrequency(), size) * factor3);
                        lastEditsWords2.add(tempFKSuggestion3);
                    }
                }

                // Also try the typed char placed before the candidate's last char, at factor3.
                // Example: candidate 'tha' with typed 'e' tries 'thea'.
                if (prefixStr.length() > 1) {
                    String suffix = prefixStr.substring(prefixStr.length() - 1);
                    FKSuggestion tempFKSuggestion2b = new FKSuggestion();
                    tempFKSuggestion2b.setsuggestionString(prefixStr.substring(0, prefixStr.length() - 1) + lastChar + suffix);
                    iSearchRet = searchWordAndPhrase(tempFKSuggestion2b.getsuggestionString(), preChars);
                    if (iSearchRet > 0 && !str.contentEquals(tempFKSuggestion2b.getsuggestionString())) {
                        tempFKSuggestion2b.setsuggestionType(iSearchRet);
                        tempFKSuggestion2b.setsuggestionProbability(getProbability(retSearchFrequency(), size) * factor3);
                        lastEditsWords2.add(tempFKSuggestion2b);
                    }
                }

                // Finally the one-edit candidate itself is extended by the typed char at 0.75; a
                // miss removes it from the cache.
                String tmpWord = prefixStr + lastChar;
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);

                if (iSearchRet > 0) {
                    lastEditsWords1.get(i).setsuggestionString(tmpWord);
                    lastEditsWords1.get(i).setsuggestionType(iSearchRet);
                    double value = getProbability(retSearchFrequency(), size) * .75d;
                    lastEditsWords1.get(i).setsuggestionProbability(value);
                } else lastEditsWords1.remove(i);
            }

            // New one-edit candidates: str with its last char replaced by each charset char.
            for (int j = 0; j < TSTcharset.length; j++) {
                String tmpWord = str.substring(0, str.length() - 1) + TSTcharset[j];
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);

                // if not already there
                if (iSearchRet > 0 && lastChar.charAt(0) != TSTcharset[j] && !str.contentEquals(tmpWord)) {
                    FKSuggestion tempFKSuggestion = new FKSuggestion();
                    tempFKSuggestion.setsuggestionString(tmpWord);
                    tempFKSuggestion.setsuggestionType(iSearchRet);
                    tempFKSuggestion.setsuggestionProbability(getProbability(retSearchFrequency(), size) * 0.75d);
                    lastEditsWords1.add(tempFKSuggestion);
                }
            }

            // swap the last two chars
            if (str.length() > 1) {
                // Then str with its last two chars swapped; for example 'teh' gives 'the'.
                String tmpWord = str.substring(0, str.length() - 2) + lastChar + str.substring(str.length() - 2, str.length() - 1);
                iSearchRet = searchWordAndPhrase(tmpWord, preChars);
                if (iSearchRet > 0 && !str.contentEquals(tmpWord)) {
                    FKSuggestion tempFKSuggestion = new FKSuggestion();
                    tempFKSuggestion.setsuggestionType(iSearchRet);
                    tempFKSuggestion.setsuggestionString(tmpWord);
                    tempFKSuggestion.setsuggestionProbability(getProbability(retSearchFrequency(), size) * .75d);
                    lastEditsWords1.add(tempFKSuggestion);
                }
            }
        }

        // Only word matches are returned, and prefix-only entries stay cached for later calls. al
        // receives the cached objects themselves rather than copies, so later changes to them also
        // change the caches.
        for (int i = 0; i < lastEditsWords1.size(); i++) // load
        {
            if (lastEditsWords1.get(i).getsuggestionType() > 1)
                al.add(lastEditsWords1.get(i));
        }

        if (lastEditsWords2 != null) {
            for (int i = 0; i < lastEditsWords2.size(); i++) // load
            {
                if (lastEditsWords2.get(i).getsuggestionType() > 1)
                    al.add(lastEditsWords2.get(i));
            }
        }

        // trimSuggestions starts from the current minimum probability.
        double currentLowestProbability = Double.MAX_VALUE;
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i).getsuggestionProbability() < currentLowestProbability)
                currentLowestProbability = al.get(i).getsuggestionProbability();
        }

        trimSuggestions(al, maxCount, currentLowestProbability);

        return al;
    }

    /**
     * FK: add all one-edit words
     */
    private ArrayList<FKSuggestion> edits(String str, ArrayList<FKSuggestion> al, int maxCount) {
        // Appends one-edit corrections of str that match with their exact case and have a
        // frequency of at least 'A', each scored at 0.75 of its probability. It tries deletions
        // (over three chars), transpositions (over two), then replacements and insertions from
        // TSTcharset. A hit is added only if it beats the lowest probability so far or al is
        // shorter than maxCount, and al is trimmed after every word match.
        int strlen = str.length();

        ArrayList<String> mSuggestions;

        mSuggestions = new ArrayList<String>();
        if (al == null) return null;
        // Starting minimum; each added hit below it lowers it.
        double lowestFreq = 127;
        for (int i = 0; i < al.size(); i++) {
            if (al.get(i).getsuggestionProbability() < lowestFreq)
                lowestFreq = al.get(i).getsuggestionProbability();
        }

        if (strlen > 3) {
            for (int i = 0; i < strlen; i++) {  // delete

                String tempStr = str.substring(0, i) + str.substring(i + 1);

                mSuggestions.add(tempStr);
                if (searchForSpecificCase(tempStr) > 1) {
                    char suffixFrequency = retSearchFrequency();
                    double geometricProbability = getProbability(suffixFrequency, size) * .75d;

                    if (suffixFrequency >= 'A' && (geometricProbability > lowestFreq || al.size() < maxCount)) {
                        FKSuggestion tempFKSuggestion = new FKSuggestion();
                        tempFKSuggestion.setsuggestionString(tempStr);
                        tempFKSuggestion.setsuggestionProbability(geometricProbability);
                        al.add(tempFKSuggestion);

                        if (geometricProbability < lowestFreq)
                            lowestFreq = geometricProbability;
                    }

                    // cleanup (if too big)
                    trimSuggestions(al, maxCount, lowestFreq);
                }
            }
        }

        if (strlen > 2) {
            for (int i = 0; i < strlen - 1; i++) {  // transposition

                String tempStr = i == 0 ? str.substring(i + 1, i + 2) + str.substring(i, i + 1) + str.substring(i + 2)
                        : str.substring(0, i) + str.substring(i + 1, i + 2) + str.substring(i, i + 1) + str.substring(i + 2);
                mSuggestions.add(tempStr);
                if (searchForSpecificCase(tempStr) > 1) {
                    char suffixFrequency = retSearchFrequency();
                    double geometricProbability = getProbability(suffixFrequency, size) * .75d;

                    if (suffixFrequency >= 'A' && (geometricProbability > lowestFreq || al.size() < maxCount)) {
                        FKSuggestion tempFKSuggestion = new FKSuggestion();
                        tempFKSuggestion.setsuggestionString(tempStr);
                        tempFKSuggestion.setsuggestionProbability(geometricProbability);
                        al.add(tempFKSuggestion);

                        if (geometricProbability < lowestFreq)
                            lowestFreq = geometricProbability;
                    }

                    // cleanup (if too big)
                    trimSuggestions(al, maxCount, lowestFreq);
                }
            }
        }

        // FK: replacement with current alpha char set
        for (int i = 0; i < strlen; i++) {
            for (int k = 0; k < TSTcharset.length; k++) {
                char c = TSTcharset[k];
                String tempStr = str.substring(0, i) + (String.valueOf(c)) + str.substring(i + 1);

                mSuggestions.add(tempStr);
                if (c != str.charAt(i) && searchForSpecificCase(tempStr) > 1) {
                    char suffixFrequency = retSearchFrequency();
                    double geometricProbability = getProbability(suffixFrequency, size) * .75d;

                    if (suffixFrequency >= 'A' && (geometricProbability > lowestFreq || al.size() < maxCount)) {
                        FKSuggestion tempFKSuggestion = new FKSuggestion();
                        tempFKSuggestion.setsuggestionString(tempStr);
                        tempFKSuggestion.setsuggestionProbability(geometricProbability);
                        al.add(tempFKSuggestion);

                        if (geometricProbability < lowestFreq)
                            lowestFreq = geometricProbability;
                    }

                    // cleanup (if too big)
                    trimSuggestions(al, maxCount, lowestFreq);
                }
            }
        }

        // FK: Insertions
        for (int i = 0; i <= strlen; i++) {
            for (int k = 0; k < TSTcharset.length; k++) {
                char c = TSTcharset[k];
                String tempStr = str.substring(0, i) + (String.valueOf(c)) + str.substring(i);

                mSuggestions.add(tempStr);
                // Insertions before each existing char are searched; the candidate with a char
                // after the last one is built but not searched.
                if (i < strlen && searchForSpecificCase(tempStr) > 1) {
                    char suffixFrequency = retSearchFrequency();
                    double geometricProbability = getProbability(suffixFrequency, size) * .75d;

                    if (suffixFrequency >= 'A' && (geometricProbability > lowestFreq || al.size() < maxCount)) {
                        FKSuggestion tempFKSuggestion = new FKSuggestion();
                        tempFKSuggestion.setsuggestionString(tempStr);
                        tempFKSuggestion.setsuggestionProbability(geometricProbability);
                        al.add(tempFKSuggestion);

                        if (geometricProbability < lowestFreq)
                            lowestFreq = geometricProbability;
                    }

                    // cleanup (if too big)
                    trimSuggestions(al, maxCount, lowestFreq);
                }
            }
        }

        return al;
    }

    /**
     * Moves entries of alNew into al. A phrase entry is cut to the text after its last space and
     * given 1.5 times its probability; for example 'new york' at 0.01 becomes 'york' at 0.015. A
     * string ending in a space is not cut but is still scaled. The alNew objects are changed in
     * place, and strings al already holds are not added again.
     */
    private ArrayList<FKSuggestion> addSuggestionsToAL(ArrayList<FKSuggestion> al, ArrayList<FKSuggestion> alNew) {
        for (int i = 0; i < alNew.size(); i++) {
            FKSuggestion tempFKSuggestion = alNew.get(i);
            String tempString = tempFKSuggestion.getsuggestionString();
            int v = tempString.lastIndexOf(' ');
            if (tempString.length() > v + 1) {
                tempFKSuggestion.setsuggestionString(tempString.substring(v + 1));
                tempString = tempString.substring(v + 1);
            }
            if (v >= 0)
                tempFKSuggestion.setsuggestionProbability(tempFKSuggestion.getsuggestionProbability() * 1.5d);
            boolean found = false;
            for (int j = 0; j < al.size(); j++) {
                if (tempString.contentEquals(al.get(j).getsuggestionString())) {
                    if (al.get(j).getsuggestionProbability() > tempFKSuggestion.getsuggestionProbability())
                        tempFKSuggestion.setsuggestionProbability(al.get(j).getsuggestionProbability());
                    found = true;
                }
            }
            if (!found) al.add(tempFKSuggestion);
        }
        return al;
    }

    /**
     * Main method for suggest/correct suggestions.
     */
    public ArrayList<FKSuggestion> getSuggestions(String origString) {
        // Returns null for null or empty input and whenever no suggestion survives, never an empty
        // list.
        if ((origString == null) || (origString.length() < 1))
            return null;
        int i;
        int j;
        String phrase;
        String currentString;
        ArrayList<FKSuggestion> al = new ArrayList<FKSuggestion>();
        ArrayList<FKSuggestion> origCompletions;
        ArrayList<FKSuggestion> wordCompletions;

        // look for preceding phrase to improve probability
        int v = origString.lastIndexOf(' ');
        // Split at the last space: currentString is the word being typed and phrase is the text
        // before it, with its trailing space. For example 'new yo' gives 'new ' and 'yo'; a lone
        // leading space gives an empty phrase.
        if (v >= 0) {
            currentString = origString.substring(v + 1);
            if (v > 0)
                phrase = origString.substring(0, v + 1);
            else phrase = "";
        } else {
            phrase = "";
            currentString = origString;
        }

        // Values of 10 or more mean currentString is a word with frequency '>', which marks
        // entries 'word>next' for the words that follow it. Each follower is looked up alone and
        // kept at twice its probability if it is a word, otherwise removed.
        if (search(currentString) >= 10) {
            // word ends a phrase entry: start with the words that follow it
            al = getCompletions(currentString + '>');
            if (al.size() > 0) {
                for (i = 0; i < al.size(); i++) {
                    String tempStr = al.get(i).getsuggestionString();
                    if (tempStr.indexOf(">") < tempStr.length()) {
                        tempStr = tempStr.substring(tempStr.indexOf(">") + 1, tempStr.length());
                        if (search(tempStr) > 1) {
                            al.get(i).setsuggestionString(tempStr);
                            al.get(i).setsuggestionProbability(getProbability(retSearchFrequency(), size) * 2d);
                        } else {
                            // Step back so the entry that moved into this slot is checked next.
                            al.remove(i);
                            i--;
                        }
                    }
                }
            }
        }

        // start with primary search space (alternate word completions)
        origCompletions = getCompletions(origString);

        //// word in context logic ///////
        int sindex = origString.lastIndexOf(' ');
        // With a space in the input, the completions of the whole text come first. When there are
        // fewer than maxSuggestions, al1 merges them with the completions of the current word
        // alone and, if the input ends in a space, with frequent words.
        if (sindex >= 0) {
            String currentWord = origString.substring(sindex + 1);
            // use secondary search space
            if (origCompletions.size() < maxSuggestions) {
                ArrayList<FKSuggestion> al1 = new ArrayList<FKSuggestion>();

                // found more words (with phrase)
                if (origCompletions.size() > 0) al1 = addSuggestionsToAL(al1, origCompletions);

                // word, based on single word context
                wordCompletions = getCompletions(currentWord);
                if (wordCompletions.size() > 0) al1 = addSuggestionsToAL(al1, wordCompletions);

                // frequent words (for inter-word completion)
                if (al1.size() < maxSuggestions && sindex == origString.length() - 1) {
                    ArrayList<FKSuggestion> wordCompletionsTmp;
                    wordCompletionsTmp = getFreqWords(maxSuggestions - al1.size());
                    if (wordCompletionsTmp.size() > 0) origCompletions = addSuggestionsToAL(al1, wordCompletionsTmp);
                    else origCompletions = al1;
                } else origCompletions = al1;
            }

            // keep only the last word of each completion
            for (i = 0; i < origCompletions.size(); i++) {
                String tempStr = origCompletions.get(i).getsuggestionString();
                int v2 = tempStr.lastIndexOf(' ');
                // Entries ending in a space are dropped. The rest keep their last word at 1.5
                // times the probability, in a new suggestion, so cached completions stay as found.
                if (tempStr.length() > v2 + 1) {
                    // Example: 'new york' at 0.01 that passed through addSuggestionsToAL is
                    // already 'york' at 0.015 and is added at 0.0225; taken directly, it is added
                    // at 0.015.
                    FKSuggestion tempFKSuggestion = new FKSuggestion();
                    tempFKSuggestion.setsuggestionString(tempStr.substring(v2 + 1));
                    tempFKSuggestion.setsuggestionProbability(origCompletions.get(i).getsuggestionProbability() * 1.5d);
                    al.add(tempFKSuggestion);
                }
            }

            // From here on only the last word is corrected, with phrase as context.
            origString = currentWord;
        } else {
            // Without a space, the completions are taken as they are.
            for (i = 0; i < origCompletions.size(); i++) {
                al.add(origCompletions.get(i));
            }
        }

        // Single-char input gets no edit suggestions; edits2 adds corrections weighted by the
        // phrase.
        if (origString.length() > 1)
            al = edits2(origString, phrase, al, maxSuggestions);

        StringBuilder tmpString;

        // CAPITALIZE CASE HERE
        if (origString.length() > 0 && Character.isUpperCase(origString.charAt(0)) && (al != null && al.size() > 0)) {
            // A typed word that starts upper case turns each suggestion all caps when the whole
            // word is upper case, and otherwise capitalises the first letter of each
            // space-separated word; for example 'Teh' gives 'The' and 'TEH' gives 'THE'. These
            // setters change objects the static caches may also hold.
            for (j = 0; j < al.size(); j++) {
                tmpString = new StringBuilder(al.get(j).getsuggestionString());
                if (origString.toUpperCase().equals(origString))
                    al.get(j).setsuggestionString(tmpString.toString().toUpperCase(locale)); // ALL CAPS
                else al.get(j).setsuggestionString(WordUtils.capitalize(tmpString.toString()));
            }
        }

        // Trim to maxSuggestions, starting from the current minimum.
        double currentLowestProbability = Double.MAX_VALUE;

        for (i = 0; i < al.size(); i++) {
            if (al.get(i).getsuggestionProbability() < currentLowestProbability) {
                currentLowestProbability = al.get(i).getsuggestionProbability();
            }
        }
        trimSuggestions(al, maxSuggestions, currentLowestProbability);

        // sort:
        Comparator<FKSuggestion> comparator = new Comparator<FKSuggestion>() {
            @Override
            public int compare(FKSuggestion o1, FKSuggestion o2) {
                if (o1.getsuggestionProbability() < o2.getsuggestionProbability()) return 1; // rev order
                else if (o1.getsuggestionProbability() == o2.getsuggestionProbability()) return 0;
                return -1;
            }
        };

        // Highest probability first.
        Collections.sort(al, comparator);

        if (al == null || al.size() < 1) return null;
        return al;
    }

    /**
     * The stored list holds the first freqWordsSize (15) words passed to insert, so which words
     * come back depends only on insertion order, not on their frequencies.
     */
    public ArrayList<FKSuggestion> getFreqWords(int numSuggestions) {

        if (freqWordsSize <= 0) return null;
        // At most the freqWordsIndex words stored so far are returned, each with twice its probability.
        if (numSuggestions > freqWordsIndex) numSuggestions = freqWordsIndex;
        ArrayList<FKSuggestion> al = new ArrayList<FKSuggestion>();

        for (int i = 0; i < numSuggestions; i++) {
            al.add(new FKSuggestion());
            al.get(i).setsuggestionString(freqWords[i]);
            al.get(i).setsuggestionProbability(getProbability(freqWordsFreq[i], size) * 2d);
        }
        return al;
    }


    /**
     * Maps frequency chars 'A'..'Z' to 1..26 and divides by the node count, so the same word
     * scores lower in a bigger tree; chars below 'A', including '0' and '>', give 0. Example: 'Z'
     * in a 500-node tree gives 0.052.
     */
    private double getProbability(char geometricRank, double nodeCount) {
        if (geometricRank >= 'A')
            return ((geometricRank - 64d) / nodeCount);
        else return 0d;
    }

    // low 16 bits
    private char getWordChar(int s) {
        return (char) (s & 0xFFFF);
    }

    // bits 30-16
    private char getWordFreq(int s) {
        // The mask drops the end flag, so the sign of s does not matter.
        return ((char) ((s & 0x7FFF0000) >> 16));
    }

    // bit 31
    private boolean isEnd(int s) {
        return (s & 0x80000000) != 0;
    }

    private int setCharAndFreq(char chr, char frequency) {
        // The frequency is cut to 15 bits and the end flag comes back cleared, so callers set it
        // afterwards.
        return chr | (frequency & 0x7FFF) << 16;
    }

    private int setIsEnd(int s, boolean isEnd) {
        if (isEnd) return s |= 0x80000000;
        else return s &= 0x7FFFFFFF;
    }
}
