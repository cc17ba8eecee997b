package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.drarelin.DrareLinWatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the key jobs rest on: the key tables, the shift states, the word bounds, the timing. */
@RunWith(RobolectricTestRunner.class)
public class KeyRulesTest {
    private KeyboardHost host;

    @Before
    public void startKeyboard() throws Exception {
        host = KeyboardHost.onPracticeScreen();
    }

    private String type(String gestures) throws Exception {
        return host.type(gestures);
    }

    @Test
    public void keyTablesGiveEachDirectionsCharacter() {
        android.inputmethodservice.Keyboard letters = host.ime.mInputView.getKeyboard();
        assertEquals('s', SoftKeyboard.getCharFromKey('e', 0, letters));
        assertEquals('e', SoftKeyboard.getCharFromKey('e', 8, letters));
        assertEquals('\'', SoftKeyboard.getCharFromKey('i', 8, letters));
        assertEquals(-98, SoftKeyboard.getCharFromKey(-5, 1, letters));
        assertEquals(-97, SoftKeyboard.getCharFromKey(' ', 3, letters));
        assertEquals(-96, SoftKeyboard.getCharFromKey(-2, 8, letters));
        assertEquals('1', SoftKeyboard.getCharFromKey('5', 7, SoftKeyboard.mSymbolsKeyboard));
        assertEquals(0x1F604, SoftKeyboard.getCharFromKey(1, 0, letters));
        // a position outside 0..8 leaves the code as it is
        assertEquals('e', SoftKeyboard.getCharFromKey('e', 9, letters));
    }

    @Test
    public void shiftAndCapsLockMoveBetweenTheLetterKeyboards() throws Exception {
        type("e:0");
        android.inputmethodservice.Keyboard plain = host.ime.mInputView.getKeyboard();
        type("del:2");
        assertTrue(SoftKeyboard.shiftFlag);
        type("e:1");
        assertSame(plain, host.ime.mInputView.getKeyboard());
        type("del:4");
        assertTrue(SoftKeyboard.mCapsLock);
        type("e:1 mode:0");
        assertSame(SoftKeyboard.mSymbolsShiftedKeyboard, host.ime.mInputView.getKeyboard());
        type("mode:0 mode:0");
        assertSame(plain, host.ime.mInputView.getKeyboard());
    }

    @Test
    public void aSlowSecondSpaceStaysASpace() throws Exception {
        type("e:0 space:0");
        Thread.sleep(600);
        assertEquals("S  ", type("space:0"));
    }

    @Test
    public void deleteWordTakesOnlyTheWordBeforeTheCursor() throws Exception {
        assertEquals("Sa. Aa", type("e:0 e:1 space:0 space:0 e:1 e:1"));
        host.field.setSelection(2);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(". Aa", type("del:1"));
    }

    @Test
    @Config(qualifiers = "w200dp-h180dp")
    public void aSquareWatchTypesOnItsOwnLayout() throws Exception {
        assertTrue(SoftKeyboard.Smartwatch);
        assertEquals(host.ime.getResources().getDimensionPixelSize(R.dimen.key_height_aw_round),
                host.ime.mInputView.getKeyboard().getKeys().get(0).height);
        assertEquals("Sa", type("e:0 e:1"));
    }
}
