/*
 * Types gesture strings on the practice field and checks the word bar, autocorrect, the dictionary
 * and its dialog, holds on keys and emoji, accents, the second language and the system spell
 * checker. type creates a host on first use, so settings written before the first type take effect
 * at start. Setting host to null makes the next type start a new keyboard, with its statics reset
 * by KeyboardHost. types reads the private suggestionType list, which holds one type for each word
 * in suggestionsList.
 */
package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.drarelin.DrareLinWatch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Suggestions, autocorrect, the dictionary, the popup, accents and the second language. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    private KeyboardHost host;

    private String type(String gestures) throws Exception {
        // The host is created on first use, so a test can write preferences before the keyboard
        // starts.
        if (host == null) {
            host = KeyboardHost.onPracticeScreen();
        }
        return host.type(gestures);
    }

    @SuppressWarnings("unchecked")
    private List<Integer> types() throws Exception {
        java.lang.reflect.Field field = SoftKeyboard.class.getDeclaredField("suggestionType");
        field.setAccessible(true);
        // Returns the keyboard's own list, so clearing it clears the keyboard's state.
        return (List<Integer>) field.get(host.ime);
    }

    private static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void wordBarSuggestsWordsColouredByType() throws Exception {
        // "t:2 e:8 e:4" types "Teh". The typed word comes first with type 0, and the second entry
        // has type 3.
        type("t:2 e:8 e:4");
        assertEquals("Teh", SoftKeyboard.suggestionsList.get(0));
        assertTrue(SoftKeyboard.suggestionsList.contains("The"));
        assertEquals(0, (int) types().get(0));
        assertEquals(3, (int) types().get(1));
        // one type for each word, so later words keep their own colours
        assertEquals(SoftKeyboard.suggestionsList.size(), types().size());
    }

    @Test
    public void autocorrectReplacesTheWordAsItEndsAndUndoBringsItBack() throws Exception {
        // The space ends the word, and "Teh" becomes "The ".
        assertEquals("The ", type("t:2 e:8 e:4 space:0"));
        // the corrected word, once deleted, comes back as it was typed
        assertEquals("Teh ", type("del:1 del:3"));
    }

    @Test
    public void autocorrectOffLeavesTheWord() throws Exception {
        setting("auto_complete", false);
        assertEquals("Teh ", type("t:2 e:8 e:4 space:0"));
    }

    @Test
    public void tappingASuggestionReplacesTheWordAndTappingThePickKeepsIt() throws Exception {
        assertEquals("Her ", type("t:2 e:8 e:4 pick:2"));
        // Clearing host starts a new keyboard, and "pick:1" followed by space keeps the typed
        // word.
        host = null;
        assertEquals("Teh ", type("t:2 e:8 e:4 pick:1 space:0"));
        // with the dictionary off the picked word replaces the typed one too
        host = null;
        setting("dictionary", false);
        assertEquals("Her ", type("t:2 e:8 e:4 pick:2"));
    }

    @Test
    public void tappingTheUnknownWordOffersToAddItAndYesAddsIt() throws Exception {
        // Picking the typed word, which is not in the dictionary, opens DictionaryAlert. After
        // yes, another add of "Teh" returns false.
        type("t:2 e:8 e:4 pick:0");
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DictionaryAlert.class.getName(), alert.getComponent().getClassName());
        DictionaryAlert dialog = Robolectric.buildActivity(DictionaryAlert.class, alert).setup().get();
        dialog.findViewById(R.id.alert_button_yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(host.ime.addToFKDict("Teh"));

        // turned while the word is being added, the dialog hands the typed word back once
        SoftKeyboard.suggestionWord.setLength(0);
        ActivityController<DictionaryAlert> turned = Robolectric.buildActivity(DictionaryAlert.class, alert).setup();
        turned.get().findViewById(R.id.alert_button_yes).performClick();
        turned.recreate();
        ShadowLooper.idleMainLooper();
        turned.get().findViewById(R.id.alert_button_no).performClick();
        turned.pause().stop().destroy();
        // After the dialog is recreated, no is pressed and the dialog is destroyed, suggestionWord
        // holds the intent's "suggestionword" extra.
        assertEquals(alert.getStringExtra("suggestionword"), SoftKeyboard.suggestionWord.toString());
    }

    @Test
    public void holdingAKeyOffersCompletionsAroundIt() throws Exception {
        // A hold on the last key completes "Te" to "Test ".
        assertEquals("Test ", type("t:2 e:8 e:0:hold:1"));
    }

    @Test
    public void holdingAnEmojiOffersItsRelatives() throws Exception {
        // 😄 holds 😀 above it; ❤, whose code is below the emoji ranges, holds 💚 to its left
        assertEquals("\uD83D\uDE00 ", type("mode:0 mode:0 e:0:hold:2"));
        // The host carries over, so the text builds on the first emoji.
        assertEquals("\uD83D\uDE00 \uD83D\uDC9A ", type("i:0:hold:1"));
    }

    @Test
    public void accentKeyOffersTheLastLettersAccentedForms() throws Exception {
        // After "Tea", the accent key's hold replaces the last letter with "á".
        assertEquals("Teá", type("t:2 e:8 e:1 mode:8:hold:1"));
    }

    @Test
    public void nextLanguageCodeSwitchesToTheSecondLanguage() throws Exception {
        // Both locales are written before the lazy start, so the keyboard loads them as its two
        // languages.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("locale0", "en_US").putString("locale1", "de_DE").commit();
        type("e:0 mode:1");
        assertEquals(1, SoftKeyboard.curLanguage);
        assertEquals("de_DE", SoftKeyboard.Languages[SoftKeyboard.curLanguage].toString());
        // German words are offered from its own list
        type("space:0 e:7 e:1 e:5");
        assertTrue(SoftKeyboard.suggestionsList.contains("danke"));
        // A second "mode:1" switches back to language 0.
        type("mode:1");
        assertEquals(0, SoftKeyboard.curLanguage);
    }

    @Test
    public void systemSpellCheckerSettingTurnsItselfOffWithoutOne() throws Exception {
        setting("default_dic", true);
        type("t:2 e:8 e:4");
        // The read defaults to true, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("default_dic", true));
        // a checker's answer for a typo gets one type for each word, as the keyboard's own does
        SoftKeyboard.suggestionsList.clear();
        types().clear();
        // suggestionsList is seeded with " teh", the same word passed to the call, so the two
        // lists can only stay the same length if the handler adds one type for each word it adds.
        SoftKeyboard.suggestionsList.add(" teh");
        host.ime.handleGetSuggestions(new android.view.textservice.SuggestionsInfo(
                android.view.textservice.SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, new String[] {"the", "then", "they"}), 0, " teh", "en_US");
        assertEquals(SoftKeyboard.suggestionsList.size(), types().size());
        assertEquals(3, (int) types().get(1));
    }
}
