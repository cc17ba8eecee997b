/*
 * These tests drive the keyboard through the practice screen. Each test types gesture strings
 * through a KeyboardHost and checks the text the field ends up holding. The host is built on the
 * first type call and kept for the rest of the test, so each expected string also holds everything
 * typed earlier in that test. Preferences are written before that first call, or the host is set
 * to null so that the next call builds a new one. start binds a new host to a field with a chosen
 * input type and editor action.
 */
package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.flickey.tutorial.practice_edittext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Typing on the practice screen's field, through touches on the keys. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    /**
     * Stays null until the first type or start call, then is shared by every later call in the
     * same test.
     */
    private KeyboardHost host;

    /**
     * Gestures are space-separated tokens naming a key and a slot, with an optional third part as
     * in "del:0:hold". The result is the field's text, which the asserts compare whole.
     */
    private String type(String gestures) throws Exception {
        if (host == null) {
            host = KeyboardHost.onPracticeScreen();
        }
        return host.type(gestures);
    }

    /**
     * Uses commit rather than apply, so the value is written before the next keyboard reads its
     * preferences.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** The colour that the keyboard shows inside its first key, near its top left corner. */
    private int keyColour() {
        // The input view must already be laid out, because createBitmap throws on a zero width or
        // height.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(host.ime.mInputView.getWidth(),
                host.ime.mInputView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        host.ime.mInputView.draw(new android.graphics.Canvas(shot));
        android.inputmethodservice.Keyboard.Key key = host.ime.mInputView.getKeyboard().getKeys().get(0);
        // Samples a tenth of the way in from the key's corner. For a key at (0,0) that is 120 wide
        // and 80 tall, that is pixel (12,8).
        return shot.getPixel(key.x + key.width / 10, key.y + key.height / 10);
    }

    /**
     * Native graphics makes the view draw real pixels into the bitmap, which keyColour depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyboardShowsNineLabelledSlotsInThePickedTheme() throws Exception {
        setting("pickTheme", "2");
        type("e:0");
        assertEquals(2, SoftKeyboard.keyTheme);
        for (android.inputmethodservice.Keyboard.Key key : host.ime.mInputView.getKeyboard().getKeys()) {
            assertTrue(key.icon instanceof FancyLabelDraw);
            // A limit of -1 keeps trailing empty strings, so "a,b,,,,,,," still gives nine parts,
            // not two.
            assertEquals(9, ((LatinKeyboard.LatinKey) key).fancyLabel.toString().split(",", -1).length);
        }
        int wood = keyColour();
        setting("pickTheme", "4");
        // The next type call builds a new host, which starts with theme 4.
        host = null;
        type("e:0");
        assertNotEquals(wood, keyColour());
    }

    @Test
    public void lettersByTapAndFlickInLayoutOne() throws Exception {
        // layout 1, the default, puts s, g and k in the keys' middles, and e, t and i where they were
        assertEquals("Saegtki", type("e:0 e:1 e:8 t:0 t:2 i:0 i:2"));
    }

    @Test
    public void lettersInLayoutTwo() throws Exception {
        setting("keyLayout", "2");
        assertEquals("Etiouhnrd", type("e:0 t:0 i:0 e:2 e:3 e:4 e:5 e:6 e:7"));
    }

    @Test
    public void shiftGivesOneCapitalAndCapsLockGivesMany() throws Exception {
        assertEquals("Sa", type("e:0 e:1"));
        // The backspace key's slot 2 adds no text here and capitalises only the next letter.
        assertEquals("SaAa", type("del:2 e:1 e:1"));
        assertEquals("SaAaAA", type("del:4 e:1 e:1"));
        // A second del:4 releases the caps lock, so both letters come out small.
        assertEquals("SaAaAAaa", type("del:4 e:1 e:1"));
        // the shift timing runs on the wall clock: a second shift within 750 ms locks the caps
        Thread.sleep(800);
        assertEquals("SaAaAAaaAA", type("del:2 del:2 e:1 e:1"));
    }

    @Test
    public void fieldsThatAskForCapitalsGetThem() throws Exception {
        // start swaps in a field whose input type asks for capital characters, so the three
        // letters come out upper case without any shift.
        start(android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, android.view.inputmethod.EditorInfo.IME_ACTION_NONE);
        assertEquals("SAO", type("e:0 e:1 e:2"));
    }

    @Test
    public void modeKeyCyclesLettersSymbolsEmojiAndBack() throws Exception {
        // After mode:0, slot 0 of the e key types "$", and the t key's slots type digits.
        assertEquals("S$51", type("e:0 mode:0 e:0 t:0 t:7"));
        assertTrue(host.ime.mInputView.getKeyboard() == SoftKeyboard.mSymbolsKeyboard);
        // The emoji is a surrogate pair, so it counts as two chars in the Java string.
        assertEquals("S$51\uD83D\uDE04", type("mode:0 e:0"));
        assertEquals("S$51\uD83D\uDE04s", type("mode:0 e:0"));
    }

    @Test
    public void backspaceOnAnEmptyFieldSwitchesToTheNextInputMethod() throws Exception {
        // only a backspace more than a second after the last one offers the switch
        Thread.sleep(1100);
        // The field is still empty, and the sleep puts this backspace more than a second after any
        // earlier one.
        type("del:0");
        assertTrue(host.switchedToNextInputMethod);
    }

    @Test
    public void backspaceDeletesACharacterAWordAndRepeatsWhileHeld() throws Exception {
        // del:0 removes one char: "Saa" becomes "Sa".
        assertEquals("Sa", type("e:0 e:1 e:1 del:0"));
        // del:1 removes the word back to the space: "Sa Sa" becomes "Sa ".
        assertEquals("Sa ", type("space:0 e:0 e:1 del:1"));
        // Holding repeats the delete until the field is empty.
        assertEquals("", type("del:0:hold"));
    }

    @Test
    public void spaceDoubleSpaceAndPunctuation() throws Exception {
        // Two spaces after a word become ". ": "Sa" then two spaces gives "Sa. ".
        assertEquals("Sa. ", type("e:0 e:1 space:0 space:0"));
        assertEquals("Sa. S, ", type("e:0 space:1"));
        // Space slots 2, 7, 5 and 6 give "!", "?", ":" and ";". After "!" and "?" the next letter
        // is capitalised; after ",", ":" and ";" it is not.
        assertEquals("Sa. S, a! A? A: a; a", type("e:1 space:2 e:1 space:7 e:1 space:5 e:1 space:6 e:1"));
    }

    @Test
    public void soundOnClicksOnEveryKey() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sound_on", true).commit();
        type("e:0");
        // mSoundPool is a private static field, so it is read by reflection with get(null). The
        // shadow reports which resources the pool played.
        java.lang.reflect.Field pool = com.drarelin.DrareLinWatch.util.SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(org.robolectric.Shadows.shadowOf((android.media.SoundPool) pool.get(null)).wasResourcePlayed(R.raw.keystroke));
    }

    private KeyboardHost start(int inputFlags, int imeOptions) throws Exception {
        practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
        EditText field = practice.findViewById(R.id.editTextPlainTextInput);
        // TYPE_CLASS_TEXT is always set, and the given flags are ORed onto it.
        field.setInputType(android.text.InputType.TYPE_CLASS_TEXT | inputFlags);
        field.setImeOptions(imeOptions);
        host = new KeyboardHost(field);
        return host;
    }

    @Test
    public void enterTypesANewLineAndSendsInASendField() throws Exception {
        // Space slot 4 acts as enter, and in a field with no action it inserts "\n".
        assertEquals("Sa\n", type("e:0 e:1 space:4"));
        final int[] action = {0};
        start(0, android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        // The listener records the editor action id it receives and consumes the event.
        host.field.setOnEditorActionListener((v, id, event) -> { action[0] = id; return true; });
        type("e:0 space:4");
        assertEquals(android.view.inputmethod.EditorInfo.IME_ACTION_SEND, action[0]);
        // Sending also hides the input view.
        assertTrue(!host.ime.isInputViewShown());
    }

    @Test
    public void returnSlotShowsTheFieldsAction() throws Exception {
        start(0, android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        type("e:0");
        android.inputmethodservice.Keyboard.Key space = host.ime.mInputView.getKeyboard().getKeys().get(4);
        // Label slot 4 of the key at index 4 holds the field's action name, "Go" for
        // IME_ACTION_GO.
        assertEquals("Go", ((LatinKeyboard.LatinKey) space).fancyLabel.toString().split(",")[4]);
    }

    @Test
    public void closeCodeHidesTheKeyboard() throws Exception {
        type("e:0");
        assertTrue(host.ime.isInputViewShown());
        // Slot 2 of the mode key hides the input view.
        type("mode:2");
        assertTrue(!host.ime.isInputViewShown());
    }

    @Test
    public void undoAfterDeleteWord() throws Exception {
        // del:1 with no space before the word removes all of "Saa".
        assertEquals("", type("e:0 e:1 e:1 del:1"));
        // del:3 brings the deleted word back.
        assertEquals("Saa", type("del:3"));
    }
}
