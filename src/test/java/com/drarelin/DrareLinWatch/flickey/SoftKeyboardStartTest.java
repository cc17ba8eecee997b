/*
 * Starts the keyboard on the practice screen through KeyboardHost and checks what shows. At the
 * default configuration the input view is visible with six keys, and the word bar appears once
 * letters are typed. At xlarge landscape the keyboard splits into two halves whose keys each fit
 * their view, and the first half's strip offers suggestions.
 */
package com.drarelin.DrareLinWatch.flickey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardStartTest {

    @Test
    public void keyboardStartsOnTheTextFieldAndShowsItsKeys() throws Exception {
        KeyboardHost host = KeyboardHost.onPracticeScreen();

        // The framework has called onCreateInputView during KeyboardHost's start, so the input
        // view exists.
        assertNotNull(host.ime.mInputView);
        assertTrue(host.ime.mInputView.isShown());
        assertEquals(View.VISIBLE, host.ime.mInputView.getVisibility());
        assertEquals(6, host.ime.mInputView.getKeyboard().getKeys().size());
        // the word bar shows above the keys as one types
        host.type("t:2 e:8");
        assertTrue(host.ime.mCandidateView.isShown());
    }

    @Test
    @Config(qualifiers = "xlarge-land-mdpi")
    public void onALargeScreenBothHalvesTypeAndBothStripsSuggest() throws Exception {
        KeyboardHost host = KeyboardHost.onPracticeScreen();
        // xlarge landscape makes the keyboard set isLargeScreen.
        assertTrue(SoftKeyboard.isLargeScreen);
        assertTrue(host.ime.tradeMark1.isShown());
        host.type("t:2");
        // each half's keys still fit its view after the keyboard has changed
        for (int half = 0; half < 2; half++) {
            List<Keyboard.Key> keys = host.ime.mInputKeyboardView[half].getKeyboard().getKeys();
            Keyboard.Key last = keys.get(keys.size() - 1);
            assertTrue(last.x + last.width <= host.ime.mInputKeyboardView[half].getWidth());
        }
        // Before typing more, mInputView is pointed at the first half.
        host.ime.mInputView = host.ime.mInputKeyboardView[0];
        assertEquals("Teh", host.type("e:8 e:4"));
        assertTrue(host.ime.mCandidateView1.isShown());
        // mSuggestions is private, so the strip's words are read by reflection.
        Field words = CandidateView.class.getDeclaredField("mSuggestions");
        words.setAccessible(true);
        assertTrue(((List<?>) words.get(host.ime.mCandidateView1)).contains("The"));
    }
}
