/*
 * Builds a five-word tree with a Latin charset and the US locale, then checks FKTernarySearch's
 * lookups. The search result is read as bit flags: bit 0 is set when the string is a prefix of a
 * longer word, and bit 1 when it is a stored word.
 */
package com.drarelin.DrareLinWatch.flickey.FKDict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The dictionary's tree: search, completions and suggestions for typos, on a small word list. */
public class TernarySearchTest {

    private static FKTernarySearch words() {
        FKTernarySearch tree = new FKTernarySearch(1000);
        tree.TSTcharset = "etaoinsrhdlucmfywgpbvkxqjz'".toCharArray();
        tree.locale = Locale.US;
        tree.latin = true;
        // The character after each word is its frequency class, which retSearchFrequency returns
        // for the word just found.
        tree.insert("the", 'Z');
        tree.insert("then", 'M');
        tree.insert("they", 'P');
        tree.insert("test", 'C');
        tree.insert("tea", 'B');
        return tree;
    }

    private static List<String> strings(List<FKSuggestion> suggestions) {
        List<String> out = new ArrayList<>();
        for (FKSuggestion s : suggestions) {
            // Trimmed before comparing, so padding around a suggestion string does not affect the
            // checks.
            out.add(s.getsuggestionString().trim());
        }
        return out;
    }

    @Test
    public void searchTellsWordsFromPrefixes() {
        FKTernarySearch tree = words();
        assertEquals(3, tree.search("the") & 3);
        assertEquals('Z', tree.retSearchFrequency());
        assertEquals(1, tree.search("th") & 3);
        assertEquals(2, tree.search("test") & 3);
        assertEquals(0, tree.search("xyz"));
        // Bit 1 is set for "The", so the lookup finds the word despite the capital letter.
        assertTrue((tree.search("The") & 2) != 0);
    }

    @Test
    public void completionsOfAPrefixAreItsLongerWords() {
        List<String> found = strings(words().getCompletions("the"));
        assertEquals(2, found.size());
        assertTrue(found.contains("they") && found.contains("then"));
    }

    @Test
    public void suggestionsMendATypo() {
        assertTrue(strings(words().getSuggestions("teh")).contains("the"));
        assertTrue(strings(words().getSuggestions("tets")).contains("test"));
    }

    @Test
    public void wordsStayWhenAWordIsDeletedOrTheTreeIsFull() {
        FKTernarySearch tree = words();
        tree.delete("they");
        tree.insert("zoo", 'C');
        // After delete, the word bit for "they" is clear, while "tea", which shares its first
        // letter, is still a word.
        assertEquals(0, tree.search("they") & 2);
        assertEquals(2, tree.search("zoo") & 3);
        assertEquals(2, tree.search("tea") & 3);

        // With 4 as the size argument, "the" is stored and "a" is not, and the insert does not
        // throw.
        FKTernarySearch full = new FKTernarySearch(4);
        full.insert("the", 'C');
        full.insert("a", 'C');
        assertEquals(2, full.search("the") & 3);
        assertEquals(0, full.search("a"));
    }
}
