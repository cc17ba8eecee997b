package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.drarelin.DrareLinWatch.R;
import com.drarelin.DrareLinWatch.Start;
import com.drarelin.DrareLinWatch.flickey.tutorial.practice_edittext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing on the practice screen's field, through touches on the keys. */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {

    private KeyboardHost host;

    private String type(String gestures) throws Exception {
        if (host == null) {
            practice_edittext practice = Robolectric.setupActivity(practice_edittext.class);
            EditText field = practice.findViewById(R.id.editTextPlainTextInput);
            host = new KeyboardHost(field);
        }
        for (String gesture : gestures.trim().split("\\s+")) {
            Start.replay(host, gesture);
        }
        return host.field.getText().toString();
    }

    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    @Test
    public void keyboardShowsNineLabelledSlotsInThePickedTheme() throws Exception {
        setting("pickTheme", "2");
        type("e:0");
        assertEquals(2, SoftKeyboard.keyTheme);
        for (android.inputmethodservice.Keyboard.Key key : host.ime.mInputView.getKeyboard().getKeys()) {
            assertTrue(key.icon instanceof FancyLabelDraw);
            assertEquals(9, ((LatinKeyboard.LatinKey) key).fancyLabel.toString().split(",", -1).length);
        }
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
        assertEquals("SaAa", type("del:2 e:1 e:1"));
        assertEquals("SaAaAA", type("del:4 e:1 e:1"));
    }

    @Test
    public void modeKeyCyclesLettersSymbolsEmojiAndBack() throws Exception {
        assertEquals("S$51", type("e:0 mode:0 e:0 t:0 t:7"));
        assertTrue(host.ime.mInputView.getKeyboard() == SoftKeyboard.mSymbolsKeyboard);
        assertEquals("S$51\uD83D\uDE04", type("mode:0 e:0"));
        assertEquals("S$51\uD83D\uDE04s", type("mode:0 e:0"));
    }

    @Test
    public void backspaceDeletesACharacterAWordAndRepeatsWhileHeld() throws Exception {
        assertEquals("Sa", type("e:0 e:1 e:1 del:0"));
        assertEquals("Sa ", type("space:0 e:0 e:1 del:1"));
        assertEquals("", type("del:0:hold"));
    }

    @Test
    public void spaceDoubleSpaceAndPunctuation() throws Exception {
        assertEquals("Sa. ", type("e:0 e:1 space:0 space:0"));
        assertEquals("Sa. S, ", type("e:0 space:1"));
    }

    @Test
    public void soundOnClicksOnEveryKey() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("sound_on", true).commit();
        type("e:0");
        java.lang.reflect.Field pool = com.drarelin.DrareLinWatch.util.SoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(org.robolectric.Shadows.shadowOf((android.media.SoundPool) pool.get(null)).wasResourcePlayed(R.raw.keystroke));
    }
}
