/*
 * Checks the tables and rules behind the popup, near-border flicks and typo candidates, on a
 * service that is created but never started on a field. ResourceParserActivity is built only for
 * what it does to its static keyMaps and accentedKeyMaps, which PopUpView and
 * determineMoreFrequentCharacter then read. That is why each test that uses them builds it first.
 * CandidateWord is tested alone, with no service.
 */
package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** The popup maps, the popup's slots, the frequency swap and the flick's typo candidates. */
@RunWith(RobolectricTestRunner.class)
public class PopupRulesTest {

    private final SoftKeyboard keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();

    @Test
    public void resourceParserReadsEachKeysEightStringsBehindAPlaceholder() {
        new ResourceParserActivity(keyboard.getResources(), keyboard);
        // "/sp" holds nine entries, the first "X" and the second ".".
        List<String> space = ResourceParserActivity.keyMaps.get("/sp");
        assertEquals(9, space.size());
        assertEquals("X", space.get(0));
        assertEquals(".", space.get(1));
        assertEquals("0.1270", ResourceParserActivity.keyMaps.get("-- e").get(1));
        assertEquals("á", ResourceParserActivity.accentedKeyMaps.get("a").get(2));
    }

    @Test
    public void popupPutsTheMapsEntriesInTheirSlots() {
        new ResourceParserActivity(keyboard.getResources(), keyboard);
        new PopUpView(keyboard);
        // The suggestion word, accent flags and search string are set by hand because they are
        // statics that loadpopupValues reads.
        SoftKeyboard.suggestionWord.setLength(0);
        SoftKeyboard.isAccentOn = false;
        LatinKeyboardView.accentPressed = false;
        LatinKeyboardView.popupSearchString = "$";
        PopUpView.loadpopupValues();
        // For "$" the slots are: 0 holds "$", 1 "£", 2 "€" and 5 "₿".
        assertEquals("$", PopUpView.keyData[0]);
        assertEquals("€", PopUpView.keyData[2]);
        assertEquals("£", PopUpView.keyData[1]);
        assertEquals("₿", PopUpView.keyData[5]);
    }

    @Test
    public void nearABorderTheMoreFrequentLetterWins() throws Exception {
        new ResourceParserActivity(keyboard.getResources(), keyboard);
        // A private static method, so invoke gets a null receiver. The arguments are the flicked
        // letter, the neighbouring letter and the same string "t" each time.
        Method pick = SoftKeyboard.class.getDeclaredMethod("determineMoreFrequentCharacter", int.class, int.class, String.class);
        pick.setAccessible(true);
        assertEquals((int) 'e', pick.invoke(null, (int) 'z', (int) 'e', "t"));
        // The case of the flicked letter is kept: 'Z' against 'e' gives 'E'.
        assertEquals((int) 'E', pick.invoke(null, (int) 'Z', (int) 'e', "t"));
        assertEquals((int) 'e', pick.invoke(null, (int) 'e', (int) 'a', "t"));
        // close weights, or a missing one, keep the flicked letter
        assertEquals((int) 'n', pick.invoke(null, (int) 'n', (int) 's', "t"));
        // '1' has no letter weight, so it is kept.
        assertEquals((int) '1', pick.invoke(null, (int) '1', (int) 'e', "t"));
    }

    @Test
    public void candidateWordSpellsTheNeighbouringLetters() {
        CandidateWord word = new CandidateWord();
        word.init();
        // Each add gives a typed letter, one neighbour and 0.1. The other pairs are -1.
        word.add((int) 't', (int) 'g', 0.1, -1, -1.0, -1, -1.0, -1, -1.0);
        word.add((int) 'e', (int) 'o', 0.1, -1, -1.0, -1, -1.0, -1, -1.0);
        assertEquals("te", word.typedWord());
        List<String> candidates = word.candidateWordList();
        assertTrue(candidates.toString(), candidates.contains("to") || candidates.contains("ge"));
    }
}
